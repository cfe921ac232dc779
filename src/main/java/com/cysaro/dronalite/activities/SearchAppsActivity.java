/*
 * Shows a searchable list of categories and actions taken from the stored metadata. onCreate
 * builds the views with the search box disabled and a spinner showing. It then loads metadata into
 * the shared Utils.metaVO on a worker thread and switches back to the UI thread to run
 * populateList. populateList merges categories and actions into one list sorted by display index
 * and binds it to a CategoryAdapter. After that it hides the spinner, then enables the search box,
 * attaches the filter watcher and applies any "query" extra from the launch intent. A global
 * layout listener shows the cursor only while the soft keyboard looks open. A close receiver
 * finishes the screen when the app-wide close broadcast arrives.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.drona5.R;

import app.adapters.CategoryAdapter;
import app.core.AppUiHelper;
import app.core.SessionState;
import app.db.DbManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAppsActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public View rootView;
    public ListView categoryList;
    public CategoryAdapter categoryAdapter;
    public AppVO appVO;
    public EditText searchText;
    /**
     * A raw list of CategoryVO items, with categories first and actions after them until sorting.
     * populateList replaces it each time it runs.
     */
    public ArrayList categories;
    /**
     * Counts read from Utils.metaVO when populateList runs. They decide whether any merging
     * happens.
     */
    public int categoryCount, actionCount;
    public SearchAppsActivity.CloseAppReceiver closeReceiver;
    public SharedPreferences prefs;
    public RelativeLayout topBar;
    public RelativeLayout closeSearchSection;
    public ProgressBar progressBar;
    public ImageView backImage;
    public RelativeLayout backSection;
    public Typeface extraLightTypeface, mediumTypeface;
    public TextView noResultText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand and kept in rootView, so the keyboard listener can compare the window's
        // visible frame with this view's root height.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_search_apps, null, false);
        setContentView(rootView);
        addKeyboardVisibilityListener();
        appVO = SessionState.getInstance().getMeta().getApplicationVO();
        setupViews();
        // The database read runs off the main thread. populateList touches views, so it is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // populateList and mergeCategories read metadata only through this static field,
                // so they rely on this assignment happening first.
                Utils.metaVO = DbManager.getInstance().getMetaData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateList();
                    }
                });
            }
        }).start();
        AppUiHelper.applyStatusBarColor(this);
        if (!getResources().getBoolean(R.bool.isTablet))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setupViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        searchText = (EditText) findViewById(R.id.seach_text);
        // Stays disabled until populateList has bound the adapter, so typing cannot filter before
        // the adapter exists.
        searchText.setEnabled(false);
        categoryList = (ListView) findViewById(R.id.category_listview);
        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
        backImage = (ImageView) findViewById(R.id.back);

        noResultText = (TextView) findViewById(R.id.noResultFoundText);

        extraLightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
        searchText.setTypeface(extraLightTypeface);
        noResultText.setTypeface(mediumTypeface);

        closeReceiver = new SearchAppsActivity.CloseAppReceiver();
        // A tablet in portrait gets a top bar 6% of the display height; every other case gets 9%.
        // For example, a 2000 px display gives 120 px or 180 px.
        final int windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        if (getResources().getBoolean(R.bool.isTablet) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            topBar.getLayoutParams().height = (((Number) (windowHeight * 0.06)).intValue());
        } else {
            topBar.getLayoutParams().height = (((Number) (windowHeight * 0.09)).intValue());
        }
        // The null check comes first, before getHeaderColor() is dereferenced. A null value, an
        // empty value or the literal "null" leaves the layout's
        // default colour in place.
        if (appVO.getHeaderColor() != null &&
                !appVO.getHeaderColor().equals("") &&
                !appVO.getHeaderColor().equalsIgnoreCase("null")) {
            // Dark mode overrides the configured header colour with a fixed dark grey.
            if (Utils.isDarkModeEnabled(this))
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            else
                topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
        }

        // Either a DARK header style or dark mode switches the back arrow to its white image.
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this)) {
            backImage.setImageResource(R.drawable.app_back_icon_white);
        }
        // Removes the list dividers, so rows sit directly against each other.
        categoryList.setDivider(null);
        categoryList.setDividerHeight(0);
        searchText.requestFocus();
        backSection.setOnClickListener(this);
        closeSearchSection.setOnClickListener(this);
    }

    private void exitScreen() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backSection:
                exitScreen();
                break;
            case R.id.closeSearchSection:
                // With an empty box, the button hides the keyboard and hides itself. Otherwise it
                // only clears the text, and the watcher then sees length 0 and hides the list.
                if (searchText.length() == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    closeSearchSection.setVisibility(View.GONE);
                } else {
                    searchText.setText("");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Unlike ResetPasswordActivity, this screen does the session and receiver setup before
        // super.onResume.
        Utils.initSessionCallback();
        registerCloseReceiver();
        prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, prefs);
        super.onResume();
    }

    @Override
    public void onPause() {
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Unlike setupViews, this does not check isTablet. Portrait always gets 6% and landscape
        // 9% of the height read after the change, and any other orientation value leaves the
        // height as it was.
        final int windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        switch (newConfiguration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                topBar.getLayoutParams().height = (((Number) (windowHeight * 0.06)).intValue());
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                topBar.getLayoutParams().height = (((Number) (windowHeight * 0.09)).intValue());
                break;
        }

    }

    private void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, closeReceiver);
        } catch (final Exception ex) {
        }
    }

    public class CloseAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Clears the target list, copies every category, then appends every action from Utils.metaVO
     * and also adds each action to the shared Utils.activeTasks. It returns the same list object
     * it was given.
     */
    private ArrayList mergeCategories(final ArrayList categoryarray, final ArrayList categories) {
        categories.clear();
        CategoryVO categoryVO;
        for (int index = 0; index < categoryarray.size(); index++) {
            categoryVO = (CategoryVO) categoryarray.get(index);
            categories.add((CategoryVO) categoryarray.get(index));
        }
        for (int index = 0; index < Utils.metaVO.getActionarray().size(); index++) {
            categoryVO = (CategoryVO) Utils.metaVO.getActionarray().get(index);
            categories.add(categoryVO);
            Utils.activeTasks.add(categoryVO);
        }

        // Preload the thumbnails of the collected actions in the background.
        new Thread(new Runnable() {
            // Walks the whole shared Utils.activeTasks list, not only the actions just added. It
            // asks Glide for a 500x500 preload of each entry that has a non-null image URL. The
            // application context ties these loads to the app's lifetime instead of this screen's.
            @Override
            public void run() {
                if (Utils.activeTasks.size() > 0) {
                    for (int i = 0; i < Utils.activeTasks.size(); i++) {
                        CategoryVO categoryVO = (CategoryVO) Utils.activeTasks.get(i);
                        if (categoryVO != null && categoryVO.getImageUrl() != null) {
                            Glide.with(getApplicationContext())
                                    .load(categoryVO.getImageUrl())
                                    .preload(500, 500);
                        }
                    }
                }
            }
        }).start();
        return categories;
    }

    /**
     * Runs on the UI thread after metadata has loaded.
     */
    public void populateList() {
        categories = new ArrayList<>();
        categoryCount = Utils.metaVO.getCategoryarray().size();
        actionCount = Utils.metaVO.getActionarray().size();
        // When there are no categories and no actions, merging and sorting are skipped, and the
        // adapter receives an empty list.
        if (categoryCount > 0 || actionCount > 0) {
            categories = mergeCategories(Utils.metaVO.getCategoryarray(), categories);
            Utils.sortCategoriesByDisplayIndex(categories);
        }
        categoryAdapter = new CategoryAdapter(this, categories);
        categoryList.setAdapter(categoryAdapter);
        // The order matters. The search box is only enabled and watched once the adapter exists,
        // and the prefilled query is set last so the watcher filters on it straight away.
        progressBar.setVisibility(View.GONE);
        showKeyboard();
        addSearchTextWatcher();
        prefillSearchQuery();
    }

    /**
     * Only a non-null, empty list shows the no-result text. A null list or one with items shows
     * the list view instead.
     */
    public void updateEmptyState(ArrayList filteredList) {
        if (filteredList != null && filteredList.size() == 0) {
            categoryList.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
        } else {
            categoryList.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
        }
    }

    public final void showKeyboard() {
        searchText.requestFocus();
        // Asks for the keyboard 500 ms after requesting focus. SHOW_IMPLICIT is a soft request
        // that the system may ignore.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (imm != null)
                    imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    public final void addSearchTextWatcher() {
        searchText.setEnabled(true);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lower-cased with the device locale before it reaches the adapter's
                // filter.
                String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
                // An empty query hides the list entirely instead of showing every item, so rows
                // are only visible while text is present.
                if (text.length() == 0) {
                    categoryList.setVisibility(View.GONE);
                } else {
                    // Any text shows the clear button again, even if it had been hidden, and
                    // stretches the list to its parent's height.
                    closeSearchSection.setVisibility(View.VISIBLE);
                    categoryList.setVisibility(View.VISIBLE);
                    categoryAdapter.filter(text);
                    categoryList.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
            }
        });
    }

    public final void prefillSearchQuery() {
        // The query extra is optional. Missing extras or an empty query leave the search box
        // blank.
        if (getIntent().getExtras() != null) {
            String query = getIntent().getExtras().getString("query", "");
            if (!query.isEmpty()) {
                searchText.setText(query);
            }
        }
    }

    public void addKeyboardVisibilityListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // The keyboard height is the root height minus the bottom of the visible frame.
                // For example, with a root height of 2000 and r.bottom of 1200, the keyboard
                // height is 800, which is above the 300 limit (15% of 2000), so the cursor is
                // shown.
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) { // if more than 15% of the screen then the keyboard is up
                    getSearchField(SearchAppsActivity.this).setCursorVisible(true);

                } else {
                    getSearchField(SearchAppsActivity.this).setCursorVisible(false);
                }
            }
        });
    }

    /**
     * Static accessors that hand out this activity's views to any caller holding the instance.
     */
    public static EditText getSearchField(SearchAppsActivity searchAppsActivity) {
        return searchAppsActivity.searchText;
    }

    public static ListView getListView(SearchAppsActivity searchAppsActivity) {
        return searchAppsActivity.categoryList;
    }

    public static RelativeLayout getCloseSearchSection(SearchAppsActivity searchAppsActivity) {
        return searchAppsActivity.closeSearchSection;
    }
}
