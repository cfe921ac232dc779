/*
 * Shows the user's categories and action buttons as a paged grid of favourites and sends favourite
 * changes to the server. onCreate reads the application settings and calls initViews, which sizes
 * and colours the top bar, builds the pager through setupViewPager and binds the close and submit
 * buttons. setupViewPager builds the combined category/action list once, caches it as
 * SessionState's pending list and reuses it on later rebuilds such as configuration changes.
 * Submitting runs SubmitFavoritesTask: it syncs favourite flags from the session menu items into
 * the meta lists, saves and reloads the meta through DbManager, and posts add/remove lists to
 * "AppCatalogue.aspx". A receiver registered in onResume and removed in onDestroy closes the
 * screen when the "finish_all_activities_close_app" broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.net.tasks.ApiClient;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.slideshow.ImagePagerAdapter;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.core.AppUiHelper;
import app.widgets.MessageDialog;
import app.images.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteAppsActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public int topBarHeight;
    public LinearLayout dotsContainer, gridViewContainer;
    public RelativeLayout topBar;
    public ImageView closeButton, favouriteMarkButton;
    /**
     * currentPage survives pager rebuilds, so setupViewPager can return to the page the user was
     * on.
     */
    public int currentPage = 0, counter = 0, contentHeight;
    public ViewPager viewPager;
    public TextView favouriteAppsTitle;
    public ArrayList categoryList, favouriteItems;
    public AppVO appVO;
    public ImagePagerAdapter pagerAdapter;
    public FinishAllReceiver finishReceiver;
    /**
     * Static, so the loader is shared by all instances. setupViewPager clears and stops the old
     * one before replacing it.
     */
    public static ImageLoader loader;
    public static Typeface semiBoldTypeface;
    public RelativeLayout submittingOverlay;
    public SharedPreferences pauseResumePrefs11;

    /**
     * Called on every onResume. Any failure to register is swallowed, and the screen then just
     * won't react to the broadcast.
     */
    private void registerLockReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter,
                    finishReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Finishes this activity only for the close-app action. A null action throws inside the try
     * and is silently ignored.
     */
    public class FinishAllReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(
                        "finish_all_activities_close_app")) {
                    FavouriteAppsActivity.this.finish();
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_apps);

        // Read before initViews, because initViews uses its header colour and header style.
        appVO = SessionState.getInstance().getMeta().getApplicationVO();
        AppUiHelper.applyStatusBarColor(this);
        // Phones are locked to portrait; only devices whose isTablet resource is true may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews();

    }

    private void setupViewPager() {
        try {
            gridViewContainer.setVisibility(View.VISIBLE);
            String catListType = SessionState.getInstance().getMeta()
                    .getApplicationVO().getCatListType();
            dotsContainer.removeAllViews();

            // An empty list type leaves the grid container visible but with no dots and no new
            // adapter. A null type throws, and the catch below logs it.
            if (!catListType.equals("")) {
                int categoryCount = SessionState.getInstance().getMeta()
                        .getCategoryarray().size();
                int actionCount = SessionState.getInstance().getMeta()
                        .getActionarray().size();
                if (categoryCount > 0 || actionCount > 0) {

                    // An empty pending list means no cached list yet, so one is built from the
                    // meta. Otherwise the cached list is re-sorted and stored again. In both cases
                    // the display-index sort runs before the favourite sort.
                    if (SessionState.getInstance().getPendingList().size() == 0) {
                        categoryList = new ArrayList();
                        categoryList = mergeCategories(
                                SessionState.getInstance().getMeta()
                                        .getCategoryarray(), categoryList);

                        Utils.sortCategoriesByDisplayIndex(categoryList);

                        Utils.sortCategoriesByFavorite(categoryList);

                        SessionState.getInstance().setPendingList(categoryList);
                    } else {

                        categoryList = SessionState.getInstance()
                                .getPendingList();

                        Utils.sortCategoriesByDisplayIndex(categoryList);

                        Utils.sortCategoriesByFavorite(categoryList);

                        SessionState.getInstance().setPendingList(categoryList);

                    }
                    // The old loader's cache and loading are stopped first, so a rebuild does not
                    // leave a second loader running. Errors here are ignored.
                    try {
                        if (loader != null) {
                            loader.clearCache();
                            loader.stopLoading();
                        }
                    } catch (Exception error) {

                    }
                    loader = new ImageLoader(this);
                    // Page margin and offscreen limit are set only on the first build, when no
                    // adapter exists yet. On rebuilds, only the old dots are cleared.
                    if (pagerAdapter != null) {
                        dotsContainer.removeAllViews();
                    } else {
                        viewPager.setPageMargin(Utils.scaleForDensity(FavouriteAppsActivity.this, 30));
                        viewPager.setOffscreenPageLimit(4);

                    }

                    // contentHeight is the space above the grid. Example: topBarHeight 153, a
                    // scaled 48 of 144 and a status bar of 72 give 369, which is passed to the
                    // adapter.
                    contentHeight = topBarHeight
                            + Utils.scaleForDensity(FavouriteAppsActivity.this, 48)
                            + AppUiHelper.getStatusBarHeight(getApplicationContext());
                    pagerAdapter = new ImagePagerAdapter(this,
                            getSupportFragmentManager(), categoryList,
                            getResources(), catListType, favouriteItems,
                            true, contentHeight);

                    viewPager.setAdapter(pagerAdapter);

                    ImageButton ib;

                    // Margin and size are run through scaleForDensity, so the dots keep the same
                    // relative size across screens.
                    final int margin = Utils.scaleForDensity(FavouriteAppsActivity.this, 4);
                    final int imageSize = Utils.scaleForDensity(FavouriteAppsActivity.this, 16);

                    // One page indicator dot per page, tagged with its page index
                    if (pagerAdapter.getCount() != 1)
                        for (int i = 0; i < pagerAdapter.getCount(); i++) {
                            ib = new ImageButton(this);
                            // The tag is the page index; onPageSelected finds each dot by this
                            // tag.
                            ib.setTag(i);
                            ib.setImageResource(R.drawable.dot_selector);
                            ib.setBackgroundResource(0);
                            ib.setPadding(margin, margin, margin, margin);
                            ib.setLayoutParams(new LinearLayout.LayoutParams(imageSize,
                                    imageSize));
                            if (i == 0) {
                                ib.setSelected(true);
                            }
                            // The dots share the activity's onClick. Its switch has cases only for
                            // the close and submit ids.
                            ib.setOnClickListener(this);
                            dotsContainer.addView(ib);
                        }

                    // Restores the remembered page after a rebuild, for example after a rotation
                    // triggers onConfigurationChanged.
                    viewPager.setCurrentItem(currentPage, true);
                    viewPager
                            .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                @Override
                                public void onPageSelected(int position) {
                                    // Deselects every dot except the one for the new position,
                                    // selects that one, and stores the position for the next
                                    // rebuild.
                                    for (int i = 0; i < pagerAdapter
                                            .getCount(); i++) {
                                        if (i != position) {
                                            ((ImageView) getDotsContainer(FavouriteAppsActivity.this)
                                                    .findViewWithTag(i)).setSelected(
                                                    false);
                                        }
                                    }
                                    ((ImageView) getDotsContainer(FavouriteAppsActivity.this).findViewWithTag(
                                            position)).setSelected(true);
                                    currentPage = position;
                                }

                                @Override
                                public void onPageScrolled(
                                        int position,
                                        float positionOffset,
                                        int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageScrollStateChanged(
                                        int position) {

                                }
                            });
                }
            }
        } catch (Exception error) {
            // Any failure while building is only logged, so the pager can be left partly built.
            Utils.logMessage("e", "Exception in Grid", error.toString());
        }

    }

    /**
     * Static accessor that the anonymous page listener uses to reach the dot container.
     */
    public static LinearLayout getDotsContainer(FavouriteAppsActivity favouriteAppsActivity) {
        return favouriteAppsActivity.dotsContainer;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole pager with the new configuration, starting again at currentPage.
        setupViewPager();

    }

    /**
     * Clears the target, copies every category, then appends every action from the session meta.
     * Example: 3 categories and 2 actions give 5 entries, with the actions at indices 3 and 4.
     */
    private ArrayList mergeCategories(ArrayList tempCategoryarray,
                                      ArrayList actualCategoryarray) {
        actualCategoryarray.clear();
        for (int i = 0; i < tempCategoryarray.size(); i++) {
            CategoryVO category = (CategoryVO) tempCategoryarray.get(i);
            actualCategoryarray.add((CategoryVO) tempCategoryarray.get(i));

        }
        int actionCount = SessionState.getInstance().getMeta()
                .getActionarray().size();
        for (int i = 0; i < actionCount; i++) {
            actualCategoryarray.add(SessionState.getInstance().getMeta()
                    .getActionarray().get(i));

        }
        return actualCategoryarray;
    }

    private void initViews() {
        topBar = findViewById(R.id.top_bar);
        submittingOverlay = findViewById(R.id.overlaySubmitting);
        gridViewContainer = findViewById(R.id.grid_view_container);
        dotsContainer = findViewById(R.id.llDots);
        closeButton = findViewById(R.id.favourite_app_close);
        favouriteMarkButton = findViewById(R.id.mark_app_favourite);
        viewPager = findViewById(R.id.viewPagger);
        favouriteAppsTitle = findViewById(R.id.favourite_apps);
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        favouriteAppsTitle.setTypeface(semiBoldTypeface);
        loader = new ImageLoader(this);
        DatabaseHelper.getInstance(this);
        finishReceiver = new FinishAllReceiver();

        // Top bar height is a fraction of the screen height
        int topBarScreenHeight = getWindowManager().getDefaultDisplay()
                .getHeight();
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                topBarHeight = (int) (topBarScreenHeight * .06);

                topBar.getLayoutParams().height = topBarHeight;
            } else {
                topBarHeight = (int) (topBarScreenHeight * .08);

                topBar.getLayoutParams().height = topBarHeight;
            }
        } else {

            topBarHeight = (int) (topBarScreenHeight * .08);

            topBar.getLayoutParams().height = topBarHeight;
        }

        // The header colour is used only when it is non-null, non-empty and not the text "null".
        // It is stored without the leading "#", which is added here. Dark mode replaces it with a
        // fixed dark grey. A malformed value makes Color.parseColor throw
        // IllegalArgumentException.
        if (appVO.getHeaderColor() != null
                && !appVO.getHeaderColor().equals("")
                && !appVO.getHeaderColor().equalsIgnoreCase("null")) {
            if (Utils.isDarkModeEnabled(this)) {
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topBar.setBackgroundColor(Color.parseColor("#"
                        + appVO.getHeaderColor()));
            }
        }

        // A "DARK" header style, in any letter case, or dark mode switches the icons and the title
        // to white so they stay visible on the dark bar.
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
            closeButton.setImageResource(R.drawable.close_white);
            favouriteMarkButton.setImageResource(R.drawable.write_comment_white);
            favouriteAppsTitle
                    .setTextColor(getResources().getColor(R.color.white));

        }

        // Must come after the top bar height is computed, because setupViewPager adds topBarHeight
        // into contentHeight.
        setupViewPager();

        bindClickListeners();
    }

    /**
     * When seamless data is not allowed, no request is made; a no-connectivity notification is
     * routed instead. The universal-link flag is set before the task starts.
     */
    public final void submitFavourites() {
        if (Utils.isSeamlessDataAllowed(FavouriteAppsActivity.this)) {
            SessionState.getInstance().setIsFromUniversalLink(true);
            new SubmitFavoritesTask(
                    FavouriteAppsActivity.this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

        } else {
            NotificationHandler.routeNotification(this,
                    getResources().getString(R.string.systemmessage),
                    getResources().getString(R.string.no_connectivity), 11, 0,
                    false, "");
        }

    }

    /**
     * Output shape: {"type":"setFavIcon","data":{"uid":…,"add_icons":[…],"remove_icons":[…]}}.
     * Each item has an "id" plus type "a" for action_button or "c" for category; any other type
     * gets no "type" key. An exception is swallowed, and whatever was built so far is returned; a
     * failure while fetching the uid returns "{}".
     */
    public final String buildFavouriteJson(ArrayList categoryList,
                                      ArrayList previousCategoryList) {
        JSONObject dataObj = new JSONObject();
        JSONObject favouriteObj = new JSONObject();
        try {
            favouriteObj.put("uid",
                    DbManager.getInstance().getUserId(
                            SessionState.getInstance().getDeviceId(this)));

            JSONArray addApps = new JSONArray();
            for (int i = 0; i < categoryList.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("id", ((CategoryVO) categoryList.get(i))
                        .getCategoryId());
                if (((CategoryVO) categoryList.get(i)).getType()
                        .equalsIgnoreCase("action_button")) {
                    item.put("type", "a");
                } else if (((CategoryVO) categoryList.get(i)).getType()
                        .equalsIgnoreCase("category")) {
                    item.put("type", "c");
                }
                addApps.put(item);
            }

            JSONArray removeApps = new JSONArray();
            for (int i = 0; i < previousCategoryList.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("id", ((CategoryVO) previousCategoryList.get(i))
                        .getCategoryId());
                if (((CategoryVO) previousCategoryList.get(i)).getType()
                        .equalsIgnoreCase("action_button")) {
                    item.put("type", "a");
                } else if (((CategoryVO) previousCategoryList.get(i)).getType()
                        .equalsIgnoreCase("category")) {
                    item.put("type", "c");
                }
                removeApps.put(item);
            }

            favouriteObj.put("add_icons", addApps);
            favouriteObj.put("remove_icons", removeApps);
            dataObj.put("type", "setFavIcon");
            dataObj.put("data", favouriteObj);
            Utils.logMessage("e", "Json Onject", dataObj.toString());
        } catch (Exception ex) {

        }
        return dataObj.toString();
    }

    /**
     * Runs on the thread pool. The overlay covers the screen from onPreExecute until
     * onPostExecute.
     */
    public class SubmitFavoritesTask extends AsyncTask<Void, Void, String> {

        public Context context;
        public ApiClient networkAPI;
        public String Response;

        public SubmitFavoritesTask(Context context) {
            this.context = context;
            networkAPI = new ApiClient(context);
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                ArrayList<CategoryVO> menuList = SessionState.getInstance()
                        .getMenuItems();
                ArrayList<CategoryVO> actionarray = SessionState.getInstance().getMeta()
                        .getActionarray();
                ArrayList<CategoryVO> categoryArray = SessionState.getInstance().getMeta()
                        .getCategoryarray();
                ArrayList<CategoryVO> pendingList = SessionState.getInstance()
                        .getPendingList();
                // All three syncs add into the same two lists, so one request carries every change
                // found across actions, categories and the pending list.
                ArrayList<CategoryVO> addFavouriteApps = new ArrayList<CategoryVO>();
                ArrayList<CategoryVO> removeFavouriteApps = new ArrayList<CategoryVO>();
                syncFavouriteFlags(menuList, actionarray, addFavouriteApps,
                        removeFavouriteApps);
                syncFavouriteFlags(menuList, categoryArray, addFavouriteApps,
                        removeFavouriteApps);
                syncFavouriteFlags(menuList, pendingList, addFavouriteApps,
                        removeFavouriteApps);

                // Saves the meta, which now holds the changed flags, then replaces the session
                // meta with the copy read back from the database.
                DbManager.getInstance().insertMetaData(
                        SessionState.getInstance().getMeta());
                SessionState.getInstance().setMeta(
                        DbManager.getInstance().getMetaData());

                // If anything above throws, Response stays null; onPostExecute then shows no
                // dialog.
                Response = networkAPI.sendRequest(
                        buildSubmitJson(FavouriteAppsActivity.this, addFavouriteApps,
                                removeFavouriteApps),
                        "AppCatalogue.aspx", 9090);

            } catch (Exception ex) {
                Utils.logException(ex, "FavouriteAppsActivity",
                        "SubmitFavoriteAppsTask");
            }
            return Response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            submittingOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String response) {

            super.onPostExecute(response);
            submittingOverlay.setVisibility(View.GONE);
            try {
                // "offline" and "timedout" are answers that skip parsing. A "success" key shows
                // the favourite confirmation, a "resp" key shows the try-later message, and any
                // other JSON shows nothing. Parse errors are swallowed.
                if (response != null && !response.equals("offline") && !response.equals("timedout")) {
                    JSONObject resObj = new JSONObject(response);
                    if (resObj.has("success")) {
                        showMessageDialog(getResources().getString(
                                R.string.favorite_response));
                    } else if (resObj.has("resp")) {
                        showMessageDialog(getResources().getString(
                                R.string.submit_score_later));
                    }
                }
            } catch (Exception ex) {

            }

        }
    }

    /**
     * The dialog is sized from the display's width and height. Both its OK button and its close
     * section return to HomePackageActivity.
     */
    public final void showMessageDialog(String dialogMessage) {
        MessageDialog dialog = new MessageDialog(FavouriteAppsActivity.this,
                android.R.style.Theme_Dialog);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        dialog.displayDialog(null, null, dialogMessage,
                getResources().getString(R.string.systemmessage), true, width,
                height);

        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent menuIntent;
                menuIntent = new Intent(FavouriteAppsActivity.this,
                        HomePackageActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP, together with finish(), leaves one home screen on the
                // stack instead of stacking a new copy above this one.
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(menuIntent);
                finish();
            }
        });
        dialog.getCloseSection().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent menuIntent;

                menuIntent = new Intent(FavouriteAppsActivity.this,
                        HomePackageActivity.class);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(menuIntent);
                finish();
            }
        });

    }

    /**
     * For each menu item, finds the first catelist entry with an equal category id and stops
     * there. If their myFavorite values differ, the menu item's value wins: 1 puts the menu item
     * in the add list and sets the entry to 1; any other value puts it in the remove list and sets
     * 0. Example: menu id "7" with 1 against an entry "7" with 0 adds item 7 and changes the entry
     * to 1. Menu items with no match are skipped.
     */
    public void syncFavouriteFlags(
            ArrayList menuItems, ArrayList catelist,
            ArrayList addFavouriteApps, ArrayList removeFavouriteApps) {

        for (CategoryVO cat : (ArrayList<CategoryVO>) menuItems) {
            // j counts along with cat1, so catelist.get(j) is the matched entry cat1.
            int j = 0;
            for (CategoryVO cat1 : (ArrayList<CategoryVO>) catelist) {
                if (cat.getCategoryId().equals(cat1.getCategoryId())) {
                    if (cat.getMyFavorite() != cat1.getMyFavorite()) {
                        if (cat.getMyFavorite() == 1) {
                            addFavouriteApps.add(cat);
                            ((CategoryVO) catelist.get(j)).setMyFavorite(1);
                        } else {
                            removeFavouriteApps.add(cat);
                            ((CategoryVO) catelist.get(j)).setMyFavorite(0);

                        }
                    }
                    break;

                }
                j++;

            }

        }
        System.out.print("done");

    }

    /**
     * Both buttons route through the activity's single onClick switch.
     */
    public final void bindClickListeners() {
        closeButton.setOnClickListener(this);
        favouriteMarkButton.setOnClickListener(this);
    }

    /**
     * Static bridge to the instance method, used by the inner task to build the request body.
     */
    public static String buildSubmitJson(FavouriteAppsActivity favouriteAppsActivity,
                                          ArrayList addFavouriteApps, ArrayList removeFavouriteApps
    ) {
        return favouriteAppsActivity.buildFavouriteJson(addFavouriteApps, removeFavouriteApps
        );
    }

    public static RelativeLayout getSubmittingOverlay(FavouriteAppsActivity favouriteAppsActivity) {
        return favouriteAppsActivity.submittingOverlay;
    }

    public static void showSubmitResult(FavouriteAppsActivity favouriteAppsActivity,
                                         String favoriteResponse) {
        favouriteAppsActivity.showMessageDialog(favoriteResponse);
    }

    @Override
    public void onClick(View view) {
        // Close only finishes the screen; the mark button starts the submit.
        switch (view.getId()) {
            case R.id.favourite_app_close:
                finish();
                break;
            case R.id.mark_app_favourite:
                submitFavourites();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onResume, so the receiver does not outlive the
        // activity.
        Utils.unregisterLocalReceiver(this,
                finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The session callback, receiver registration and pause/resume handling all run before
        // super.onResume. Resume handling reads the "pause_resume_info_Pref" preferences.
        Utils.initSessionCallback();
        registerLockReceiver();
        pauseResumePrefs11 = getSharedPreferences(
                "pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, pauseResumePrefs11);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Reports the screen sleeping before the framework pauses the activity.
        Utils.reportScreenSleep(this);
        super.onPause();

    }

}
