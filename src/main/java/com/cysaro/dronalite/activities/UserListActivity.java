/*
 * Shows a scrollable, multi-select list of community users that is fetched from the server one
 * page at a time, lets the user search it, and sends a recommendation of the current content to
 * the chosen users. onCreate wires the views and starts a UserListFetchTask. Each fetch reads the
 * shared startIndex and searchQuery fields, posts a getUserList JSON request, and parseUserRows
 * turns the reply into rows that onPostExecute either appends or uses to replace the list.
 * onLoadMore advances startIndex for the next page, while search and clear reset it to "0".
 * Tapping rows toggles their selection in the adapter, and the done button starts a RecommendTask
 * that posts a setRecommend request for the selected ids.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.views.EndlessUserListView;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.UserListRow;
import com.drona5.R;

import app.adapters.UserListAdapter;
import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import dhq__.whatsnew.WhatsNewBottomSheet;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.magicwerk.brownies.collections.GapList;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own click, item-click and load-more listener, so onClick, onItemClick and
 * onLoadMore handle every view wired in bindListeners and onCreate.
 */
public class UserListActivity extends AbstractAppPauseActivity implements EndlessUserListView.OnLoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static and assigned in init; the fetch task hides it while the full-screen spinner shows and
     * shows it again when a page arrives.
     */
    public static RelativeLayout searchMainLayout;
    public static GapList gapList;
    public static RelativeLayout searchContainerLayout;
    public static boolean staticFlag;
    public RelativeLayout backButtonLayout;
    public RelativeLayout topBar;
    public RelativeLayout doneLayout;
    public RelativeLayout noUserFoundLayout;
    public RelativeLayout closeSearchLayout;
    public EndlessUserListView userListView;
    /**
     * Backing list passed to the adapter in onCreate; it is created empty in init before the
     * adapter exists.
     */
    public List userRows;
    public List tempRows;
    public ImageView backIcon, doneIcon, searchNowIcon;
    public TextView topBarTitle, noUserFoundText, noUsersFound;
    public EditText searchText;
    public Typeface lightFont, mediumFont, semiBoldFont;
    public UserListAdapter adapter;
    public GifImageView thumbnailProgress, footerProgress;
    public HashMap headerMap = new HashMap(), bodyMap = new HashMap();
    /**
     * Replaced by each page that parseUserRows parses.
     */
    public List loadedRows = new ArrayList();
    /**
     * lastBatchSize is the raw length of the last user_list array, and onLoadMore only fetches
     * again when it reached 20, so a short page ends paging. loadCounter starts at 1 and grows by
     * 10 on each onLoadMore call, so the footer-progress checks in the fetch task, which need it
     * above 10, apply only after the first load-more.
     */
    public int lastBatchSize = 0, loadCounter = 1;
    /**
     * Selection size recorded by the last item click and copied into each RecommendTask.
     */
    public int selectedCount;
    /**
     * startIndex is kept as a string because it goes straight into the request; an empty
     * searchQuery means the unfiltered list; contentId comes from the "ContentId" intent extra and
     * is sent as cid.
     */
    public String startIndex = "0", searchQuery = "", contentId = "";
    /**
     * Set by the close-search button so that the next onPostExecute replaces the list even though
     * searchQuery is empty; onPostExecute resets it.
     */
    public boolean clearingSearch = false;
    /**
     * Latest fetch started from onCreate or onClick; a new search cancels it before replacing it.
     */
    public UserListFetchTask fetchTask;
    public int screenWidth, screenHeight, topBarHeight;
    public ImageThumbLayout topBarLogo;
    /**
     * Holds the "resp" field when a reply has no user_list array; onPostExecute reads it, hides
     * the no-user strip when it equals "2", and on the search path resets it to empty.
     */
    public String serverResponse = "";
    public AppVO appVo;
    public SharedPreferences sharedPrefs;
    public RecommendTask recommendTask;
    public FinishReceiver finishReceiver;
    /**
     * Read in setupLayoutSizes, which runs before the adapter is built, so the adapter receives
     * the real height and not 0.
     */
    public int searchLayoutHeight;
    /**
     * Shows the clear-search button only while the box holds text, so clearing the text from code
     * hides it as well.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0)
                closeSearchLayout.setVisibility(RelativeLayout.VISIBLE);
            else
                closeSearchLayout.setVisibility(RelativeLayout.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * The keyboard search key runs the same path as tapping the search icon; returning false
     * leaves the default IME handling in place.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onClick(searchNowIcon);
            }
            return false;
        }
    };

    /**
     * Called from onResume; it listens for the two actions that FinishReceiver handles, and any
     * registration failure is swallowed so resume goes on.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            filter.addAction("action_dismiss_success_bottom_sheet");
            Utils.registerLocalReceiver(this, filter, finishReceiver);
        } catch (Exception e) {
        }
    }

    // Hides the view once the animation has run to its end.
    public static void collapse(View view) {
        // The duration is the height in dp, read as milliseconds: a view measured at 300 px on a
        // density 2.0 screen animates for 150 ms.
        int measuredHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation transformation) {
                // The view is hidden only on the final frame; earlier frames just request a layout
                // pass and do not change its height.
                if (interpolatedTime == 1.0F) {
                    view.setVisibility(View.GONE);
                } else {
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (measuredHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * The visibility check makes a dismiss after the user already closed the sheet a no-op;
     * showSuccessSheet calls this 5 seconds after showing it.
     */
    public static void dismissSheet(WhatsNewBottomSheet bottomSheet) {
        if (bottomSheet.isVisible()) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Must run after setContentView, so the lookups find views, and after appVo is set, because
     * the header-style check below reads it.
     */
    private void init() {
        userRows = new ArrayList();
        tempRows = new ArrayList();
        gapList = new GapList();
        backButtonLayout = (RelativeLayout) findViewById(R.id.aul_back_btn_top_bar_logo_lay);
        topBarTitle = (TextView) findViewById(R.id.aul_top_bar_title_tv);
        topBarLogo = (ImageThumbLayout) findViewById(R.id.aul_top_bar_logo);
        topBar = (RelativeLayout) findViewById(R.id.aul_topbar);
        doneLayout = (RelativeLayout) findViewById(R.id.aul_done_main_lay);
        searchMainLayout = (RelativeLayout) findViewById(R.id.aul_search_main_lay);
        searchContainerLayout = (RelativeLayout) findViewById(R.id.container_search_layout);
        searchNowIcon = (ImageView) findViewById(R.id.aul_searchnow_iv);
        searchText = (EditText) findViewById(R.id.aul_txtSearch);
        noUserFoundLayout = (RelativeLayout) findViewById(R.id.aul_no_user_found_strip_lay);
        noUserFoundText = (TextView) findViewById(R.id.aul_no_user_found_tv);
        noUsersFound = (TextView) findViewById(R.id.noUsersFound);
        closeSearchLayout = (RelativeLayout) findViewById(R.id.aul_close_search_lay);
        backIcon = (ImageView) findViewById(R.id.aul_back_iv);
        doneIcon = (ImageView) findViewById(R.id.aul_done_iv);
        footerProgress = (GifImageView) findViewById(R.id.progressFooter);
        lightFont = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
        semiBoldFont = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");

        // A dark header style or system dark mode swaps the done icon for its white version.
        if (appVo.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(this))
            doneIcon.setImageResource(R.drawable.write_comment_white);
    }

    /**
     * Returns null after logging when the text is not valid JSON; parseUserRows then throws on the
     * null root, which doInBackground catches, so the fetch ends on the no-connectivity path.
     */
    public JSONObject parseJson(String response) {
        JSONObject root = null;

        try {
            root = new JSONObject(response);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }

        return root;
    }

    /**
     * Every entry must carry uid, jabber_id, user_name and user_profile_url, or getString throws
     * and the whole page is lost. Entries with an empty name are dropped but still counted: 20
     * entries with 2 blank names give 18 rows and lastBatchSize 20, so paging continues.
     */
    public final List parseUserRows(JSONObject root) throws JSONException {

        List rows = new ArrayList();

        if (root.optJSONArray("user_list") != null) {
            JSONArray userList = root.getJSONArray("user_list");
            Utils.logMessage("d", "userlist size", "=" + userList.length());

            for (int i = 0; i < userList.length(); i++) {
                String uid = userList.getJSONObject(i).getString("uid");
                String jabberId = userList.getJSONObject(i).getString("jabber_id");
                String userName = userList.getJSONObject(i).getString("user_name");
                String userProfilePicUrl = userList.getJSONObject(i).getString("user_profile_url");
                if (!userName.equalsIgnoreCase("")) {
                    rows.add(new UserListRow(userProfilePicUrl, userName, uid));
                }
            }

            lastBatchSize = userList.length();

            loadedRows = rows;
        } else {
            // With no user_list array, the empty list is returned and the "resp" value is kept for
            // onPostExecute to inspect.
            serverResponse = root.optString("resp");
        }

        return rows;
    }

    @Override
    public void onLoadMore() {

        System.out.println("Load data");

        loadCounter += 10;
        if (lastBatchSize >= 20) {
            lastBatchSize = 0;
            try {
                // The offset advances by 20, matching the 20 rows each request asks for, so pages
                // follow one another without overlap. A non-numeric offset restarts from 0.
                startIndex = (Integer.parseInt(startIndex) + 20) + "";
            } catch (Exception exception) {
                startIndex = "0";
            }
            // This task is not stored in fetchTask and runs on the thread pool, so it can overlap
            // other fetches.
            new UserListFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Note the argument order, userId before channelId, which is the reverse of buildUserListJson.
     * The ids keep their selection order in recomm_to_uid, and the fields sit under "data" in a
     * setRecommend envelope. A JSONException only logs, so the envelope may be partial.
     */
    public JSONObject buildRecommendJson(String userId, String channelId, String contentId, String[] selectedIds) {
        JSONObject request = new JSONObject(), header = new JSONObject();
        JSONArray idList = new JSONArray();

        try {

            for (int i = 0; i < selectedIds.length; i++)
                idList.put(selectedIds[i]);

            request.put("uid", userId);
            request.put("cid", contentId);
            request.put("channel_id", channelId);

            request.put("recomm_to_uid", idList);

            header.put("type", "setRecommend");
            header.put("data", request);
        } catch (JSONException e) {
            Utils.logException(e, "", "");

        }

        return header;
    }

    /**
     * Every field is sent as a string, including start_index and expected_size; the only caller
     * passes an empty start_with_alphabet.
     */
    public JSONObject buildUserListJson(String channelId, String userId, String startIndex,
                                        String expectedSize, String startWithAlphabet, String searchText) {

        JSONObject request = new JSONObject(), header = new JSONObject();

        try {
            request.put("channel_id", channelId);
            request.put("uid", userId);
            request.put("start_index", startIndex);
            request.put("expected_size", expectedSize);
            request.put("start_with_alphabet", startWithAlphabet);
            request.put("search_text", searchText);

            header.put("type", "getUserList");
            header.put("data", request);
        } catch (JSONException e) {
            Utils.logException(e, "", "");

        }

        return header;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aul_back_btn_top_bar_logo_lay:
                finish();
                break;
            // Clearing the text also hides this button through searchWatcher. Paging restarts at
            // 0, and clearingSearch makes the result replace the list instead of adding to it.
            case R.id.aul_close_search_lay:
                searchQuery = "";
                searchText.setText(searchQuery);
                startIndex = "0";
                noUserFoundLayout.setVisibility(View.GONE);

                clearingSearch = true;
                fetchTask = new UserListFetchTask();
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // At least one user must be selected. The success sheet appears at once, before the
            // request completes, and RecommendTask shows a toast later if the reply lacks the
            // success marker.
            case R.id.aul_done_main_lay:
                if (adapter.selectedUserIds.size() > 0) {
                    recommendTask = new RecommendTask();
                    recommendTask.selectedCount = selectedCount;
                    recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    showSuccessSheet("Your recommendation is on its way!");
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_user_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            // A non-empty query cancels the running fetch, so its late page never reaches
            // onPostExecute. An empty query clears the adapter right away and refetches the
            // unfiltered first page, which the browse branch appends to the now-empty list.
            case R.id.aul_searchnow_iv:
                searchQuery = searchText.getText().toString().trim();
                startIndex = "0";
                searchQuery = searchText.getText().toString().trim();
                startIndex = "0";
                if (!searchQuery.equalsIgnoreCase("")) {
                    noUserFoundLayout.setVisibility(View.GONE);
                    if (fetchTask != null)
                        fetchTask.cancel(true);
                    fetchTask = new UserListFetchTask();

                    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    adapter.clear();
                    noUsersFound.setVisibility(View.GONE);
                    noUserFoundLayout.setVisibility(View.GONE);
                    fetchTask = new UserListFetchTask();
                    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            setContentView(R.layout.all_user_list);

            appVo = SessionState.getInstance().getMeta().getApplicationVO();
            AppUiHelper.applyStatusBarColor(this);

            // Phones are locked to portrait; tablets may rotate.
            if (!getResources().getBoolean(R.bool.isTablet))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            DatabaseHelper.getInstance(this);

            finishReceiver = new FinishReceiver();

            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            Bundle userDetails = getIntent().getExtras();

            if (userDetails != null)
                contentId = userDetails.getString("ContentId");

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            userListView = (EndlessUserListView) findViewById(R.id.aul_users_lists);

            init();

            applyTypefaces();
            bindListeners();
            setupLayoutSizes();

            fetchTask = new UserListFetchTask();
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            adapter = new UserListAdapter(this, userRows, R.layout.all_user_list_item, searchLayoutHeight);
            userListView.setChoiceMode(userListView.CHOICE_MODE_MULTIPLE);
            userListView.addLoadingFooter(R.layout.loading_layout);
            userListView.setUserAdapter(adapter);
            userListView.setLoadMoreListener(this, getApplicationContext());
            userListView.setOnItemClickListener(this);
        } catch (Exception e) {
            // Any setup exception is written to the crash log instead of closing the screen, which
            // can leave later fields unset.
            Utils.logCrashToFile(9086, "Error in UserListActivity :" + e.toString(), SessionState.getInstance().getDeviceId(this), this, e);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onResume before the base class tears down.
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();

    }

    public final void bindListeners() {
        backButtonLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        searchNowIcon.setOnClickListener(this);
        closeSearchLayout.setOnClickListener(this);
        searchText.setOnEditorActionListener(editorActionListener);
        searchText.addTextChangedListener(searchWatcher);
    }

    /**
     * The done button is made square, its width set to the top bar height. Both heights come from
     * layout params, so they are real pixel sizes only when the layout gives fixed heights, not
     * match_parent or wrap_content.
     */
    public final void setupLayoutSizes() {
        topBarHeight = topBar.getLayoutParams().height;
        doneLayout.getLayoutParams().width = topBarHeight;
        searchLayoutHeight = searchContainerLayout.getLayoutParams().height;
        // The top padding of 4 is scaled through Utils.scaleForDensity for this screen.
        searchContainerLayout.setPadding(0, Utils.scaleForDensity(this, 4), 0, 0);

        ImageLoader imageLoader = new ImageLoader(this);
        imageLoader.loadImage(topBarLogo,
                Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon()),
                SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo, false);
    }

    public final void applyTypefaces() {
        topBarTitle.setTypeface(semiBoldFont);
        searchText.setTypeface(mediumFont);
        noUserFoundText.setTypeface(lightFont);
        noUsersFound.setTypeface(lightFont);
    }

    /**
     * The message travels to the sheet under the "whatsNewData" key, and a handler dismisses the
     * sheet after 5000 ms if it is still visible.
     */
    public void showSuccessSheet(String message) {
        Bundle data = new Bundle();
        data.putString("whatsNewData", message);

        WhatsNewBottomSheet bottomSheet = new WhatsNewBottomSheet();
        bottomSheet.setArguments(data);

        bottomSheet.show(getSupportFragmentManager(), "SuccessBottomSheet");

        new Handler().postDelayed(() -> dismissSheet(bottomSheet), 5000);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        adapter.toggleSelection(position);

        selectedCount = adapter.selectedUserIds.size();
        if (selectedCount != 0) {
            topBarTitle.setText(selectedCount + " " + getResources().getString(R.string.users));
            doneLayout.setVisibility(RelativeLayout.VISIBLE);
        } else {
            topBarTitle.setText(getResources().getString(R.string.select_user_list));
            doneLayout.setVisibility(RelativeLayout.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        Utils.reportScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Session and resume handling and the receiver registration run before super.onResume.
        Utils.initSessionCallback();
        sharedPrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, sharedPrefs);
        registerFinishReceiver();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Both actions close this screen.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("action_dismiss_success_bottom_sheet")) {
                    finish();
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Fetches one page. doInBackground reads startIndex and searchQuery when it runs, not when the
     * task is created, and onPostExecute either replaces or extends the adapter depending on
     * search state.
     */
    public class UserListFetchTask extends AsyncTask {
        public String response;
        public ApiClient apiClient;

        public UserListFetchTask() {
            // The spinner view is looked up again for each new task, and the field is shared with
            // the activity.
            thumbnailProgress = (GifImageView) findViewById(R.id.aul_thumbnailprogress);
            apiClient = new ApiClient(UserListActivity.this);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The full-screen spinner shows only for the first page of an unfiltered list that
            // does not come from clearing a search.
            if (startIndex.equals("0") && searchQuery.equalsIgnoreCase("") && !clearingSearch) {
                thumbnailProgress.setVisibility(View.VISIBLE);
                if (!searchQuery.equalsIgnoreCase(""))
                    searchMainLayout.setVisibility(View.GONE);
            }
            // After the first load-more, the footer spinner shows unless a search is paging past
            // its first page.
            if (loadCounter > 10) {
                try {
                    if (!searchQuery.equals("") && !startIndex.equals("0")) {
                        footerProgress.setVisibility(View.GONE);
                    } else {
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            }
        }

        @Override
        public void onPostExecute(Object userRows) {

            try {
                if (userRows != null) {
                    super.onPostExecute(userRows);
                    try {
                        if (loadCounter > 10 && footerProgress.getVisibility() == View.VISIBLE) {
                            try {
                                footerProgress.setVisibility(View.GONE);
                                searchMainLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                Utils.logException(e, "", "");
                            }
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                    // The first page hides the full-screen spinner and brings the search bar back.
                    if ((startIndex.equals("0")) && thumbnailProgress.getVisibility() == View.VISIBLE) {
                        thumbnailProgress.setVisibility(View.GONE);
                        searchMainLayout.setVisibility(View.VISIBLE);
                    }

                    for (int count = 0; count < adapter.selectedUserIds.size(); count++) {
                        Utils.logMessage("d", "selected items stored", "=" + adapter.selectedUserIds.get(count));
                    }

                    // For a search or a clear, the list is replaced only when startIndex is below
                    // 20: "0" clears the old rows first, "20" appends to them, and an unparsable
                    // offset also clears.
                    if (!searchQuery.equalsIgnoreCase("") || clearingSearch) {
                        if (clearingSearch) {
                            clearingSearch = false;
                        }
                        try {
                            if (Integer.parseInt(startIndex) < 20) {
                                adapter.clear();
                            }
                        } catch (Exception e) {
                            adapter.clear();
                        }
                        Utils.logMessage("d", "STARTINDEX VALUE", startIndex);
                        Utils.logMessage("d", "other server response", "==" + serverResponse);
                        // A "2" response only hides the no-user strip; otherwise rows are
                        // appended, and an empty page shows the generic error toast.
                        if (serverResponse.equalsIgnoreCase("2")) {
                            noUserFoundLayout.setVisibility(View.GONE);
                        } else if (((List) userRows).size() > 0 && !((List) userRows).isEmpty()) {
                            userListView.addRows((List) userRows);
                        } else
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();

                        if (!serverResponse.equalsIgnoreCase(""))
                            serverResponse = "";
                    } else {
                        // In the unfiltered list each page is appended without clearing, and
                        // serverResponse is left unchanged.
                        if (serverResponse.equalsIgnoreCase("2")) {
                            noUserFoundLayout.setVisibility(View.GONE);
                        } else if (((List) userRows).size() > 0) {
                            userListView.addRows((List) userRows);
                        } else
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NotificationHandler.routeNotification(UserListActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                    if (thumbnailProgress.getVisibility() == View.VISIBLE) {
                        thumbnailProgress.setVisibility(View.GONE);
                        searchMainLayout.setVisibility(View.VISIBLE);
                    }
                }
                // An empty adapter shows the "no users" label only while a search is active; a
                // non-empty adapter always hides it.
                if (adapter.users.size() == 0) {
                    if (!searchQuery.equalsIgnoreCase("")) {
                        noUsersFound.setVisibility(View.VISIBLE);
                    }
                } else
                    noUsersFound.setVisibility(View.GONE);
            } catch (Exception e) {
                Utils.logCrashToFile(9086, "Error in PostExecute GetUserListAsync UserListActivity :Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
            }
        }

        @Override
        public Object doInBackground(Object[] parameters) {

            String channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
            String userId = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(getApplicationContext()));
            String startIndex = UserListActivity.this.startIndex;
            // Asks for 20 rows per page, matching the 20-row step in onLoadMore.
            String expectedSize = "20";
            String searchQuery = UserListActivity.this.searchQuery;
            String startWithAlphabet = "";
            JSONObject request = buildUserListJson(channelId, userId, startIndex, expectedSize, startWithAlphabet, searchQuery);
            try {
                Utils.logMessage("d", "user list json", request.toString());
                response = apiClient.sendRequest(request.toString(), "Community.aspx", 276);
                if (response != null)
                    return parseUserRows(parseJson(response));
            } catch (Exception e) {
                Utils.logException(e, "", "");
                Utils.logCrashToFile(9086, "Error in GetUserListAsync UserListActivity :Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
            }
            return null;
        }

    }

    /**
     * Posts the recommendation for the adapter's current selection, using the same spinner view as
     * the list fetch.
     */
    public class RecommendTask extends AsyncTask {
        public ApiClient apiClient;
        public String response = "";
        public int selectedCount = 1;
        public GifImageView progress;

        public RecommendTask() {
            progress = (GifImageView) findViewById(R.id.aul_thumbnailprogress);
            apiClient = new ApiClient(UserListActivity.this);
        }

        @Override
        public Object doInBackground(Object[] parameters) {
            try {
                String channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                String userId = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(getApplicationContext()));
                // The array is sized to the selection, so toArray fills it in place and returns
                // it.
                String selectedIds[] = new String[adapter.selectedUserIds.size()];
                selectedIds = (String[]) adapter.selectedUserIds.toArray(selectedIds);

                Utils.logMessage("d", "array value", "=" + Arrays.toString(selectedIds));

                JSONObject request = buildRecommendJson(userId, channelId, contentId, selectedIds);
                Utils.logMessage("d", "recomm list json", request.toString());
                response = apiClient.sendRequest(request.toString(), "Community.aspx", 276);
            } catch (Exception e) {
                Utils.logCrashToFile(9086, "Error in SetRecommendAsync UserListActivity :Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
            }
            // If an exception occurs before the reply arrives, the result stays "", which has no
            // success marker, so onPostExecute shows the failure toast.
            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                super.onPostExecute(result);
                if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
                // Success is detected by a raw substring match on "success":"1" with no spaces. A
                // null response counts as a failure and shows the toast.
                if (result == null || !((String) result).contains("\"success\":\"1\"")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.recommendation_unsuccessfull), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Utils.logCrashToFile(9086, "Error in PostExecute SetRecommendAsync UserListActivity :Community.aspx" + e.toString(), SessionState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, e);
            }
        }
    }

}
