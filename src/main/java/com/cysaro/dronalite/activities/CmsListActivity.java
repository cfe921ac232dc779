/*
 * Shows a feed of content items in a RecyclerView in one of three modes: a category feed, an inbox
 * when SessionState reports loaded, or a bookmark list when bookmarkMode is set. onCreate first
 * fills mainItems from the local database cache, and then handleLaunchIntent picks what to fetch.
 * CategoryLoadTask, InboxLoadTask, BookmarkLoadTask and SearchTask post JSON to the server, write
 * results to the cache and the session content map, and rebuild mainItems on the UI thread. Every
 * CmsListAdapter built here wraps mainItems, so changing that list and notifying the adapter
 * updates the screen. ActionReceiver patches items from local broadcasts.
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
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.drona5.R;

import app.adapters.CmsListAdapter;
import app.async.FilteredContentTask;
import app.async.InboxContentTask;
import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;
import app.widgets.HeightAnimation;
import app.widgets.MessageDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CmsListActivity extends AbstractAppPauseActivity implements View.OnClickListener {

    /**
     * Typefaces are loaded from asset files in onCreate before initLayout, because initViews and
     * the menu adapters apply them to views. Being static, the copies made by the latest instance
     * are the ones every reader sees.
     */
    public static Typeface typefaceSemiBold;
    public static Typeface typefaceLightAlt;
    /**
     * Static, so the current category outlives this instance. It is set from the categoryname and
     * categoryid launch extras and used both as the request's cat_id and as the key of the
     * category cache.
     */
    public static String currentCategoryName = "";
    public static String currentCategoryId = "";
    /**
     * Paging cursor sent as inbox_id by InboxLoadTask. It is reset to "0" on create, on each new
     * intent and when onResume finds no items, so those loads start from the first page.
     */
    public static String lastInboxId = "0";
    /**
     * When true, onBackPressed closes the notification list without its slide-out animation; both
     * close paths set it back to false.
     */
    public static boolean knowledgeFeedOpen;
    /**
     * Completion flags, set true at the end of InboxLoadTask, of CategoryLoadTask or SearchTask,
     * and of BookmarkLoadTask respectively.
     */
    public static boolean inboxLoaded;
    public static boolean listLoaded;
    public static boolean bookmarkLoaded;
    /**
     * True while the screen lists bookmarks. In that mode the category menu and pull-to-refresh
     * are disabled, onResume keeps the bookmarked title, and closeActivity cancels the bookmark
     * load and finishes.
     */
    public static boolean bookmarkMode;
    /**
     * Cleared when a CategoryLoadTask starts and set again when it finishes.
     */
    public static boolean canRefresh = true;
    public static Typeface typefaceRegular;
    public static Typeface typefaceBold;
    public static Typeface typefaceLight;
    public static Typeface typefaceExtraLight;
    public RelativeLayout filterListContainer;
    public RelativeLayout categoriesListContainer;
    public RelativeLayout notificationListContainer;
    public RelativeLayout filterSection;
    public RelativeLayout closeSearchSection;
    public RelativeLayout newContentSection;
    public RelativeLayout webClipperSection;
    public RelativeLayout installAppSection;
    public RelativeLayout closeWebClipperSection;
    /**
     * Reset to false each time a bookmark response is parsed.
     */
    public boolean bookmarkListChanged;
    public RelativeLayout notificationSection;
    /**
     * Set by a tap in the category menu. CategoryLoadTask.onPreExecute shows its spinner when this
     * is true, even if items are already listed.
     */
    public boolean searchLoading;
    public RelativeLayout overlayTrainingScreen;
    public RelativeLayout gotItButton;
    public RelativeLayout inboxSection;
    /**
     * True from an Enter key press until closeSearch. While it is set, pull-to-refresh does
     * nothing and onResume keeps the category title hidden.
     */
    public boolean searchActive;
    public RelativeLayout backSection;
    /**
     * Results of the current search, unique by cid. dispatchKeyEvent clears it before each new
     * SearchTask, so results of separate queries do not mix.
     */
    public LinkedList searchResults;
    public RelativeLayout newNotificationSection;
    /**
     * Cleared before each FilteredContentTask is started from the filter menu.
     */
    public LinkedList filterResultItems;
    public RelativeLayout commentExplainSection;
    /**
     * Copy of mainItems taken by copyMainItemsToFiltered each time addMenuLayout runs. Closing the
     * search restores the list from it.
     */
    public LinkedList filteredItems;
    public RelativeLayout recommendExplainSection;
    /**
     * Cached rows of the current category as read from the database before a server response is
     * merged. An empty list makes mergeCategoryItems and CategoryLoadTask treat the load as the
     * first one.
     */
    public LinkedList cachedCategoryItems;
    public RelativeLayout topBarSection;
    /**
     * Cached inbox rows. InboxLoadTask re-reads them before saving a new response, so its
     * onPostExecute sees the cache as it was before that response.
     */
    public LinkedList cachedInboxItems;
    public TextView filterText;
    /**
     * Items parsed from inbox responses; the first inboxCount of them become the list shown in
     * inbox mode.
     */
    public LinkedList<DataVO> inboxItems;
    public TextView categoryNameText;
    public LinkedList bookmarkItems;
    public TextView contentStatsText;
    /**
     * The one list every CmsListAdapter in this class is built on. Tasks replace or edit its
     * contents and then notify or rebuild the adapter.
     */
    public LinkedList<DataVO> mainItems;
    public TextView webClipperText;
    public ArrayList menuFilterKeys;
    public TextView newContentText;
    public ArrayList categoryFeedItems;
    public TextView notificationBadge;
    /**
     * Reference to the most recently started category reload; the refresh gesture, the filter
     * banner and handleLaunchIntent each assign it.
     */
    public CategoryLoadTask categoryLoadTask;
    public TextView gotItText;
    public BookmarkLoadTask bookmarkTask;
    public TextView recommendDescriptionText;
    /**
     * Set only on the first tap of the web clipper icon, so later taps see it non-null and start
     * nothing.
     */
    public WebDiscoverTask webDiscoverTask;
    public TextView commentDescriptionText;
    public ApiClient serverClient;
    public TextView deleteDescriptionText;
    public CmsListAdapter feedAdapter;
    public TextView inboxDescriptionText;
    public ActionReceiver actionReceiver;
    public ImageThumbLayout topBarLogo;
    public Timer refreshTimer;
    public EditText searchEditText;
    public MessageDialog deleteDialog;
    public ImageView gotoTopButton;
    public TouchScrollListener touchListener;
    public ImageView backIcon;
    public GifImageView footerProgress;
    public ImageView thumbnailProgressIcon;
    public TextView noMoreContentText;
    public ImageView webClipperIcon;
    public TextView statusInfoText;
    public ImageView filterIcon;
    public SharedPreferences pauseResumePrefs;
    public ListView notificationList;
    public InputMethodManager inputMethodManager;
    public RecyclerView mainRecyclerView;
    public AppVO appConfig;
    public ListView filterMenuList;
    public ListView categoriesMenuList;
    public SwipeRefreshLayout swipeRefresh;
    public String userId;
    public String channelId;
    public String deviceId;
    public RelativeLayout searchLayout;
    public int screenWidth;
    public RelativeLayout topBar;
    /**
     * Height of the top bar section as set in the layout. It is read once in initViews and reused
     * to size the bars, the square header buttons and the new-content margin.
     */
    public int topBarHeight;
    public RelativeLayout categoryNameSection;
    public int newContentCount;
    public View footerView = null;
    /**
     * Mirrors the search box through the TextWatcher. SearchTask writes the submitted query here,
     * and InboxLoadTask and the close paths clear it.
     */
    public String searchText = "";
    public String defaultPageSizeText = "10";
    public String startIndexText = "0";
    /**
     * Paging cursor sent as bookmark_id. parseBookmarkList leaves the last entry's bookmark_id
     * here, and a new bookmarked intent resets it to "0".
     */
    public String bookmarkId = "0";
    /**
     * How many parsed inbox items are shown: the item count capped at 10. For example, 7 items
     * give 7 and 25 give 10.
     */
    public int inboxCount = 10;
    public int pendingOffset = 0;
    public int pageLimit = 10;
    /**
     * Cap on items copied from a response: the response size limited to 10. CategoryLoadTask also
     * compares totalResultCount against it to decide whether to shrink the status bar.
     */
    public int visibleLimit = 10;
    /**
     * Set to the bookmark count capped at 10 after each bookmark load.
     */
    public int expectedSize = 10;
    public int resultTypeShowing = 0;
    /**
     * The server's total_result_count, or -1 when it is unknown, unparsable or the page was empty.
     * Each new CategoryLoadTask resets it.
     */
    public int totalResultCount = -1;
    /**
     * Counts the leading new items found by CategoryLoadTask, for the new-content label.
     */
    public int newItemsCounter = 0;
    public boolean firstLaunch = true;
    public boolean loadingMore = false;
    /**
     * Handler bound to the looper of the thread that builds the activity, which is the main
     * thread. ActionReceiver posts adapter refreshes through it; its handleMessage ignores
     * messages.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Wires the header controls to onClick and makes the top bar absorb its own touches so they do
     * not reach the list under it. It keeps searchText equal to the box text after every edit and
     * installs TouchScrollListener on the list to slide the top bar on vertical drags. Runs at the
     * end of initViews, after every referenced view has been found.
     */
    private void bindListeners() {
        filterText.setOnClickListener(this);
        filterSection.setOnClickListener(this);
        notificationSection.setOnClickListener(this);
        newContentSection.setOnClickListener(this);
        closeSearchSection.setOnClickListener(this);
        closeWebClipperSection.setOnClickListener(this);
        webClipperIcon.setOnClickListener(this);
        backSection.setOnClickListener(this);
        topBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString();
            }
        });
        touchListener = new TouchScrollListener(this);
        mainRecyclerView.setOnTouchListener(touchListener);
    }

    /**
     * Static accessors and setters give inner classes, anonymous listeners and tasks a path to
     * activity fields through an explicit instance. Each one reads or writes a single field and
     * nothing else.
     */
    public static LinkedList getBookmarkItems(CmsListActivity activity) {
        return activity.bookmarkItems;
    }

    public static LinkedList getCachedCategoryItems(CmsListActivity activity) {
        return activity.cachedCategoryItems;
    }

    public static MessageDialog getDeleteDialog(CmsListActivity activity) {
        return activity.deleteDialog;
    }

    public static Handler getUiHandler(CmsListActivity activity) {
        return activity.uiHandler;
    }

    public static TextView getCategoryNameText(CmsListActivity activity) {
        return activity.categoryNameText;
    }

    public static TextView getNewContentText(CmsListActivity activity) {
        return activity.newContentText;
    }

    public static int getNewContentCount(CmsListActivity activity) {
        return activity.newContentCount;
    }

    public static RelativeLayout getOverlayTrainingScreen(CmsListActivity activity) {
        return activity.overlayTrainingScreen;
    }

    public static RelativeLayout getTopBar(CmsListActivity activity) {
        return activity.topBar;
    }

    public static boolean isSearchLoading(CmsListActivity activity) {
        return activity.searchLoading;
    }

    public static EditText getSearchEditText(CmsListActivity activity) {
        return activity.searchEditText;
    }

    public static void setCachedCategoryItems(CmsListActivity activity, LinkedList items) {
        activity.cachedCategoryItems = items;
    }

    public static void setExpectedSize(CmsListActivity activity, int sz) {
        activity.expectedSize = sz;
    }

    public static void setNewContentCount(CmsListActivity activity, int count) {
        activity.newContentCount = count;
    }

    public static void setCategoryLoadTask(CmsListActivity activity, CategoryLoadTask task) {
        activity.categoryLoadTask = task;
    }

    public static void setSearchLoading(CmsListActivity activity, boolean loading) {
        activity.searchLoading = loading;
    }

    /**
     * Static forwarders to instance methods, used from task code in the same way as the accessors
     * above.
     */
    public static List parseBookmarkListFor(CmsListActivity activity, JSONObject root) {
        return activity.parseBookmarkList(root);
    }

    public static void mergeCategoryItemsFor(CmsListActivity activity, String pageSize, String result) {
        activity.mergeCategoryItems(pageSize, result);
    }

    public static void fillFilterKeysFor(CmsListActivity activity, ArrayList keys) {
        activity.fillMenuTypes(keys);
    }

    public static void setBookmarkResults(CmsListActivity activity, LinkedList items, boolean bind) {
        activity.setKnowledgeFeedResults(items, bind);
    }

    /**
     * Writes one item to the inbox cache under its inbox id.
     */
    public final void saveInboxItem(DataVO vo) {
        DbManager.getInstance().saveInboxCache(vo.getInbox_id(), vo);
    }

    /**
     * Replaces mainItems with the elements of list, then detaches the adapter so the RecyclerView
     * drops its views. With notify false a new CmsListAdapter over mainItems is built; either way
     * the current adapter is attached again, forcing a full rebind. The list argument must not be
     * mainItems itself, or the clear would empty it before the copy.
     */
    public void setSearchResults(LinkedList list, boolean notify) {
        try {
            mainItems.clear();
            for (int z = 0; z < list.size(); z++) {
                mainItems.add((DataVO) list.get(z));
            }
            mainRecyclerView.setAdapter(null);
            if (!notify) {
                setFeedAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0, mainItems, appConfig));
            }
            mainRecyclerView.setAdapter(getFeedAdapter());
        } catch (Exception e) {
            Utils.logException(e, "setAfterSearchAdapter", ListActivity.class.getSimpleName());
        }

    }

    /**
     * Makes the same copy into mainItems as setSearchResults, but only the notify true path
     * attaches an adapter. With notify false a new adapter is stored and the RecyclerView keeps
     * none until something attaches it. BookmarkLoadTask calls this with true after making sure an
     * adapter exists.
     */
    public final void setKnowledgeFeedResults(LinkedList list, boolean notify) {
        try {
            mainItems.clear();
            for (int z = 0; z < list.size(); z++) {
                mainItems.add((DataVO) list.get(z));
            }
            mainRecyclerView.setAdapter(null);
            if (!notify) {
                setFeedAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0, mainItems, appConfig));
            } else {
                mainRecyclerView.setAdapter(getFeedAdapter());
            }
        } catch (Exception e) {
            Utils.logException(e, "setAfterSearchKnowledgeFeedAdapter", "ListActivity");
        }
    }

    /**
     * Writes the filter banner text: a fixed prefix, the label of the given filter key and a reset
     * hint. Keys match case-insensitively. "n" gets the article label while "article" gets the url
     * label, and an unknown key leaves the label empty so only the two fixed phrases appear.
     */
    public void showFilterLabel(String text) {
        String showText = "";
        if (text.equalsIgnoreCase("v")) {
            showText = getResources().getString(R.string.video);
        } else if (text.equalsIgnoreCase("audio")) {
            showText = getResources().getString(R.string.audio);
        } else if (text.equalsIgnoreCase("p")) {
            showText = getResources().getString(R.string.presentation);
        } else if (text.equalsIgnoreCase("pdf")) {
            showText = getResources().getString(R.string.pdf);
        } else if (text.equalsIgnoreCase("q")) {
            showText = getResources().getString(R.string.quiz);
        } else if (text.equalsIgnoreCase("s")) {
            showText = getResources().getString(R.string.survey);
        } else if (text.equalsIgnoreCase("embed")) {
            showText = getResources().getString(R.string.embed);
        } else if (text.equalsIgnoreCase("n")) {
            showText = getResources().getString(R.string.article);
        } else if (text.equalsIgnoreCase("article")) {
            showText = getResources().getString(R.string.url);
        } else if (text.equalsIgnoreCase("ig")) {
            showText = getResources().getString(R.string.image_gallery);
        } else if (text.equalsIgnoreCase("text")) {
            showText = getResources().getString(R.string.message);
        } else if (text.equalsIgnoreCase("bookmarked")) {
            showText = getResources().getString(R.string.bookmarked);
        } else if (text.equalsIgnoreCase("seen")) {
            showText = getResources().getString(R.string.seen);
        } else if (text.equalsIgnoreCase("form")) {
            showText = getResources().getString(R.string.enquiry_form);
        } else if (text.equalsIgnoreCase("unseen")) {
            showText = getResources().getString(R.string.unseen);
        } else if (text.equalsIgnoreCase("synchronised")) {
            showText = getResources().getString(R.string.synchronizedd);
        }
        filterText.setText(getResources().getString(R.string.you_have_filtered)+" "+showText+" "+getResources().getString(R.string.click_to_reset));
    }

    /**
     * Shows the title row with the inbox heading, in inbox mode only.
     */
    public final void showInboxHeader() {
        if (SessionState.getInstance().isLoaded()) {
            categoryNameSection.setVisibility(View.VISIBLE);
            categoryNameText.setText(getResources().getString(R.string.inbox));
        }
    }

    public void setFeedAdapter(CmsListAdapter feedAdapter) {
        this.feedAdapter = feedAdapter;
    }

    /**
     * setContentView must come first, since initViews looks up every view in the inflated layout.
     */
    public final void initLayout() {
        setContentView(R.layout.activity_cms_list);
        initViews();
    }

    /**
     * Closes the filter menu and the notification list first, so at most one sliding panel is
     * open, then flips the category menu. Closing the notification list also puts the feed title
     * back.
     */
    public final void toggleCategoryMenu() {
        // If filter menu opened
        if (filterMenuList.getVisibility() == View.VISIBLE) {
            filterMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
            filterMenuList.setVisibility(View.GONE);
        }

        if (notificationList.getVisibility() == View.VISIBLE) {
            notificationList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
            notificationList.setVisibility(View.GONE);
            categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
        }

        // If category menu is not open
        if (categoriesMenuList.getVisibility() == View.GONE) {
            categoriesMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_top_to_bottom));
            categoriesMenuList.setVisibility(View.VISIBLE);
        } else {
            categoriesMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
            categoriesMenuList.setVisibility(View.GONE);
        }
    }

    /**
     * A three-step control driven by visibility. When the search bar is hidden, the first call
     * opens it, focuses the box, raises the keyboard, hides the title and closes the category
     * menu. Once the bar is open, later calls open and close the filter menu. Three taps give:
     * search bar shown, filter menu shown, filter menu hidden.
     */
    public final void toggleFilterPanel() {
        if (searchLayout.getVisibility() != View.VISIBLE) {
            searchLayout.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            showKeyboard();
            categoryNameSection.setVisibility(View.GONE);

            // A dark header style or system dark mode selects the white icon; the same test picks
            // icons elsewhere in this class.
            if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(CmsListActivity.this)) {
                filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.filter_white));
            } else {
                filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.filter));
            }

            // Close the category menu
            if (categoriesMenuList.getVisibility() == View.VISIBLE) {
                categoriesMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
                categoriesMenuList.setVisibility(View.GONE);
            }

        } else if (filterMenuList.getVisibility() != View.VISIBLE) {
            filterMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_top_to_bottom));
            filterMenuList.setVisibility(View.VISIBLE);
        } else {
            filterMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
            filterMenuList.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a white status line in the light typeface.
     */
    public void showStatusMessage(String text) {
        statusInfoText.setVisibility(View.VISIBLE);
        statusInfoText.setTypeface(typefaceLight);
        statusInfoText.setTextColor(Color.WHITE);
        statusInfoText.setText(text);
    }

    /**
     * Starts activity with the bundle under the "bundle" extra, the key that onNewIntent and
     * handleLaunchIntent read the type from. Start failures are logged, not thrown.
     */
    public final void switchActivity(Class activity, Bundle bundle) {
        try {
            Intent intent = new Intent(CmsListActivity.this, activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (bundle != null) {
                intent.putExtra("bundle", bundle);
            }
            startActivity(intent);
        } catch (Exception ex) {
            Utils.logException(ex, "switchActivity", "ListActivity");
        }
    }

    /**
     * An Enter key press anywhere in the activity submits the search box text. Acting only on
     * ACTION_DOWN gives one search per press, and searchResults is cleared first so the new task
     * fills it alone. The event still goes on to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                searchActive = true;
                searchResults.clear();
                SearchTask searchTask = new SearchTask(searchEditText.getText().toString());
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Leaves bookmark mode by finishing this screen. bookmarkMode is static, so it is cleared
     * first; otherwise a later instance would still see it set.
     */
    public final void exitBookmarkMode() {
        bookmarkMode = false;
        topBar.setVisibility(View.VISIBLE);
        finish();
    }

    /**
     * Posts the hide to the search box's message queue with no delay, so it runs after the current
     * event has finished. Failures are logged.
     */
    public void hideKeyboard() {
        try {
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getSearchEditText(CmsListActivity.this).getWindowToken(),
                            0);
                }
            }, 0);
        } catch (Exception e) {
            Utils.logException(e, "HideKeyBoard", "ListActivity");
        }
    }

    /**
     * Posted the same way as hideKeyboard; it then toggles the keyboard with SHOW_FORCED against
     * the box's application window token.
     */
    public final void showKeyboard() {
        try {
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(getSearchEditText(CmsListActivity.this).getApplicationWindowToken(),
                            InputMethodManager.SHOW_FORCED, 0);
                }
            }, 0);
        } catch (Exception e) {
            Utils.logException(e, "ShowKeyBoard", "ListActivity");
        }
    }

    /**
     * Sizes both side menus to 60% of the display width (1080 px gives 648) and builds fresh
     * adapters. It first snapshots mainItems into filteredItems, so every call, including the one
     * at the end of each category and inbox load, moves the point that closing a search returns
     * to.
     */
    public void addMenuLayout() {
        try {
            int menuWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6);

            copyMainItemsToFiltered();
            filterMenuList.getLayoutParams().width = menuWidth;
            filterMenuList.setAdapter(new FilterMenuAdapter());

            categoriesMenuList.getLayoutParams().width = menuWidth;
            categoriesMenuList.setAdapter(new CategoryMenuAdapter(SessionState.getInstance().getMeta().getCategoryarray()));
        } catch (Exception ex) {
            Utils.logException(ex, "addMenuLayout", ListActivity.class.getSimpleName());
        }
    }

    /**
     * Back handling in priority order, one step per call. In bookmark mode it cancels the load and
     * finishes; when b is true it finishes. Otherwise it closes an open filter menu, then an open
     * category menu. With neither the filter menu nor the search bar open it finishes with a
     * slide-out; else it closes the search bar, restores the list and shrinks the status bar.
     * Errors are logged and written to the crash file.
     */
    public final void closeActivity(boolean b) {
        try {
            if (bookmarkMode) {
                if (bookmarkTask != null) {
                    bookmarkTask.cancel(true);
                    // A cancelled task does not reach onPostExecute, so the spinner it would hide
                    // is hidden here.
                    bookmarkTask.progressView.setVisibility(View.GONE);
                }
                exitBookmarkMode();
            } else if (b) {
                finish();
            } else if (filterMenuList.getVisibility() == View.VISIBLE) {
                filterMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
                filterMenuList.setVisibility(View.GONE);
            } else if (categoriesMenuList.getVisibility() == View.VISIBLE) {
                categoriesMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
                categoriesMenuList.setVisibility(View.GONE);
            } else if (filterMenuList.getVisibility() != View.VISIBLE && searchLayout.getVisibility() != View.VISIBLE) {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } else if (filterMenuList.getVisibility() != View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
                notificationSection.setEnabled(true);
                searchEditText.setText("");
                searchText = "";
                categoryNameSection.setVisibility(View.VISIBLE);
                filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
                filterSection.setBackgroundResource(R.drawable.button_pressed);

                // An empty session filter type means no filter is active. The pre-search list is
                // then restored from filteredItems.
                if (SessionState.getInstance().getFilterType().equals("") && searchActive) { //if no filter
                    setSearchResults(filteredItems, false);
                }
                // Runs a HeightAnimation from the status bar's current height while the bar is
                // showing.
                if (contentStatsText.getVisibility() == View.VISIBLE) {
                    HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, 1);
                    heightAnimation.setInitialHeight(contentStatsText.getHeight());
                    contentStatsText.startAnimation(heightAnimation);
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "closeActivity", "ListActivity");
            Utils.logCrashToFile(9078, "Error in CloseActivity ListActivity:" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
        }
    }

    /**
     * Returns null instead of throwing when response is not a JSON object. parseBookmarkList and
     * parseInboxItems accept that null and parse nothing.
     */
    public JSONObject toJsonObject(String response) {
        JSONObject root;
        try {
            root = new JSONObject(response);
        } catch (JSONException je) {
            Utils.logException(je, "", "");
            root = null;
        }
        return root;
    }

    /**
     * Copies references, not items, so an edit to an item is seen through both lists.
     */
    public final void copyMainItemsToFiltered() {
        filteredItems.clear();
        for (int i = 0; i < mainItems.size(); i++) {
            DataVO vo = (DataVO) mainItems.get(i);
            filteredItems.add(vo);
        }
    }

    /**
     * Resets the search UI: it shrinks the status bar, hides the keyboard, empties the box and
     * searchText, shows the title and restores the list from filteredItems. The restore after the
     * searchActive block runs in every case, so even without a search the list is rebuilt from the
     * last snapshot with a new adapter.
     */
    public final void closeSearch() {
        try {
            if (contentStatsText.getVisibility() == View.VISIBLE) {
                HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, 1);
                heightAnimation.setInitialHeight(contentStatsText.getHeight());
                contentStatsText.startAnimation(heightAnimation);
            }
            hideKeyboard();

            searchEditText.setText("");
            searchText = "";
            searchLayout.setVisibility(View.GONE);
            notificationSection.setEnabled(true);
            categoryNameSection.setVisibility(View.VISIBLE);

            if (searchActive) {
                searchActive = false;
                // A leftover "no content" message from the search is removed so it does not stay
                // over the restored list.
                if (contentStatsText.getVisibility() == View.VISIBLE && contentStatsText.getText().equals(getResources().getString(R.string.no_content))) {
                    contentStatsText.setVisibility(View.GONE);
                }
                if (SessionState.getInstance().getFilterType().equals("")) { //if no filters
                    setSearchResults(filteredItems, false);
                }
            }
            setSearchResults(filteredItems, false);
            if (filterMenuList.getVisibility() == View.VISIBLE) {
                filterMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
                filterMenuList.setVisibility(View.GONE);
            } else {
                filterMenuList.setVisibility(View.GONE);
            }
            filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
            filterSection.setBackgroundResource(R.drawable.button_pressed);

        } catch (Exception e) {
            Utils.logException(e, "fnCloseSearch", "ListActivity");
        }
    }

    /**
     * Rebuilds bookmarkItems from the user_bookmark array by handing each entry's content_json and
     * cid to serverClient.parseContent, which adds to bookmarkItems. bookmarkId ends as the last
     * entry's bookmark_id and becomes the cursor for the next request. A missing array gives an
     * empty list, and an error stops the loop and keeps what was parsed so far. A null root leaves
     * bookmarkItems untouched. The returned object is bookmarkItems itself.
     */
    public final List parseBookmarkList(JSONObject root) {
        if (root != null) {
            try {
                JSONArray moduleArray = root.optJSONArray("user_bookmark");
                bookmarkListChanged = false;
                bookmarkItems.clear();
                if (moduleArray != null) {
                    for (int i = 0; i < moduleArray.length(); i++) {
                        JSONObject currentObj = (JSONObject) moduleArray.get(i);
                        JSONObject subJson = currentObj.optJSONObject("content_json");
                        String id = subJson.optString("cid");
                        serverClient.parseContent(bookmarkItems, subJson, id, true, true, false, "", "");
                        bookmarkId = currentObj.optString("bookmark_id");
                    }
                }
            } catch (Exception ex) {
                Utils.logException(ex, "getBookmarkListFromJson", "ListActivity");
            }
        }
        return bookmarkItems;
    }

    /**
     * Replaces mainItems with the cached rows of currentCategoryId, keeping the first row for each
     * cid: cached cids [9, 9, 4] give [9, 4]. cachedCategoryItems keeps every row, so its size,
     * not that of mainItems, tells callers whether a cache existed. Errors are swallowed, leaving
     * whatever was already copied.
     */
    public final void loadCachedCategoryItems() {
        try {
            Utils.logMessage("d", "Step 1.1.1-", "Inside getCachedCategoryItemsFromDb() " + currentCategoryId);
            cachedCategoryItems = DbManager.getInstance().getCacheListByCategory(currentCategoryId);
            Utils.logMessage("d", "Step 1.1.2-", "Size Of cachedDataVoList " + cachedCategoryItems.size());
            mainItems.clear();
            for (int i = 0; i < cachedCategoryItems.size(); i++) {
                if (!Utils.containsCid(mainItems, ((DataVO) cachedCategoryItems.get(i)).getCid())) {
                    mainItems.add((DataVO) cachedCategoryItems.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as loadCachedCategoryItems for the inbox cache, with rows kept unique by inbox id.
     */
    public final void loadCachedInboxItems() {
        try {
            cachedInboxItems = DbManager.getInstance().getInboxCacheList();
            mainItems.clear();
            for (int i = 0; i < cachedInboxItems.size(); i++) {
                if (!Utils.containsInboxId(mainItems, ((DataVO) cachedInboxItems.get(i)).getInbox_id())) {
                    mainItems.add((DataVO) cachedInboxItems.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Result code 11 carries updated counters back from request codes 20 and 30. listItemPos, a
     * string extra parsed to an int, picks the adapter row whose like and comment counts are set;
     * a non-numeric position throws and is logged. Result code 2001 opens the download manager
     * with type "download" and finishes this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Utils.logMessage("e", "onActivityResult", "RESULT_OK==-1result code==" + resultCode + "requestCode=" + requestCode);
        if (resultCode == 11) {
            try {
                Utils.logMessage("e", "inside Activity result", "setting data");

                if (requestCode == 20) {
                    if (intent != null) {
                        int submissionCount = intent.getExtras().getInt("commentsCount");
                        int likeCount = intent.getExtras().getInt("likesCount");
                        int position = Integer.parseInt(intent.getExtras().getString("listItemPos"));
                        getFeedAdapter().setCommentsCount(position, submissionCount);
                        getFeedAdapter().setLikesCount(position, likeCount);
                    }
                } else if (requestCode == 30 && intent != null) {
                    int likeCount = intent.getExtras().getInt("likesCount");
                    int submissionCount = intent.getExtras().getInt("commentsCount");
                    getFeedAdapter().setLikesCount(Integer.parseInt(intent.getExtras().getString("listItemPos")), likeCount);
                    getFeedAdapter().setCommentsCount(Integer.parseInt(intent.getExtras().getString("listItemPos")), submissionCount);
                }

            } catch (Exception ex) {
                Utils.logException(ex, "onActivityResult", "ListActivity");
            }
        } else if (resultCode == 2001) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("type", "download");
                switchActivity(DownloadManagerActivity.class, bundle);
                finish();
            } catch (Exception ex) {
                Utils.logException(ex, "onActivityResult", "ListActivity");
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Hides the keyboard, then either closes the notification list and restores the feed title,
     * menu icon and header state, or passes the press to closeActivity(false). super.onBackPressed
     * is not called, so the activity finishes only through closeActivity.
     */
    @Override
    public void onBackPressed() {
        try {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                    0);
            if (notificationList.getVisibility() == View.VISIBLE) {
                if (!knowledgeFeedOpen) {
                    notificationList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_out_left));
                }
                notificationList.setVisibility(View.GONE);
                categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
                backIcon.setImageResource(R.drawable.menu_white);
                searchLayout.setVisibility(View.GONE);
                notificationSection.setEnabled(true);
                knowledgeFeedOpen = false;
                thumbnailProgressIcon.setVisibility(View.GONE);
            } else {
                closeActivity(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches header taps by view id; ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back arrow: does the same as the system back key apart from the knowledgeFeedOpen
            // animation check, then sets the back and search icons for the current header style.
            case R.id.backSection:
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                        0);
                if (notificationList.getVisibility() == View.VISIBLE) {
                    notificationList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_out_left));
                    notificationList.setVisibility(View.GONE);
                    categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
                    backIcon.setImageResource(R.drawable.menu_white);
                    knowledgeFeedOpen = false;
                    thumbnailProgressIcon.setVisibility(View.GONE);
                } else {
                    closeActivity(false);
                }
                if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(CmsListActivity.this)) {
                    backIcon.setImageResource(R.drawable.app_back_icon_white);
                    filterIcon.setImageResource(R.drawable.app_search_icon_white);
                } else {
                    backIcon.setImageResource(R.drawable.top_navback);
                    filterIcon.setImageResource(R.drawable.app_search_icon);
                }
                break;
            // The category menu opens only in category mode; inbox and bookmark modes ignore the
            // tap.
            case R.id.categoryNameSection:
                if (!SessionState.getInstance().isLoaded() && !bookmarkMode) {
                    toggleCategoryMenu();
                }
                break;
            case R.id.closeSearchSection:
                closeSearch();

                if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(CmsListActivity.this)) {
                    backIcon.setImageResource(R.drawable.app_back_icon_white);
                    filterIcon.setImageResource(R.drawable.app_search_icon_white);
                } else {
                    backIcon.setImageResource(R.drawable.top_navback);
                    filterIcon.setImageResource(R.drawable.app_search_icon);
                }
                break;
            case R.id.closeWebClipperSection:
                // Close web clipper layout
                if (webClipperSection.getVisibility() == View.VISIBLE) {
                    webClipperSection.setVisibility(View.GONE);
                    SessionState.getInstance().setIsVisible(false);
                }
                break;
            case R.id.filterSection:
                hideKeyboard();
                toggleFilterPanel();
                break;
            // Tapping the filter banner clears the session filter, hides the banner and reloads
            // the current category with an empty search text.
            case R.id.filtertext:
                if (!filterText.getText().equals("")) {
                    SessionState.getInstance().setFilterType("");
                    filterText.setVisibility(View.GONE);
                    categoryLoadTask = (CategoryLoadTask) new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentCategoryName, "");
                }
                break;
            case R.id.imgwebClipper:
                if (webDiscoverTask == null) {
                    webDiscoverTask = new WebDiscoverTask(this);
                    webDiscoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // The new-content pill refreshes the list, zooms out and brings the top bar back.
            case R.id.newContentSection:
                if (getFeedAdapter() != null) {
                    getFeedAdapter().notifyDataSetChanged();
                }
                newContentSection.setVisibility(View.GONE);
                newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
                topBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getFeedAdapter() != null) {
            getFeedAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Order matters here. appConfig is read first because initViews uses it, and typefaces are
     * loaded before initLayout applies them. mainItems, filteredItems and searchResults exist
     * before any cache load, and static state left by an earlier instance (lastInboxId, the filter
     * type) is reset. Cached items are shown before handleLaunchIntent starts any server load.
     * addMenuLayout and registerActionReceiver run outside the try, so they run even after an
     * error inside it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = SessionState.getInstance().getMeta().getApplicationVO();
        AppUiHelper.applyStatusBarColor(this);
        // Phones are locked to portrait; tablets keep rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            searchActive = false;
            lastInboxId = "0";
            bookmarkId = "0";
            SessionState.getInstance().setFilterType("");
            serverClient = new ApiClient(this);
            refreshTimer = new Timer();
            actionReceiver = new ActionReceiver();
            mainItems = new LinkedList<>();
            filteredItems = new LinkedList<>();
            searchResults = new LinkedList<>();
            filterResultItems = new LinkedList<>();
            DatabaseHelper.getInstance(this);
            userId = SessionState.getInstance().getUserId();
            deviceId = SessionState.getInstance().getDeviceId(this);
            channelId = DbManager.getInstance().getChannelId(deviceId, this);
            // With no user id in the session, one stored for this device is used and put back into
            // the session.
            if ((userId == null || userId.equals("")) && DbManager.getInstance().recordExists(deviceId, "user_id_table", "device_id")) {
                userId = DbManager.getInstance().getUserId(deviceId);
                SessionState.getInstance().setUserId(userId);
            }
            typefaceRegular = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
            typefaceBold = Typeface.createFromAsset(getAssets(), "Montserrat_Bold.ttf");
            typefaceLight = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
            typefaceExtraLight = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
            typefaceSemiBold = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
            typefaceLightAlt = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
            SessionState.getInstance().setActivity(this);
            Utils.fillMetaVoIfEmpty();
            initLayout();
            // Shows the unread badge only when at least one notification is pending.
            int unreadCount = DbManager.getInstance().countPendingNotifications();
            if (unreadCount > 0) {
                newNotificationSection.setVisibility(View.VISIBLE);
                notificationBadge.setText("" + unreadCount);
            }
            try {
                // A notification launch marks the session as inbox mode, then either opens the
                // status app or forwards cid, message and fromDownloads to NotificationActivity.
                // When the activity is launched without extras, getExtras() returns null, the call
                // throws, and the catch below skips this block.
                if (getIntent() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
                    SessionState.getInstance().setIsLoaded(true);
                    String cid = getIntent().getExtras().getString("cid");
                    if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                        // The status app opens only when appConfig allows it; otherwise a short
                        // toast says it is unavailable.
                        if (appConfig.isShowStatusApp()) {
                            Utils.openNotificationPage(this, getIntent().getExtras(), true);
                        } else {
                            Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                        }
                    } else if (cid != null && !cid.equals("") && !cid.isEmpty()) {
                        Intent intent = new Intent(this, NotificationActivity.class);
                        Utils.copyNotificationExtras(this, intent, getIntent().getExtras());
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            intent.putExtra("message", getIntent().getExtras().getString("message"));
                            intent.putExtra("cid", getIntent().getExtras().getString("cid"));
                            intent.putExtra("fromDownloads", getIntent().getExtras().getBoolean("fromDownloads", false));
                        }
                        // Pending inbox notifications are cleared and the notificationPage flag is
                        // removed, so reading the intent again does not reopen the same item.
                        DbManager.getInstance().clearPendingInboxNotifications();
                        getIntent().removeExtra("notificationPage");
                        Utils.startIntentActivity(this, intent, true);
                    }
                }
            } catch (Exception ex) {
                Utils.logException(ex, "onCreate", "ListActivity");
            }
            webClipperSection.setVisibility(View.GONE);
            notificationSection.setVisibility(View.GONE);
            Utils.logMessage("d", "Step 1-", "Oncreate Called");
            // Cache-first display: the category or inbox cache is shown right away, and an adapter
            // is built only when the cache has rows.
            if (!SessionState.getInstance().isLoaded()) {
                if (getIntent().getExtras().getString("categoryid") != null) {
                    currentCategoryId = getIntent().getExtras().getString("categoryid");
                }
                Utils.logMessage("d", "Step 1.1-", "Got Category Id" + currentCategoryId);
                loadCachedCategoryItems();
                if (cachedCategoryItems.size() > 0) {
                    Utils.logMessage("d", "Step 1.2-", "Going to set adapter ");
                    setFeedAdapter(new CmsListAdapter(this, this, 0, mainItems, appConfig));
                    mainRecyclerView.setAdapter(getFeedAdapter());
                    Utils.logMessage("d", "Step 1.3-", "Adapter Set");
                }
            } else {
                loadCachedInboxItems();
                if (cachedInboxItems.size() > 0) {
                    setFeedAdapter(new CmsListAdapter(this, this, 0, mainItems, appConfig));
                    mainRecyclerView.setAdapter(getFeedAdapter());
                }
            }
            Utils.logMessage("d", "Step 2-", "launchSecondScreen Called from Oncreate");
            handleLaunchIntent(getIntent());
        } catch (Exception ex) {
            Utils.logCrashToFile(9078, "Error in onCreate ListActivity:" + ex.toString(), SessionState.getInstance().getDeviceId(this), this, ex);
        }
        addMenuLayout();
        registerActionReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Unregisters the receiver and ends inbox mode. It clears the session error text and both
     * content maps so the next screen starts empty, and empties the cached lists too. Errors are
     * logged so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            Utils.unregisterLocalReceiver(CmsListActivity.this, actionReceiver);
            SessionState.getInstance().setErrorText("");
            SessionState.getInstance().setIsLoaded(false);
            SessionState.getInstance().getContent().getMap().clear();
            SessionState.getInstance().getContent().getFiltermap().clear();
            cachedCategoryItems.clear();
            cachedInboxItems.clear();
        } catch (Exception ex) {
            Utils.logException(ex, "onDestroy", "ListActivity");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A bookmarked type switches this instance into bookmark mode in place and loads from the
     * first page; any other intent goes through handleLaunchIntent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        try {
            lastInboxId = "0";
            String type;
            if (intent != null && intent.getExtras().getBundle("bundle") != null) {
                type = intent.getExtras().getBundle("bundle").getString("type");
            } else {
                type = "";
            }
            if (type.equalsIgnoreCase("bookmarked")) {
                bookmarkMode = true;
                bookmarkId = "0";
                categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
                backIcon.setImageResource(R.drawable.top_navback);
                notificationSection.setVisibility(View.GONE);
                filterSection.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                notificationSection.setEnabled(true);
                bookmarkTask = new BookmarkLoadTask();
                bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                Utils.logMessage("d", "Step 2-", "launchSecondScreen Called from OnNewIntent");
                handleLaunchIntent(intent);
                super.onNewIntent(intent);
            }
            // The action receiver is unregistered after any new intent and registered again here.
            Utils.unregisterLocalReceiver(CmsListActivity.this, actionReceiver);
            registerActionReceiver();
        } catch (Exception ex) {
            Utils.logException(ex, "onNewIntent", "ListActivity");
        }
    }

    /**
     * Reports screen sleep through Utils before the platform pause.
     */
    @Override
    public void onPause() {
        Utils.reportScreenSleep(CmsListActivity.this);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The title row is hidden while a search is active or the search bar is open, and a bookmarked
     * extra stores "bookmarked" as the session error text once. In inbox mode, a list already on
     * screen gets the InboxContentTask refresh, while an empty one reloads the inbox from the
     * first page. Afterwards the pause/resume preferences are handed to Utils.handleAppResume and
     * the push flag is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (searchActive) {
                categoryNameSection.setVisibility(View.GONE);
            } else if (searchLayout.getVisibility() == View.VISIBLE) {
                categoryNameSection.setVisibility(View.GONE);
            } else {
                categoryNameSection.setVisibility(View.VISIBLE);
            }
            if (getIntent().getExtras() != null && getIntent().getBooleanExtra("bookmarked", false)
                    && !SessionState.getInstance().getErrorText().equalsIgnoreCase("bookmarked")) {
                SessionState.getInstance().setErrorText("bookmarked");
            }
            topBar.setVisibility(View.VISIBLE);
            if (bookmarkMode) {
                categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
            }

            if (SessionState.getInstance().isLoaded()) {
                if (!mainItems.isEmpty() && mainItems != null) {
                    new InboxContentTask(CmsListActivity.this, appConfig).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    lastInboxId = "0";
                    InboxLoadTask task = new InboxLoadTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "onResume", ListActivity.class.getSimpleName());
        }
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
        SessionState.getInstance().setIsFromPush(false);
    }

    /**
     * Unless the intent asks to sync all contents, an empty or missing session content map causes
     * the database helper, the session activity and the inbox header to be set up again. The ready
     * flag set here is cleared in onStop, so it is true only while the screen is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (getIntent().getExtras() == null || (getIntent().getExtras() != null && !(getIntent().getExtras().getBoolean("syncallcontents")))) {
                int size = 0;
                if (SessionState.getInstance().getContent() != null) {
                    size = SessionState.getInstance().getContent().getMap().size();
                }
                if ((SessionState.getInstance().getContent() == null) || size == 0) {
                    DatabaseHelper.getInstance(CmsListActivity.this);
                    SessionState.getInstance().setActivity(CmsListActivity.this);
                    showInboxHeader();
                    SessionState.getInstance().getContent().getMap().size();
                }
            }
            SessionState.getInstance().setIsReady(true);
        } catch (Exception e) {
            Utils.logException(e, "onStart", "ListActivity");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SessionState.getInstance().setIsReady(false);
    }

    /**
     * Appends the moduleInbox array to inboxItems through fillDataList. inboxItems is not cleared
     * here, so earlier entries stay in the list passed in. A null root or a missing array leaves
     * the list unchanged, and errors are swallowed.
     */
    public final List parseInboxItems(JSONObject root) {
        if (root != null) {
            try {
                JSONArray moduleArray = root.optJSONArray("moduleInbox");
                if (moduleArray != null) {
                    serverClient.fillDataList(inboxItems, moduleArray, this, true, false, true, currentCategoryId, "ContentInbox.aspx");
                }
            } catch (Exception ex) {
            }
        }
        return inboxItems;
    }

    /**
     * Parses the response into inboxItems, stores the raw JSON and sets inboxCount to the item
     * count capped at 10. The inbox cache is replaced only when at least one item exists, so an
     * empty response keeps the old cache. For malformed text, toJsonObject yields null and parsing
     * is skipped, but the JSONObject constructor used for the raw insert then throws JSONException
     * to the caller.
     */
    public void saveInboxResponse(String response) throws JSONException {
        parseInboxItems(toJsonObject(response));
        DbManager.getInstance().insertRawInboxData(new JSONObject(response));
        if (inboxItems.size() < 10) {
            inboxCount = inboxItems.size();
        } else {
            inboxCount = 10;
        }
        if (inboxCount > 0) {
            DbManager.getInstance().clearInboxCache();
            for (int z = 0; z < inboxItems.size(); z++) {
                saveInboxItem((DataVO) inboxItems.get(z));
            }
        }
    }

    /**
     * Compares the server's first page, held in the session content map, with the cache by reading
     * the two top cids as integers. It sets newContentCount for CategoryLoadTask.onPostExecute and
     * rewrites the category cache. A newer server top item stores the difference and replaces the
     * cache with up to 10 items. Same size gives -1, any other case gives -2, and both store the
     * whole map. Nothing happens when the map is empty, and a non-numeric cid throws to the
     * caller.
     */
    public final void mergeCategoryItems(String pageSize, String response) {
        if (!SessionState.getInstance().getContent().getMap().isEmpty()) {
            if (cachedCategoryItems.size() == 0) {
                // Cached list is empty: store at most 10 items received from server
                if (SessionState.getInstance().getContent().getMap().size() < 10) {
                    visibleLimit = SessionState.getInstance().getContent().getMap().size();
                } else {
                    visibleLimit = 10;
                }
                for (int i = 0; i < visibleLimit; i++) {
                    saveItemToDatabase(i, (DataVO) SessionState.getInstance().getContent().getMap().get(i));
                }
            }
            // Received new content from server
            else if (Integer.parseInt(((DataVO) SessionState.getInstance().getContent().getMap().get(0)).getCid()) > Integer.parseInt(((DataVO) cachedCategoryItems.get(0)).getCid()) && (cachedCategoryItems.size() > 0)) {
                // The count is the numeric gap between the two top cids, not the number of items
                // received: a cached top of 125 and a server top of 130 give 5.
                newContentCount = Integer.parseInt(((DataVO) SessionState.getInstance().getContent().getMap().get(0)).getCid()) - Integer.parseInt(((DataVO) cachedCategoryItems.get(0)).getCid());
                Utils.logMessage("d", "list is substantially", "greater" + newContentCount);
                if (SessionState.getInstance().getContent().getMap().size() < 10) {
                    visibleLimit = SessionState.getInstance().getContent().getMap().size();
                } else {
                    visibleLimit = 10;
                }
                // Replace the old cached content of this category
                DbManager.getInstance().deleteCacheCategory(currentCategoryId);
                // Only the first visibleLimit items are written, so a 25-item map stores 10.
                for (int i = 0; i < visibleLimit; i++) {
                    saveItemToDatabase(i, (DataVO) SessionState.getInstance().getContent().getMap().get(i));
                }
            }
            else if (Integer.parseInt(((DataVO) cachedCategoryItems.get(0)).getCid()) < Integer.parseInt(((DataVO) SessionState.getInstance().getContent().getMap().get(0)).getCid()) && (cachedCategoryItems.size() > 0)) {
                newContentCount = Integer.parseInt(((DataVO) SessionState.getInstance().getContent().getMap().get(0)).getCid()) - Integer.parseInt(((DataVO) cachedCategoryItems.get(0)).getCid());
                Utils.logMessage("d", "list is moderately", "greater" + newContentCount);
                // Check if the new content count is less than list size + page size
                if (newContentCount < (cachedCategoryItems.size() + Integer.parseInt(pageSize))) {
                    if (SessionState.getInstance().getContent().getMap().size() < 10) {
                        visibleLimit = SessionState.getInstance().getContent().getMap().size();
                    } else {
                        visibleLimit = 10;
                    }
                    DbManager.getInstance().deleteCacheCategory(currentCategoryId);
                    for (int i = 0; i < visibleLimit; i++) {
                        saveItemToDatabase(i, (DataVO) SessionState.getInstance().getContent().getMap().get(i));
                    }
                }
            }
            // Same size as the existing list
            else if (cachedCategoryItems.size() == SessionState.getInstance().getContent().getMap().size()) {
                // -1 tells CategoryLoadTask to overwrite mainItems slot by slot with the map's
                // items.
                newContentCount = -1;
                DbManager.getInstance().deleteCacheCategory(currentCategoryId);
                for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {
                    saveItemToDatabase(i, (DataVO) SessionState.getInstance().getContent().getMap().get(i));
                }
            } else {
                // -2 tells CategoryLoadTask to clear mainItems and insert the whole map.
                newContentCount = -2;
                DbManager.getInstance().deleteCacheCategory(currentCategoryId);
                for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {
                    saveItemToDatabase(i, (DataVO) SessionState.getInstance().getContent().getMap().get(i));
                }
            }
        }
    }

    public CmsListAdapter getFeedAdapter() {
        return feedAdapter;
    }

    /**
     * Finds and styles every view of the layout. It also allocates the cache, inbox, bookmark and
     * menu lists, which loadCachedCategoryItems and loadCachedInboxItems need right after
     * initLayout returns in onCreate. Header colours and icons follow appConfig and dark mode, and
     * the refresh gesture, training overlay and new-content pill are set up for the current mode.
     * The top bar logo is requested last.
     */
    public final void initViews() {
        categoryFeedItems = new ArrayList<>();
        cachedCategoryItems = new LinkedList<>();
        cachedInboxItems = new LinkedList<>();
        inboxItems = new LinkedList<>();
        bookmarkItems = new LinkedList<>();
        menuFilterKeys = new ArrayList<>();
        ImageLoader loader = new ImageLoader(CmsListActivity.this);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        webClipperSection = (RelativeLayout) findViewById(R.id.webClipperSection);
        installAppSection = (RelativeLayout) findViewById(R.id.installAppViaSection);
        notificationSection = (RelativeLayout) findViewById(R.id.notificationSection);
        closeWebClipperSection = (RelativeLayout) findViewById(R.id.closeWebClipperSection);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        filterSection = (RelativeLayout) findViewById(R.id.filterSection);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
        filterListContainer = (RelativeLayout) findViewById(R.id.container_lstv_filter);
        categoriesListContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
        notificationListContainer = (RelativeLayout) findViewById(R.id.container_lstv_notification);
        closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
        newContentSection = (RelativeLayout) findViewById(R.id.newContentSection);
        overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
        gotItButton = (RelativeLayout) findViewById(R.id.btnGotIt);
        inboxSection = (RelativeLayout) findViewById(R.id.inboxSection);
        commentExplainSection = (RelativeLayout) findViewById(R.id.commentExplainSection);
        recommendExplainSection = (RelativeLayout) findViewById(R.id.recommendExplainSection);
        newNotificationSection = (RelativeLayout) findViewById(R.id.newNotificationSection);
        filterIcon = (ImageView) findViewById(R.id.filter);
        backIcon = (ImageView) findViewById(R.id.back);
        webClipperIcon = (ImageView) findViewById(R.id.imgwebClipper);
        gotoTopButton = (ImageView) findViewById(R.id.gotoTop);
        thumbnailProgressIcon = (ImageView) findViewById(R.id.thumbnailprogress);
        categoryNameText = (TextView) findViewById(R.id.categoryname);
        filterText = (TextView) findViewById(R.id.filtertext);
        webClipperText = (TextView) findViewById(R.id.webClipperText);
        contentStatsText = (TextView) findViewById(R.id.content_stats);
        newContentText = (TextView) findViewById(R.id.newContentText);
        notificationBadge = (TextView) findViewById(R.id.notificationBadgeCounter);
        searchEditText = (EditText) findViewById(R.id.txtSearch);
        inboxDescriptionText = (TextView) findViewById(R.id.txtInboxDescription);
        deleteDescriptionText = (TextView) findViewById(R.id.txtDeleteDescription);
        commentDescriptionText = (TextView) findViewById(R.id.txtCommentDescription);
        recommendDescriptionText = (TextView) findViewById(R.id.txtRecommendDescription);
        gotItText = (TextView) findViewById(R.id.txtGotIt);
        inboxDescriptionText.setTypeface(typefaceLight);
        deleteDescriptionText.setTypeface(typefaceLight);
        commentDescriptionText.setTypeface(typefaceLight);
        recommendDescriptionText.setTypeface(typefaceLight);
        gotItText.setTypeface(typefaceRegular);
        statusInfoText = (TextView) findViewById(R.id.tv_status_info);
        statusInfoText.setVisibility(View.GONE);
        mainRecyclerView = (RecyclerView) findViewById(R.id.listView);
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        topBarHeight = topBarSection.getLayoutParams().height;
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.red, R.color.yellow, R.color.blue);

        // The null check comes first, so a null header colour is skipped.
        if (appConfig.getHeaderColor() != null && !appConfig.getHeaderColor().equals("") && !appConfig.getHeaderColor().equalsIgnoreCase("null")) {
            // Dark mode overrides the configured header colour with a fixed colour. Otherwise the
            // configured value is taken as hex digits, and the leading "#" is added here.
            if (Utils.isDarkModeEnabled(CmsListActivity.this)) {
                topBar.setBackgroundColor(Color.parseColor("#1D1D1D"));
            } else {
                topBar.setBackgroundColor(Color.parseColor("#" + appConfig.getHeaderColor()));
            }
        }
        if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(CmsListActivity.this)) {
            backIcon.setImageResource(R.drawable.app_back_icon_white);
            categoryNameText.setTextColor(getResources().getColor(R.color.dgray));
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            filterIcon.setImageResource(R.drawable.app_search_icon_white);
        }
        try {
            // The end offset of the refresh spinner depends on screen density: 180 for xhdpi, 120
            // for hdpi and mdpi, and the widget default otherwise. It falls back to 180 if reading
            // the density fails.
            if (Utils.getDensityBucket(CmsListActivity.this).equals("xhdpi")) {
                swipeRefresh.setProgressViewOffset(true, 0, 180);
            } else if (Utils.getDensityBucket(CmsListActivity.this).equals("hdpi") || Utils.getDensityBucket(CmsListActivity.this).equals("mdpi")) {
                swipeRefresh.setProgressViewOffset(true, 0, 120);
            }
        } catch (Exception e) {
            swipeRefresh.setProgressViewOffset(true, 0, 180);
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Reload only when not searching, not bookmarked, unfiltered and not in inbox mode
                    if (!searchActive && !bookmarkMode && SessionState.getInstance().getFilterType().equals("") && !SessionState.getInstance().isLoaded()) {
                        // newContentCount starts at 0, so a first load that leaves it untouched
                        // shows no new-content count.
                        setNewContentCount(CmsListActivity.this, 0);
                        setCategoryLoadTask(CmsListActivity.this, (CategoryLoadTask) new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentCategoryName, ""));
                    } else {
                        // Any other mode gets no reload; the spinner is simply stopped after 200
                        // ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        }, 200);
                    }
                } catch (Exception ex) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        categoriesMenuList = (ListView) findViewById(R.id.lstv_categories);
        filterMenuList = (ListView) findViewById(R.id.lstv_filter);
        notificationList = (ListView) findViewById(R.id.lstv_notification);
        // The footer is inflated without being attached to a parent; BookmarkLoadTask hides it
        // after loading.
        footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footerbar, null, true);
        footerProgress = (GifImageView) footerView.findViewById(R.id.progressBar);
        noMoreContentText = (TextView) footerView.findViewById(R.id.tv_no_more_content);
        topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);

        closeWebClipperSection.setBackgroundResource(R.drawable.button_pressed);
        filterSection.setBackgroundResource(R.drawable.button_pressed);
        backSection.setBackgroundResource(R.drawable.button_pressed);
        closeSearchSection.setBackgroundResource(R.drawable.button_pressed);
        notificationSection.setBackgroundResource(R.drawable.button_pressed);

        categoryNameText.setTypeface(typefaceSemiBold);
        contentStatsText.setTypeface(typefaceLight);
        searchEditText.setTypeface(typefaceLight);
        newContentText.setTypeface(typefaceLight);
        notificationBadge.setTypeface(typefaceLight);
        filterText.setTypeface(typefaceLight);
        webClipperText.setTypeface(typefaceLight);

        // The bar height read from the layout is written back to both bars and used as the width
        // of the square header buttons.
        topBar.getLayoutParams().height = topBarHeight;
        topBarSection.getLayoutParams().height = topBarHeight;
        filterSection.getLayoutParams().width = topBarHeight;
        notificationSection.getLayoutParams().width = topBarHeight;
        backSection.getLayoutParams().width = topBarHeight;

        // Set margins of newcontent section
        ViewGroup.MarginLayoutParams margins = (RelativeLayout.LayoutParams) newContentSection.getLayoutParams();
        // Places the new-content pill two bar heights below the top, e.g. 112 px for a 56 px bar.
        margins.setMargins(0, topBarHeight * 2, 0, 0);
        newContentSection.setLayoutParams(margins);

        // The training overlay appears in two states. In category mode while waiting, with social
        // features allowed, the inbox explanation is hidden. When logged in and in inbox mode, the
        // comment and recommend explanations are dropped if social features are off.
        if (SessionState.getInstance().isWaiting() && !SessionState.getInstance().isLoaded() && appConfig.isAllowSocial()) {
            inboxSection.setVisibility(View.GONE);
            overlayTrainingScreen.setVisibility(View.VISIBLE);
        } else if (SessionState.getInstance().isLoggedIn() && SessionState.getInstance().isLoaded()) {
            inboxSection.setVisibility(View.VISIBLE);
            overlayTrainingScreen.setVisibility(View.VISIBLE);
            if (!appConfig.isAllowSocial()) {
                commentExplainSection.setVisibility(View.GONE);
                recommendExplainSection.setVisibility(View.GONE);
            }
        }
        // Prevent touch events on training screen
        overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Dismissing the overlay clears the flag that raised it (isLoggedIn in inbox mode,
        // isWaiting otherwise), so initViews does not show it again for that state.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getOverlayTrainingScreen(CmsListActivity.this).setVisibility(View.GONE);
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.fade_in_stop);
                    getOverlayTrainingScreen(CmsListActivity.this).setAnimation(fadeInAnimation);
                    if (SessionState.getInstance().isLoaded()) {
                        SessionState.getInstance().setIsLoggedIn(false);
                    } else {
                        SessionState.getInstance().setIsWaiting(false);
                    }
                } catch (Exception e) {
                    Utils.logException(e, "intializeButtons", ListActivity.class.getSimpleName());
                }
            }
        });

        thumbnailProgressIcon.setVisibility(View.GONE);
        // The new-content pill starts visible in inbox mode; category mode hides it, and the
        // notification button, until a load finds new items.
        if (SessionState.getInstance().isLoaded()) {
            newContentSection.startAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.zoom_in));
            newContentSection.setVisibility(View.VISIBLE);
        } else {
            newContentSection.setVisibility(View.GONE);
            notificationSection.setVisibility(View.GONE);
        }

        bindListeners();
        searchLoading = false;

        loader.loadImage(topBarLogo, Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon()), SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo, false);
    }

    /**
     * Reads the intent's extras and takes the first matching branch: a content id to open (or any
     * inbox-mode intent), a settings request, a category name, or a bookmarked type. Intents
     * without extras do nothing here. In every case the status bar notifications are cleared at
     * the end.
     */
    public final void handleLaunchIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Utils.logMessage("d", "Step 3-", "Intent not null and has extras");
            String activityToLaunch = intent.getExtras().getString("activitytolaunch");
            Utils.logMessage("d", "second screen", "" + SessionState.getInstance().isLoaded());
            Bundle bundle = intent.getExtras().getBundle("bundle");
            String type = "";
            if (bundle != null) {
                type = bundle.getString("type");
            }
            // The found item is opened with its index in the session content map; the last
            // argument is true when no local data row exists for that cid.
            if (activityToLaunch != null || SessionState.getInstance().isLoaded()) {
                DataVO vo = Utils.findDataByCid(activityToLaunch, false);
                if (vo != null) {
                    showInboxHeader();
                    if (DbManager.getInstance().recordExists(activityToLaunch, "data", "_cid")) {
                        Utils.openContent(null, vo, SessionState.getInstance().getContent().getMap().indexOf(vo), CmsListActivity.this, false);
                    } else {
                        Utils.openContent(null, vo, SessionState.getInstance().getContent().getMap().indexOf(vo), CmsListActivity.this, true);
                    }
                }
                showInboxHeader();
            } else if (intent.getExtras().getBoolean("settings")) {
                // Open Settings Activity.
                Intent settingsIntent = new Intent(CmsListActivity.this, SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                settingsIntent.putExtra("splashscreen", true);
                startActivity(settingsIntent);
            } else if (intent.getExtras().getString("categoryname") != null) {
                // Category branch: sets the title and id, and shows cached rows at once when the
                // change came from the category menu. Outside inbox mode and with a non-empty
                // name, it then starts a server reload with newContentCount reset to 0.
                currentCategoryName = intent.getExtras().getString("categoryname");
                categoryNameSection.setVisibility(View.VISIBLE);
                categoryNameText.setText(currentCategoryName);
                Utils.logMessage("d", "Step 3.1-", "Category name Intent has value : " + currentCategoryName);
                if (intent.getExtras().getString("categoryid") != null) {
                    currentCategoryId = intent.getExtras().getString("categoryid");
                }
                Utils.logMessage("d", "Step 3.2-", "categoryid name Intent has value : " + currentCategoryId);
                if (intent.getExtras().getBoolean("topbarCategoryChange", false)) {
                    Utils.logMessage("d", "Step 3.3-", "topbarCategoryChange : ");
                    loadCachedCategoryItems();
                    if (cachedCategoryItems.size() > 0) {
                        if (contentStatsText.getVisibility() == View.VISIBLE) {
                            HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, 1);
                            heightAnimation.setInitialHeight(contentStatsText.getHeight());
                            contentStatsText.startAnimation(heightAnimation);
                        }
                        setFeedAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0, mainItems, appConfig));
                        mainRecyclerView.setAdapter(getFeedAdapter());
                    }
                }
                if (!currentCategoryName.equals("") && !SessionState.getInstance().isLoaded()) {
                    Utils.logMessage("d", "Step 3.4-", "Category name : " + currentCategoryName + "Category Id : " + currentCategoryId);
                    newContentCount = 0;
                    categoryLoadTask = (CategoryLoadTask) new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentCategoryName, "");
                }
            } else if (type.equalsIgnoreCase("bookmarked")) {
                // Bookmark branch: enters bookmark mode, empties the old bookmark list, hides the
                // notification, filter and search controls, and loads a bookmark page using the
                // current bookmarkId cursor.
                bookmarkMode = true;
                bookmarkItems.clear();
                categoryNameText.setText(getResources().getString(R.string.bookmarked_text));

                if (appConfig.getHeaderStyle().equalsIgnoreCase("DARK") || Utils.isDarkModeEnabled(CmsListActivity.this)) {
                    backIcon.setImageResource(R.drawable.app_back_icon_white);
                    filterIcon.setImageResource(R.drawable.app_search_icon_white);
                } else {
                    backIcon.setImageResource(R.drawable.top_navback);
                    filterIcon.setImageResource(R.drawable.app_search_icon);
                }

                notificationSection.setVisibility(View.GONE);
                filterSection.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                notificationSection.setEnabled(true);

                bookmarkTask = new BookmarkLoadTask();
                bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }
        Utils.clearNotifications(CmsListActivity.this);
    }

    /**
     * Clears keys and fills it with the twelve filter codes in menu order; the filter menu shows
     * one row per entry, in this order.
     */
    public final void fillMenuTypes(ArrayList keys) {
        keys.clear();
        keys.add("v");
        keys.add("audio");
        keys.add("p");
        keys.add("pdf");
        keys.add("s");
        keys.add("q");
        keys.add("embed");
        keys.add("n");
        keys.add("article");
        keys.add("ig");
        keys.add("text");
        keys.add("form");
    }

    /**
     * Builds the inbox request body. Values are stored as given, so page size and cursor go out as
     * strings. Any failure is logged and the partly filled object is returned.
     */
    public JSONObject buildInboxJson(String channelId, String inboxId, String inboxCount, String userId) {
        JSONObject root = new JSONObject();
        try {
            root.put("uid", userId);
            root.put("channel_id", channelId);
            root.put("inbox_id", inboxId);
            root.put("inbox_count", inboxCount);
        } catch (JSONException ex) {
            Utils.logException(ex, "putUserJSON-JSONE-LoadMoreInboxItemsTask", "ListActivity");
        } catch (Exception ex) {
            Utils.logException(ex, "putUserJSON-E-LoadMoreInboxItemsTask", "ListActivity");
        }
        return root;
    }

    /**
     * filter_type is always taken from the current session filter type, where an empty string means no
     * filter.
     */
    public JSONObject buildCategoryJson(String channelId, String startIndex, String expectedSize, String userId, String searchText, String categoryId) {
        // A JSONException during a put is logged and the partly filled object is returned.
        JSONObject root = new JSONObject();
        try {
            root.put("channel_id", channelId);
            root.put("start_index", startIndex);
            root.put("expected_size", expectedSize);
            root.put("uid", userId);
            root.put("search_text", searchText);
            root.put("cat_id", categoryId);
            root.put("filter_type", SessionState.getInstance().getFilterType());
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
        }
        return root;
    }

    /**
     * Listens at priority 1 for the twelve listed actions, registering through the local receiver
     * helper in Utils. Actions without a branch in ActionReceiver reach it and match nothing.
     * onNewIntent unregisters before calling this again, so the receiver is held once.
     */
    public final void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
        filter.addAction("refresh_view");
        filter.addAction("finish_activity");
        filter.addAction("action_update_likes_views");
        filter.addAction("action_update_likes_views_on_list");
        filter.addAction("action_download_profile_image");
        filter.addAction("Refresh_Update_Also_Seen_Count");
        filter.addAction("action_delete_feed_success");
        filter.addAction("action_delete_feed_failed");
        filter.addAction("load_specific_cid");
        filter.addAction("finish_all_activities_close_app");
        filter.addAction("action_bookmark_successful");
        filter.addAction("action_bookmark_unsuccessful");

        Utils.registerLocalReceiver(CmsListActivity.this, filter, actionReceiver);
        Utils.initSessionCallback();
    }

    /**
     * Stores vo in the category cache, keyed by its cid and currentCategoryId; pos is not part of
     * the stored key.
     */
    public final void saveItemToDatabase(int pos, DataVO vo) {
        DbManager.getInstance().saveCacheData(vo.getCid(), currentCategoryId, vo);
    }

    /**
     * Each action is tested with its own if, and work that touches the adapter is posted to the UI
     * thread. Any exception, such as a missing bundle, is logged.
     */
    public class ActionReceiver extends BroadcastReceiver {

        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Sets the like count on the first item whose cid matches, then refreshes the
                // whole list. An empty cid or an empty list does nothing.
                if (intent.getAction().equals("action_update_likes_views")) {
                    int likeCount = intent.getExtras().getBundle("bundle").getInt("like_count");
                    String cid = intent.getExtras().getBundle("bundle").getString("cid");
                    if (!TextUtils.isEmpty(cid)) {
                        if (mainItems != null && mainItems.size() > 0) {
                            for (int i = 0; i < mainItems.size(); i++) {
                                if (((DataVO) mainItems.get(i)).getCid().equals(cid)) {
                                    ((DataVO) mainItems.get(i)).setLikes(likeCount);
                                    break;
                                }
                            }
                            getFeedAdapter().notifyDataSetChanged();
                        }
                    }
                }
                if (intent.getAction().equals("action_update_likes_views_on_list")) {
                    getUiHandler(CmsListActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            getFeedAdapter().notifyDataSetChanged();
                        }
                    });
                }
                // Updates the seen-by count of the row at itemPosition; addMeToList is passed
                // through to the adapter.
                if (intent.getAction().equals("Refresh_Update_Also_Seen_Count")) {
                    Bundle received = intent.getExtras().getBundle("bundle");
                    final int itemPosition = received.getInt("itemPosition");
                    final boolean addMeToList = received.getBoolean("addMeToList");

                    CmsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFeedAdapter().updateSeenByCount(itemPosition, addMeToList);
                        }
                    });
                }

                // The delete dialog is dismissed at once, and the row is removed by position on
                // the UI thread.
                if (intent.getAction().equals("action_delete_feed_success")) {
                    getDeleteDialog(CmsListActivity.this).dismiss();
                    final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
                    CmsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFeedAdapter().removeItem(itemPosition);
                        }
                    });
                }
                // The failure toast is shown only if the dialog is still showing, so it appears at
                // most once per dialog.
                if (intent.getAction().equals("action_delete_feed_failed")) {
                    CmsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getDeleteDialog(CmsListActivity.this).isShowing()) {
                                getDeleteDialog(CmsListActivity.this).dismiss();
                                Toast.makeText(CmsListActivity.this, getResources().getString(R.string.problem_occured_action_not_completed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
                if (intent.getAction().equals("load_specific_cid")) {
                    intent.getExtras().getBundle("bundle").getInt("itemPosition");
                }
                // Closes this screen when the app asks all activities to finish.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
                // Both bookmark results carry the row position, with -1 meaning there is no row to
                // change. A failure toggles that row's bookmark back; a success removes the row.
                if (intent.getAction().equals("action_bookmark_unsuccessful")) {
                    final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
                    if (itemPosition != -1) {
                        CmsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getFeedAdapter().toggleBookmark(itemPosition);
                            }
                        });
                    }
                }
                if (intent.getAction().equals("action_bookmark_successful")) {
                    final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
                    if (itemPosition != -1) {
                        CmsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getFeedAdapter().removeBookmark(itemPosition);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "ListActivity");
            }
        }
    }

    /**
     * Loads the first page, up to 10 items, of currentCategoryId from the server; params[1]
     * carries the search text. doInBackground fills the session content map and merges it into the
     * cache through mergeCategoryItems. onPostExecute turns newContentCount and the cache state
     * into list changes and status messages.
     */
    public class CategoryLoadTask extends AsyncTask<String, Void, String> {

        public GifImageView progressIndicator;

        /**
         * Resetting totalResultCount here, on the caller's thread, means a previous run's total
         * cannot decide this run's status bar.
         */
        public CategoryLoadTask() {
            totalResultCount = -1;
            this.progressIndicator = (GifImageView) findViewById(R.id.thumbnailprogress);
        }

        /**
         * Returns the raw server text; a synthetic {"resp":"4"} when module_content is empty;
         * "offline" when data use is not allowed; or null after a request-building or processing
         * error. The cache is re-read from the database before fillDataList, so mergeCategoryItems
         * compares the new page with the cache as it was before this response.
         */
        @Override
        public String doInBackground(String... params) {
            String response = null, query;
            try {
                // Device and user ids are re-read before each request and written back to the
                // activity fields.
                deviceId = SessionState.getInstance().getDeviceId(CmsListActivity.this);
                userId = DbManager.getInstance().getUserId(deviceId);
                String channel = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());

                JSONObject root = new JSONObject();
                JSONObject data = buildCategoryJson(channel, "0", "10", userId, params[1], currentCategoryId);
                root.put("type", "shortContentJson");
                root.put("data", data);
                Utils.logMessage("d", "user load more json", root.toString());
                query = root.toString();
            } catch (JSONException ex) {
                Utils.logException(ex, "", "");
                query = null;
            }
            if (query != null) {
                try {
                    String result;
                    if (Utils.isSeamlessDataAllowed(CmsListActivity.this)) {
                        result = serverClient.sendRequest(query, "GetCategoryContent.aspx", 276);
                        if (result != null && !result.equalsIgnoreCase("timedout")) {
                            JSONObject root = new JSONObject(result);
                            // A missing or non-numeric total leaves totalResultCount at -1.
                            try {
                                totalResultCount = Integer.parseInt(root.optString("total_result_count"));
                            } catch (NumberFormatException ex) {
                            }
                            if (root.has("module_content")) {
                                JSONArray moduleArray = root.optJSONArray("module_content");
                                if (moduleArray != null) {
                                    // The previous cache list is emptied before branching, so an
                                    // empty page leaves it empty and onPostExecute takes its
                                    // first-load path.
                                    if (getCachedCategoryItems(CmsListActivity.this).size() > 0) {
                                        getCachedCategoryItems(CmsListActivity.this).clear();
                                    }
                                    if (moduleArray.length() <= 0) {
                                        // No more items: pass no content resp as "4"
                                        totalResultCount = -1;
                                        result = "{\"resp\":\"4\"}";
                                    } else {
                                        setCachedCategoryItems(CmsListActivity.this, DbManager.getInstance().getCacheListByCategory(currentCategoryId));
                                        serverClient.fillDataList(SessionState.getInstance().getContent().getMap(), moduleArray,
                                                CmsListActivity.this, true, false, true, currentCategoryId, root.optString("total_result_count"));
                                        // The merge sets newContentCount and rewrites the cache
                                        // before onPostExecute reads them.
                                        mergeCategoryItemsFor(CmsListActivity.this, "10", result);
                                    }
                                }
                            }
                        }
                    } else {
                        result = "offline";
                    }
                    response = result;
                } catch (Exception ex) {
                    Utils.logCrashToFile(9078, "Error GetLibraryTask in ListActivity: GetCategoryContent.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
                    Utils.logException(ex, "", "");
                }
            }
            return response;
        }

        @Override
        public void onCancelled() {
        }

        /**
         * Runs on the UI thread: hides the spinner, reports offline or timeout, then applies the
         * response. With no cache it lists up to visibleLimit map items not already shown. A
         * positive newContentCount adds the leading new items and shows the pill, and negative
         * counts overwrite or replace the list. The status bar is then shown or shrunk, the swipe
         * spinner stops, canRefresh returns to true and addMenuLayout refreshes the menus and the
         * snapshot.
         */
        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // newItemsCounter restarts at 0 for every response.
                newItemsCounter = 0;
                if ((progressIndicator != null) && (progressIndicator.getVisibility() == View.VISIBLE)) {
                    progressIndicator.setVisibility(View.GONE);
                }
                if (response != null) {
                    if ((response.equalsIgnoreCase("timedout") || response.equalsIgnoreCase("offline"))) {
                        if (response.equalsIgnoreCase("offline")) {
                            contentStatsText.setText(getResources().getString(R.string.you_are_offline));
                        } else if (response.equalsIgnoreCase("timedout")) {
                            contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
                        }
                        if (contentStatsText.getVisibility() != View.VISIBLE) {
                            HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, 0);
                            heightAnimation.setInitialHeight(contentStatsText.getHeight());
                            if (!contentStatsText.getText().toString().equals("")) {
                                contentStatsText.startAnimation(heightAnimation);
                            }
                        }
                    }
                    // With visibleLimit 10 and a 25-item map, the first 10 items whose cids are
                    // not yet in mainItems are copied. A new adapter is attached only if that
                    // yields at least one item.
                    if (getCachedCategoryItems(CmsListActivity.this).size() == 0) {
                        for (int i = 0; i < visibleLimit; i++) {
                            if (i < SessionState.getInstance().getContent().getMap().size() && !Utils.containsCid(mainItems, ((DataVO) SessionState.getInstance().getContent().getMap().get(i)).getCid())) {
                                mainItems.add((DataVO) SessionState.getInstance().getContent().getMap().get(i));
                            }
                        }
                        if (mainItems.size() > 0) {
                            setFeedAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0, mainItems, appConfig));
                            mainRecyclerView.setAdapter(getFeedAdapter());
                        }
                    } else if (getNewContentCount(CmsListActivity.this) > 0) {
                        LinkedList liveItems = new LinkedList<>();
                        // Collects map items from the top until the first cid already in
                        // mainItems: map cids 140, 139, 138, 130 against a list topped by 130 give
                        // three new items.
                        for (int i = 0; i < SessionState.getInstance().getContent().getMap().size()
                                && !Utils.containsCid(mainItems, ((DataVO) SessionState.getInstance().getContent().getMap().get(i)).getCid()); i++) {
                            liveItems.add((DataVO) SessionState.getInstance().getContent().getMap().get(i));
                            newItemsCounter++;
                        }
                        getFeedAdapter().updateItems(SessionState.getInstance().getContent().getMap(), liveItems);
                        if (newItemsCounter >= 10) {
                            newItemsCounter = 0;
                        }
                        for (int counter = liveItems.size() - 1; counter >= 0; counter--) {
                        }
                        // A count of 1 uses the singular string; 2 to 9 use the plural one.
                        if (newItemsCounter == 1) {
                            getNewContentText(CmsListActivity.this).setText(newItemsCounter + getResources().getString(R.string.ListActivity_new_content));
                        } else if (newItemsCounter > 1 && newItemsCounter < 10) {
                            getNewContentText(CmsListActivity.this).setText(newItemsCounter + getResources().getString(R.string.ListActivity_new_contents));
                        } else if (newItemsCounter >= 10) {
                            getNewContentText(CmsListActivity.this).setText((newItemsCounter - 1) + "+" + getResources().getString(R.string.ListActivity_new_contents));
                        }
                        newContentSection.setVisibility(View.VISIBLE);
                        newContentSection.startAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.zoom_in));
                    }
                    // -2 clears the list and inserts every map item at the front. -1 removes and
                    // re-adds at each index, overwriting slot i with map item i. An index beyond
                    // the list ends that step with a logged exception, and the loop goes on.
                    if (getNewContentCount(CmsListActivity.this) < 0) {
                        if (getNewContentCount(CmsListActivity.this) == -2) {
                            mainItems.clear();
                        }
                        // Put the received content at the top of mainItems
                        for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {
                            try {
                                if (getNewContentCount(CmsListActivity.this) == -1) {
                                    mainItems.remove(i);
                                }
                                mainItems.add(i, (DataVO) SessionState.getInstance().getContent().getMap().get(i));
                            } catch (IndexOutOfBoundsException ex) {
                                Utils.logException(ex, "onPostExecute", "ListActivity");
                            }
                        }
                    }
                    listLoaded = true;
                    // A known total that fits on the page, e.g. 8 results with visibleLimit 8,
                    // shrinks a visible status bar. An unknown total on a real response shows a
                    // message instead.
                    if ((totalResultCount != -1 && totalResultCount <= visibleLimit)) {
                        if (contentStatsText.getVisibility() == View.VISIBLE) {
                            HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, 1);
                            heightAnimation.setInitialHeight(contentStatsText.getHeight());
                            contentStatsText.startAnimation(heightAnimation);
                        }
                    } else if (!response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("offline") && totalResultCount == -1) {
                        try {
                            JSONObject root = new JSONObject(response);
                            if (root.has("resp")) {
                                if (root.optString("resp").equals("4")) {// No more content
                                    contentStatsText.setText(getResources().getString(R.string.no_content));
                                    // A "4" answer also empties the category cache, the map, the
                                    // cached list and mainItems, so no stale rows remain.
                                    DbManager.getInstance().deleteCacheCategory(currentCategoryId);
                                    SessionState.getInstance().getContent().getMap().clear();
                                    getCachedCategoryItems(CmsListActivity.this).clear();
                                    mainItems.clear();
                                } else {
                                    contentStatsText.setText(getResources().getString(R.string.server_unreachable));
                                }
                            }
                        } catch (Exception ex) {
                            contentStatsText.setText(getResources().getString(R.string.server_unreachable));
                        }
                        if (contentStatsText.getVisibility() != View.VISIBLE) {
                            HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 700, 0);
                            heightAnimation.setInitialHeight(contentStatsText.getHeight());
                            if (!contentStatsText.getText().toString().equals("")) {
                                contentStatsText.startAnimation(heightAnimation);
                            }
                        }
                    } else if ((!(response.equalsIgnoreCase("offline")) && !(response.equals("timedout"))) && contentStatsText.getVisibility() == View.VISIBLE) {
                        HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, 1);
                        heightAnimation.setInitialHeight(contentStatsText.getHeight());
                        contentStatsText.startAnimation(heightAnimation);
                    }
                    if (getFeedAdapter() != null) {
                        getFeedAdapter().notifyDataSetChanged();
                    }
                } else {
                    // A null response means the request failed or could not be built, so server
                    // unreachable is shown.
                    contentStatsText.setText(getResources().getString(R.string.server_unreachable));
                    if (contentStatsText.getVisibility() != View.VISIBLE) {
                        HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, 0);
                        heightAnimation.setInitialHeight(contentStatsText.getHeight());
                        contentStatsText.startAnimation(heightAnimation);
                    }
                }
            } catch (Exception ex) {
                if (getFeedAdapter() != null) {
                    getFeedAdapter().notifyDataSetChanged();
                }
                Utils.logCrashToFile(9078, "Error PostExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
                Utils.logException(ex, "", "");
            }
            try {
                swipeRefresh.setRefreshing(false);
            } catch (Exception ex) {
            }
            // canRefresh and the menus are reset after every run, whether it succeeded or not.
            canRefresh = true;
            addMenuLayout();
        }

        /**
         * Shows the spinner when the list is empty or a category tap set searchLoading. Otherwise,
         * when cached rows exist, it attaches a fresh adapter over the current mainItems so the
         * cache stays visible during the load.
         */
        @Override
        public void onPreExecute() {
            try {
                if (isSearchLoading(CmsListActivity.this)) {
                    progressIndicator.setVisibility(View.VISIBLE);
                }
                if (mainItems.size() != 0 && !mainItems.isEmpty()) {
                    if (getCachedCategoryItems(CmsListActivity.this).size() > 0 && mainItems.size() > 0) {
                        setFeedAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0, mainItems, appConfig));
                        mainRecyclerView.setAdapter(getFeedAdapter());
                    }
                } else {
                    progressIndicator.setVisibility(View.VISIBLE);
                }
                canRefresh = false;
            } catch (Exception ex) {
                Utils.logCrashToFile(9078, "Error onPreExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
            }
        }
    }

    /**
     * Loads one page of up to 10 bookmarks after bookmarkId, marks each one as bookmarked in the
     * local database and shows them through setBookmarkResults. progressView is looked up when the
     * task is constructed, so the task must be created after the layout is inflated.
     */
    public class BookmarkLoadTask extends AsyncTask<String, Void, String> {

        public String bookmarkResponse = "";
        public GifImageView progressView = (GifImageView) findViewById(R.id.thumbnailprogress);

        public BookmarkLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressView.setVisibility(View.VISIBLE);
                // Detaching the adapter blanks the list while bookmarks load.
                mainRecyclerView.setAdapter(null);
            } catch (Exception ex) {
                Utils.logException(ex, "onPreExecute", "ListActivity");
            }
        }

        /**
         * Returns the server text for a usable response. Otherwise the timed-out and offline cases
         * raise a system notification, and the method returns bookmarkResponse, which stays ""
         * when the request was never sent. A new ApiClient is made for this call instead of using
         * serverClient.
         */
        @Override
        public String doInBackground(String... params) {
            if (Utils.isSeamlessDataAllowed(CmsListActivity.this)) {
                try {
                    JSONObject root = new JSONObject();
                    root.put("type", "getMyBookmark");
                    JSONObject data = new JSONObject();
                    data.put("uid", DbManager.getInstance().getUserId(deviceId));
                    data.put("channel_id", channelId);
                    data.put("bookmark_count", 10);
                    data.put("bookmark_id", bookmarkId);
                    root.put("data", data);
                    String response = new ApiClient(CmsListActivity.this).sendRequest(root.toString(), "contentaction.aspx", 9066);
                    bookmarkResponse = response;
                    if (response != null
                            && !response.equalsIgnoreCase("timedout")
                            && !bookmarkResponse.equalsIgnoreCase("wrongsettings")
                            && !bookmarkResponse.equalsIgnoreCase("offline")) {

                        parseBookmarkListFor(CmsListActivity.this, toJsonObject(bookmarkResponse));

                        if (getBookmarkItems(CmsListActivity.this).size() > 0) {
                            for (int i = 0; i < getBookmarkItems(CmsListActivity.this).size(); i++) {
                                // saveBookmark is called with 1 for each cid. expectedSize becomes
                                // the count capped at 10, so 6 bookmarks give 6.
                                DbManager.getInstance().saveBookmark(((DataVO) getBookmarkItems(CmsListActivity.this).get(i)).getCid(), 1);
                            }
                            if (getBookmarkItems(CmsListActivity.this).size() < 10) {
                                setExpectedSize(CmsListActivity.this, getBookmarkItems(CmsListActivity.this).size());
                            } else {
                                setExpectedSize(CmsListActivity.this, 10);
                            }
                            bookmarkResponse.contains("\"resp\"");
                        }
                        return bookmarkResponse;
                    }
                    if (bookmarkResponse.equalsIgnoreCase("timedout")) {
                        String title = getResources().getString(R.string.systemmessage);
                        String message = getResources().getString(R.string.connection_timeout_exception);
                        NotificationHandler.routeNotification(CmsListActivity.this, title, message, 11, 0, false, "");
                    }
                } catch (Exception ex) {
                    Utils.logCrashToFile(9078, "Error GetBookmarkTask in ListActivity: contentaction.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
                }
            } else {
                String title = getResources().getString(R.string.systemmessage);
                String message = getResources().getString(R.string.no_connectivity);
                NotificationHandler.routeNotification(CmsListActivity.this, title, message, 11, 0, false, "");
            }
            return bookmarkResponse;
        }

        /**
         * With bookmarks, setBookmarkResults copies them into mainItems and attaches the adapter.
         * With none, a message says whether the list is empty or the device is offline. The footer
         * and spinner are hidden on both the normal and the error path.
         */
        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (getBookmarkItems(CmsListActivity.this).size() > 0) {
                    // bind=true reattaches the existing adapter, which wraps mainItems. One is
                    // built first only when none exists yet.
                    if (getFeedAdapter() == null) {
                        setFeedAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0, mainItems, appConfig));
                    }
                    setBookmarkResults(CmsListActivity.this, getBookmarkItems(CmsListActivity.this), true);
                    statusInfoText.setVisibility(View.GONE);
                } else if (Utils.isSeamlessDataAllowed(getApplicationContext())) {
                    showStatusMessage(getResources().getString(R.string.no_bookmarkedContents_available));
                } else {
                    showStatusMessage(getResources().getString(R.string.you_are_offline));
                }
                if (mainRecyclerView.getAdapter() != null) {
                    getFeedAdapter().notifyDataSetChanged();
                }
                bookmarkLoaded = true;
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Utils.logCrashToFile(9078, "Error PostExecute GetBookmarkTask in ListActivity: contentaction.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loads one page of the inbox after lastInboxId, rewrites the inbox cache and rebuilds
     * mainItems from the first inboxCount items. onPreExecute shows cached rows or a spinner.
     * onPostExecute lists the items and shows a status message only when nothing was cached or
     * received.
     */
    public class InboxLoadTask extends AsyncTask<String, Void, String> {

        public String inboxResponse;
        public String pageSize = "10";
        public GifImageView progressView = (GifImageView) findViewById(R.id.thumbnailprogress);

        public InboxLoadTask() {
        }

        @Override
        public String doInBackground(String... params) {
            try {
                String channel = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                pageSize = "10";
                String uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(getApplicationContext()));
                // Clears the search text, so an inbox reload drops any typed query from
                // searchText.
                searchText = "";
                JSONObject json = buildInboxJson(channel, lastInboxId, pageSize, uid);
                Utils.logMessage("d", "user json", json.toString());
                // Without permitted data use the request is not sent and "offline" is returned.
                if (!Utils.isSeamlessDataAllowed(CmsListActivity.this)) {
                    return "offline";
                }
                String response = serverClient.sendRequest(json.toString(), "ContentInbox.aspx", 276);
                inboxResponse = response;
                if (response != null && !response.equalsIgnoreCase("timedout")) {
                    // The cache is re-read before saveInboxResponse replaces it, so
                    // cachedInboxItems holds the pre-response rows that onPostExecute tests.
                    if (cachedInboxItems != null && cachedInboxItems.size() > 0) {
                        cachedInboxItems.clear();
                    }
                    cachedInboxItems = DbManager.getInstance().getInboxCacheList();
                    saveInboxResponse(inboxResponse);
                }
            } catch (JSONException ex) {
                Utils.logException(ex, "GetInboxContent-doInBack-JSONEx", "ListActivity");
            } catch (Exception ex) {
                Utils.logException(ex, "GetInboxContent-doInBack-Ex", "ListActivity");
            }
            return inboxResponse;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // With no cached rows the spinner shows. With cached rows and a filled list, the
                // current adapter is refreshed, or one is built and attached when none exists.
                if ((cachedInboxItems != null && cachedInboxItems.size() == 0) || cachedInboxItems.isEmpty()) {
                    try {
                        progressView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (cachedInboxItems != null && cachedInboxItems.size() > 0 && mainItems.size() > 0) {
                        if (getFeedAdapter() != null) {
                            getFeedAdapter().notifyDataSetChanged();
                        } else {
                            setFeedAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0, mainItems, appConfig));
                            mainRecyclerView.setAdapter(getFeedAdapter());
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.logException(ex, "GetInboxContent-PreExec", "ListActivity");
            }
        }

        /**
         * For a usable response, saveInboxResponse runs again on the UI thread. mainItems becomes
         * the first inboxCount parsed items, unique by inbox id (inboxCount 7 takes indices 0 to
         * 6), and a new adapter and menus are set. A status text is then picked from resp: 0 or 1
         * gives server unreachable, and 4 or no resp key gives no content.
         */
        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                String status = "";
                if (response != null && (!response.equalsIgnoreCase("timedout")) && (!response.equalsIgnoreCase("offline"))) {
                    saveInboxResponse(response);
                    mainItems.clear();
                    for (int i = 0; i < inboxCount; i++) {
                        if (!Utils.containsInboxId(mainItems, ((DataVO) inboxItems.get(i)).getInbox_id())) {
                            mainItems.add((DataVO) inboxItems.get(i));
                        }
                    }
                    if (mainItems.size() > 0) {
                        setFeedAdapter(new CmsListAdapter(CmsListActivity.this, CmsListActivity.this, 0, mainItems, appConfig));
                        if (getFeedAdapter() != null) {
                            getFeedAdapter().notifyDataSetChanged();
                            mainRecyclerView.setAdapter(getFeedAdapter());
                        } else {
                            mainRecyclerView.setAdapter(getFeedAdapter());
                        }
                        addMenuLayout();
                    }
                    DbManager.getInstance().clearPendingInboxNotifications();
                    if (getFeedAdapter() != null && newContentSection.getVisibility() != View.VISIBLE) {
                        getFeedAdapter().notifyDataSetChanged();
                    }
                    try {
                        JSONObject root = new JSONObject(response);
                        if (root.has("resp")) {
                            String resp = root.optString("resp");
                            if (resp.equals("0") || resp.equals("1")) {// connection error
                                status = getResources().getString(R.string.server_unreachable);
                            } else if (resp.equals("4")) {
                                status = getResources().getString(R.string.no_content);
                            }
                        } else {
                            status = getResources().getString(R.string.no_content);
                        }
                    } catch (Exception ex) {
                        Utils.logException(ex, "GetInboxContent-PostExec", "ListActivity");
                        status = "";
                    }
                } else if ("offline".equalsIgnoreCase(response)) {
                    status = getResources().getString(R.string.you_are_offline);
                } else if ("timedout".equalsIgnoreCase(response)) {
                    status = getResources().getString(R.string.connection_timeout_exception);
                }
                // The status is shown only when the spinner was up, meaning no cache at start, and
                // both the cache and the parsed list are empty. An empty status falls back to
                // server unreachable, so offline with nothing cached shows the offline text.
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                    if (cachedInboxItems.size() == 0 && inboxItems.size() == 0) {
                        if (status.equalsIgnoreCase("")) {
                            status = getResources().getString(R.string.server_unreachable);
                        }
                        contentStatsText.setText(status);
                        HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, 0);
                        heightAnimation.setInitialHeight(contentStatsText.getHeight());
                        contentStatsText.startAnimation(heightAnimation);
                    }
                }
            } catch (Exception ex) {
                Utils.logException(ex, "GetInboxContent-PostExec1", "ListActivity");
            }
            // Completion is flagged, the adapter refreshed and the swipe spinner stopped on every
            // path, including the error paths above.
            inboxLoaded = true;
            try {
                if (getFeedAdapter() != null) {
                    getFeedAdapter().notifyDataSetChanged();
                }
                swipeRefresh.setRefreshing(false);

            } catch (Exception ex) {
                Utils.logException(ex, "GetInboxContent-PostExec2", "ListActivity");
            }
        }
    }

    /**
     * Slides the top bar out when a drag moves the finger up and back in when it moves down, and
     * closes both side menus when the finger lifts. onTouch returns false, which leaves every
     * event to the RecyclerView, so scrolling itself is unchanged.
     */
    public class TouchScrollListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        public float lastRawY;
        public boolean isLayoutInvalid;
        /**
         * -1 means there is no earlier sample, so the first move after a lift only records a
         * position.
         */
        public float previousRawY = -1.0F;
        public Context context;
        public GestureDetector gestureDetector;
        public boolean gestureReady;

        public TouchScrollListener(Context context) {
            this(context, null);
        }

        /**
         * Builds its own GestureDetector with this listener when none is passed.
         */
        public TouchScrollListener(Context context, GestureDetector gestureDetector) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(context, this);
            }
            this.context = context;
            this.gestureDetector = gestureDetector;
            this.gestureReady = true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            return super.onFling(e1, e2, vX, vY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            Utils.logMessage("d", "on scroll", "gesture detector");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    previousRawY = -1.0F;
                    // Lifting the finger closes both side menus and forgets the last position.
                    categoriesMenuList.setVisibility(View.GONE);
                    filterMenuList.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        // Moves are handled only while an adapter is attached, and the bar logic
                        // below also requires isLayoutInvalid to be true.
                        if (mainRecyclerView.getAdapter() != null) {
                            mainRecyclerView.measure(
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                            if (mainRecyclerView.getHeight() < 0) {
                                isLayoutInvalid = true;
                            } else {
                                isLayoutInvalid = false;
                            }
                            lastRawY = event.getRawY();
                            if (previousRawY != -1.0F && isLayoutInvalid) {
                                // A 3 px dead zone ignores small movements. Previous 500 and
                                // current 490 hides the bar, since 500 > 493; previous 490 and
                                // current 500 shows it, since 493 < 500.
                                if (previousRawY > lastRawY + 3.0F) {
                                    // scroll up
                                    if (getTopBar(CmsListActivity.this).getVisibility() != View.GONE) {
                                        getTopBar(CmsListActivity.this).setVisibility(View.GONE);
                                        getTopBar(CmsListActivity.this).setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
                                        // An open search box loses the keyboard when the bar
                                        // slides away.
                                        if (searchLayout.getVisibility() == View.VISIBLE) {
                                            hideKeyboard();
                                        }
                                    }
                                } else if (previousRawY + 3.0F < lastRawY
                                        && getTopBar(CmsListActivity.this).getVisibility() != View.VISIBLE) {
                                    // scroll down
                                    getTopBar(CmsListActivity.this).setVisibility(View.VISIBLE);
                                    getTopBar(CmsListActivity.this).setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_top_to_bottom));
                                }
                            }
                        }
                        // The current position becomes the previous one on success and on error
                        // alike.
                        previousRawY = lastRawY;
                    } catch (Exception e) {
                        previousRawY = lastRawY;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Sends a getWebDiscover request for this user and channel. doInBackground returns a usable
     * response, null for a non-timeout failure status, or "timedout" after posting a timeout
     * notification. With data use not allowed it posts a no-connectivity notification.
     * onPostExecute does not update the UI with the result.
     */
    public class WebDiscoverTask extends AsyncTask<Void, Void, String> {

        public Context context;
        public ApiClient serverClient;

        public WebDiscoverTask(Context context) {
            this.context = context;
            serverClient = new ApiClient(CmsListActivity.this);
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Void... params) {
            String response = null;
            if (Utils.isSeamlessDataAllowed(context)) {
                try {
                    JSONObject root = new JSONObject();
                    root.put("type", "getWebDiscover");
                    JSONObject data = new JSONObject();
                    data.put("uid", DbManager.getInstance().getUserId(deviceId));
                    data.put("channel_id", channelId);
                    root.put("data", data);
                    response = new ApiClient(context).sendRequest(root.toString(), "UserAccount.aspx", 9066);
                    if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline")) {
                        return response;
                    }
                    if (!response.equalsIgnoreCase("timedout")) {
                        return null;
                    }
                    String title = getResources().getString(R.string.systemmessage);
                    String message = getResources().getString(R.string.connection_timeout_exception);
                    NotificationHandler.routeNotification(CmsListActivity.this, title, message, 11, 0, false, "");
                } catch (Exception ex) {
                    Utils.logCrashToFile(9078, "Error GetWebDiscoverTask in ListActivity: UserAccount.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
                }
            } else {
                String title = getResources().getString(R.string.systemmessage);
                String message = getResources().getString(R.string.no_connectivity);
                NotificationHandler.routeNotification(context, title, message, 11, 0, false, "");
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            if (response != null) {
                response.equalsIgnoreCase("activitydestroyed");
            }
        }
    }

    /**
     * Lists the filter codes from fillMenuTypes, labelling each with a localised name and showing
     * the active session filter in red. A row is inflated anew on every getView call. Tapping a
     * row sets the session filter, clears filterResultItems, starts FilteredContentTask and slides
     * the menu closed.
     */
    public class FilterMenuAdapter extends BaseAdapter {

        public LayoutInflater inflater = LayoutInflater.from(CmsListActivity.this);
        public ArrayList<String> menuKeys;

        public FilterMenuAdapter() {
            menuKeys = new ArrayList<>();
            fillFilterKeysFor(CmsListActivity.this, menuKeys);
        }

        @Override
        public int getCount() {
            return menuKeys.size();
        }

        @Override
        public Object getItem(int position) {
            return menuKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String key = (String) getItem(position);
            convertView = inflater.inflate(R.layout.sliding_menu_item, null);
            TextView description = (TextView) convertView.findViewById(R.id.menu_description);
            ImageView icon = (ImageView) convertView.findViewById(R.id.menu_icon);

            // The icon's width and height both come from the session's count value, in pixels.
            icon.getLayoutParams().width = SessionState.getInstance().getCount();
            icon.getLayoutParams().height = SessionState.getInstance().getCount();
            description.setTypeface(typefaceLight);

            if (key.equalsIgnoreCase("v")) {
                description.setText(getResources().getString(R.string.video));
            } else if (key.equalsIgnoreCase("audio")) {
                description.setText(getResources().getString(R.string.audio));
            } else if (key.equalsIgnoreCase("p")) {
                description.setText(getResources().getString(R.string.presentation));
            } else if (key.equalsIgnoreCase("pdf")) {
                description.setText(getResources().getString(R.string.pdf));
            } else if (key.equalsIgnoreCase("q")) {
                description.setText(getResources().getString(R.string.quiz));
            } else if (key.equalsIgnoreCase("s")) {
                description.setText(getResources().getString(R.string.survey));
            } else if (key.equalsIgnoreCase("embed")) {
                description.setText(getResources().getString(R.string.embed));
            } else if (key.equalsIgnoreCase("n")) {
                description.setText(getResources().getString(R.string.article));
            } else if (key.equalsIgnoreCase("article")) {
                description.setText(getResources().getString(R.string.url));
            } else if (key.equalsIgnoreCase("ig")) {
                description.setText(getResources().getString(R.string.image_gallery));
            } else if (key.equalsIgnoreCase("text")) {
                description.setText(getResources().getString(R.string.message));
            } else if (key.equalsIgnoreCase("bookmarked")) {
                description.setText(getResources().getString(R.string.bookmarked));
            } else if (key.equalsIgnoreCase("seen")) {
                description.setText(getResources().getString(R.string.seen));
            } else if (key.equalsIgnoreCase("unseen")) {
                description.setText(getResources().getString(R.string.unseen));
            } else if (key.equalsIgnoreCase("synchronised")) {
                description.setText(getResources().getString(R.string.synchronizedd));
            } else if (key.equalsIgnoreCase("form")) {
                description.setText(getResources().getString(R.string.enquiry_form));
            }

            if (key.equalsIgnoreCase(SessionState.getInstance().getFilterType())) {
                description.setTextColor(Color.RED);
            } else {
                description.setTextColor(Color.BLACK);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v.findViewById(R.id.menu_description);
                    tv.setTextColor(Color.RED);
                    // notifyDataSetChanged only schedules a redraw, which happens after
                    // setFilterType below, so the chosen row is redrawn red and the previous one
                    // black.
                    notifyDataSetChanged();

                    SessionState.getInstance().setFilterType(key);
                    filterResultItems.clear();
                    new FilteredContentTask(CmsListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    filterMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
                    filterMenuList.setVisibility(View.GONE);
                }
            });
            return convertView;
        }
    }

    /**
     * Lists the session's categories by name, and a tap sets searchLoading. In a locked session
     * only the knowledge base entry reacts: it unlocks, loads offline content and opens
     * HomePackageActivity. Otherwise a category other than the one in the title clears the current
     * lists and starts ListActivity for it. The menu slides closed after every tap.
     */
    public class CategoryMenuAdapter extends BaseAdapter {

        public LayoutInflater inflater = LayoutInflater.from(CmsListActivity.this);
        public ArrayList<CategoryVO> categories = new ArrayList<>();

        public CategoryMenuAdapter(ArrayList categoryarray) {
            // Keeps the passed list itself, which addMenuLayout takes from the session meta's
            // category array.
            categories = categoryarray;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final CategoryVO category = (CategoryVO) getItem(position);
            convertView = inflater.inflate(R.layout.sliding_menu_item, null);
            TextView description = (TextView) convertView.findViewById(R.id.menu_description);
            ImageThumbLayout icon = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);

            icon.getLayoutParams().width = SessionState.getInstance().getCount();
            icon.getLayoutParams().height = SessionState.getInstance().getCount();
            description.setTypeface(typefaceLight);
            description.setText(category.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSearchLoading(CmsListActivity.this, true);
                    if (SessionState.getInstance().isLocked()) {
                        if (category.getName().equals(getResources().getString(R.string.knowledge_base))) {
                            SessionState.getInstance().setIsLocked(false);
                            SessionState.getInstance().setContent(serverClient.getOfflineContent(CmsListActivity.this));
                            SessionState.getInstance().setErrorText("");
                            SessionState.getInstance().setPendingAccess(DbManager.getInstance().getPendingAccess());
                            Intent intent = new Intent(CmsListActivity.this, HomePackageActivity.class);
                            Utils.startIntentActivity(CmsListActivity.this, intent, true);
                        }
                    } else if (!category.getName().equalsIgnoreCase(getCategoryNameText(CmsListActivity.this).getText().toString())) {
                        // The name check above is case-insensitive against the title text, so
                        // tapping the current category only closes the menu.
                        getCachedCategoryItems(CmsListActivity.this).clear();
                        SessionState.getInstance().getContent().getMap().clear();
                        mainItems.clear();
                        mainRecyclerView.setAdapter(null);
                        SessionState.getInstance().setErrorText(category.getName());
                        Intent intent = new Intent(CmsListActivity.this, ListActivity.class);
                        intent.putExtra("categoryname", Utils.getJsonStringFromUTF8(category.getName()));
                        intent.putExtra("categoryid", category.getCategoryId());
                        intent.putExtra("topbarCategoryChange", true);
                        intent.putExtra("categorydesc", Utils.getJsonStringFromUTF8(category.getDescription()));
                        // A category flagged new is marked seen and written back at its own index
                        // in the stored metadata, which is then saved. If it is not found there,
                        // the metadata is left unchanged.
                        if (category.isNewCategory() || category.isNewCatContent()) {
                            category.setNewCategory(false);
                            category.setNewCatContent(false);
                            category.setSeen(true);
                            ArrayList oldList = DbManager.getInstance().getMetaData().getCategoryarray();
                            int position = Utils.indexOfCategory(oldList, category);
                            if (position != -1) {
                                oldList.remove(position);
                                oldList.add(position, category);
                                SessionState.getInstance().getMeta().setCategoryarray(oldList);
                                DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());
                            }
                        }
                        // Reports the access for this category id, then starts the list screen.
                        Utils.sendCategoryAccessed(CmsListActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, category.getCategoryId(), "0");
                        Utils.startIntentActivity(CmsListActivity.this, intent, false);
                    }
                    categoriesMenuList.setAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.slide_bottom_to_top));
                    categoriesMenuList.setVisibility(View.GONE);
                }
            });
            return convertView;
        }
    }

    /**
     * Runs the search box query against the server: the category endpoint in category mode, the
     * inbox endpoint in inbox mode. Each returned item is parsed into the session content map and
     * added to searchResults unless its cid is already there, and onPostExecute then shows those
     * results or a status message. onPreExecute stores the query in searchText, hides the
     * new-content pill and shows the spinner.
     */
    public class SearchTask extends AsyncTask<String, Void, String> {

        public String searchResponse;
        public int searchTotalCount = -1;
        public String searchQuery;
        public GifImageView progressView;

        public SearchTask(String query) {
            searchQuery = query;
            progressView = (GifImageView) findViewById(R.id.thumbnailprogress);
        }

        @Override
        public String doInBackground(String... params) {
            deviceId = SessionState.getInstance().getDeviceId(CmsListActivity.this);
            userId = DbManager.getInstance().getUserId(deviceId);
            try {
                // Category mode asks for the first 10 items of currentCategoryId matching the
                // query and the current filter type.
                if (!SessionState.getInstance().isLoaded()) {
                    JSONObject root = new JSONObject();
                    JSONObject data = new JSONObject();
                    root.put("type", "shortContentJson");
                    data.put("cat_id", currentCategoryId);
                    data.put("uid", DbManager.getInstance().getUserId(deviceId));
                    data.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext()));
                    data.put("start_index", "0");
                    data.put("expected_size", "10");
                    data.put("filter_type", SessionState.getInstance().getFilterType());
                    data.put("search_text", searchQuery);
                    root.put("data", data);
                    String query = root.toString();
                    if (Utils.isSeamlessDataAllowed(CmsListActivity.this)) {
                        String response = serverClient.sendRequest(query, "GetCategoryContent.aspx", 276);
                        searchResponse = response;
                        if (response != null && !response.equals("offline") && !searchResponse.equals("timedout")) {
                            JSONObject rootJSON = new JSONObject(searchResponse);
                            try {
                                searchTotalCount = Integer.parseInt(rootJSON.optString("total_result_count"));
                            } catch (NumberFormatException ex) {
                            }
                            try {
                                if (rootJSON.has("module_content")) {
                                    JSONArray moduleArray = rootJSON.optJSONArray("module_content");
                                    if (moduleArray != null) {
                                        if (moduleArray.length() <= 0) {
                                            // Pass no content resp as "4"
                                            getResources().getString(R.string.no_content);
                                            searchResponse = "{\"resp\":\"4\"}";
                                            totalResultCount = -1;
                                        } else {
                                            for (int i = 0; i < moduleArray.length(); i++) {
                                                JSONObject currentObj = (JSONObject) moduleArray.get(i);
                                                String id = currentObj.optString("cid");
                                                DataVO vo = serverClient.parseContent(SessionState.getInstance().getContent().getMap(),
                                                        currentObj, id, false, true, false, "", "");
                                                if (!Utils.containsCid(searchResults, vo.getCid())) {
                                                    searchResults.add(vo);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }

                            // visibleLimit becomes the result count capped at 10, so 4 results
                            // give 4.
                            if (searchResults.size() < 10) {
                                visibleLimit = searchResults.size();
                                Utils.logMessage("d", "limit to show=", "" + visibleLimit);
                            } else {
                                visibleLimit = 10;
                            }
                        }
                    } else {
                        searchResponse = "offline";
                    }
                    return searchResponse;
                }
                // Inbox mode searches from inbox id "0" with up to 15 items, reading each entry's
                // item from its content_json.
                JSONObject object = new JSONObject();
                String channel = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                object.put("inbox_id", "0");
                object.put("uid", DbManager.getInstance().getUserId(deviceId));
                object.put("channel_id", channel);
                object.put("inbox_count", "15");
                object.put("filter_type", SessionState.getInstance().getFilterType());
                object.put("search_text", searchQuery);
                String postData = object.toString();
                if (Utils.isSeamlessDataAllowed(CmsListActivity.this)) {
                    String response = serverClient.sendRequest(postData, "ContentInbox.aspx", 276);
                    searchResponse = response;
                    if (response != null && !response.equals("offline") && !searchResponse.equals("timedout")) {
                        JSONObject root = new JSONObject(searchResponse);
                        try {
                            if (root.has("moduleInbox")) {
                                JSONArray moduleArray = root.optJSONArray("moduleInbox");
                                if (moduleArray != null) {
                                    if (moduleArray.length() <= 0) {
                                        // Pass no content resp as "4"
                                        getResources().getString(R.string.no_content);
                                        searchResponse = "{\"resp\":\"4\"}";
                                        totalResultCount = -1;
                                    } else {
                                        for (int i = 0; i < moduleArray.length(); i++) {
                                            JSONObject contentJson = ((JSONObject) moduleArray.get(i)).optJSONObject("content_json");
                                            String id = contentJson.optString("cid");
                                            DataVO vo = serverClient.parseContent(SessionState.getInstance().getContent().getMap(), contentJson, id, false, true, false, "", "");
                                            if (!Utils.containsCid(searchResults, vo.getCid())) {
                                                searchResults.add(vo);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }

                        if (searchResults.size() < 10) {
                            visibleLimit = searchResults.size();
                            Utils.logMessage("d", "limit to show=", "" + visibleLimit);
                        } else {
                            visibleLimit = 10;
                        }
                        return searchResponse;
                    }
                } else {
                    searchResponse = "offline";
                }
                return searchResponse;
            } catch (Exception ex) {
                // Any error is written to the crash file and gives null, which onPostExecute
                // reports with its null message.
                Utils.logCrashToFile(9078, "Error SearchCategoryContentAsync in ListActivity: Community.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
                return null;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                if (newContentSection.getVisibility() == View.VISIBLE) {
                    newContentSection.setVisibility(View.GONE);
                    newContentSection.startAnimation(AnimationUtils.loadAnimation(CmsListActivity.this, R.anim.zoom_out));
                }
                searchText = searchQuery;
                progressView.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
        }

        /**
         * Both branches do the same work and differ only in the message for a null result: no
         * content in category mode, no search results in inbox mode. A resp of 0 or 1 means the
         * server was unreachable, and any other resp means no results. Without resp, the collected
         * results replace the list.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!(SessionState.getInstance().isLoaded())) {
                try {
                    if (result == null) {
                        contentStatsText.setText(getResources().getString(R.string.no_content));
                    } else {
                        JSONObject root = null;
                        if (result.equals("offline")) {
                            contentStatsText.setText(getResources().getString(R.string.you_are_offline));
                        } else if (result.equals("timedout")) {
                            contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
                        } else {

                            try {
                                root = new JSONObject(result);
                            } catch (Exception ex) {
                                root = null;
                            }

                            if (root.has("resp")) {
                                if (root.optString("resp").equals("0") || root.optString("resp").equals("1")) {
                                    contentStatsText.setText(getResources().getString(R.string.server_unreachable));
                                } else {
                                    contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));
                                    // Even with no results the list is rebuilt from searchResults,
                                    // which dispatchKeyEvent emptied, so the old items disappear.
                                    setSearchResults(searchResults, false);
                                }

                            } else {
                                if (searchResults.size() > 0) {
                                    if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                                        progressView.setVisibility(View.GONE);
                                    }
                                    if (contentStatsText.getVisibility() == View.VISIBLE && contentStatsText.getText().equals(getResources().getString(R.string.no_searchContent_available))) {
                                        contentStatsText.setVisibility(View.GONE);
                                    }
                                    setSearchResults(searchResults, false);
                                }
                                Utils.logMessage("d", "size of mainVo list", "=" + mainItems.size());
                                listLoaded = true;
                            }
                        }
                        // Offline, timeout or any resp ends the search's filter: the status bar is
                        // shown, the session filter type cleared, the filter banner hidden and the
                        // spinner stopped.
                        if (result.equals("offline") || result.equals("timedout") || (root != null && root.has("resp"))) {
                            HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, 0);
                            SessionState.getInstance().setFilterType("");
                            heightAnimation.setInitialHeight(contentStatsText.getHeight());
                            contentStatsText.startAnimation(heightAnimation);
                            filterText.setVisibility(View.GONE);
                            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                                progressView.setVisibility(View.GONE);
                            }
                        }

                        // A successful page that fits, e.g. 4 results with visibleLimit 4, shrinks
                        // a visible status bar.
                        if (searchResults.size() <= visibleLimit && contentStatsText.getVisibility() == View.VISIBLE
                                && !result.equals("offline") && !result.equals("timedout") && root != null && !root.has("resp")) {
                            HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, 1);
                            heightAnimation.setInitialHeight(contentStatsText.getHeight());
                            contentStatsText.startAnimation(heightAnimation);
                        }
                    }
                } catch (Exception ex) {
                    Utils.logCrashToFile(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
                }
            } else {
                try {
                    if (result == null) {
                        contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));
                    } else {
                        JSONObject root = null;
                        if (result.equals("offline")) {
                            contentStatsText.setText(getResources().getString(R.string.you_are_offline));
                        } else if (result.equals("timedout")) {
                            contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
                        } else {

                            try {
                                root = new JSONObject(result);
                            } catch (Exception ex) {
                                root = null;
                            }

                            if (root.has("resp")) {
                                if (root.optString("resp").equals("0") || root.optString("resp").equals("1")) {
                                    contentStatsText.setText(getResources().getString(R.string.server_unreachable));
                                } else {
                                    contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));
                                    setSearchResults(searchResults, false);
                                }
                            } else {
                                if (searchResults.size() > 0) {
                                    if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                                        progressView.setVisibility(View.GONE);
                                    }
                                    if (contentStatsText.getVisibility() == View.VISIBLE && contentStatsText.getText().equals(getResources().getString(R.string.no_searchContent_available))) {
                                        contentStatsText.setVisibility(View.GONE);
                                    }
                                    setSearchResults(searchResults, false);
                                }
                                Utils.logMessage("d", "size of mainVo list", "=" + mainItems.size());
                                listLoaded = true;
                            }
                        }
                        if (result.equals("offline") || result.equals("timedout") || (root != null && root.has("resp"))) {
                            HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, 0);
                            SessionState.getInstance().setFilterType("");
                            heightAnimation.setInitialHeight(contentStatsText.getHeight());
                            contentStatsText.startAnimation(heightAnimation);
                            filterText.setVisibility(View.GONE);
                            if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                                progressView.setVisibility(View.GONE);
                            }
                        }

                        if (searchResults.size() <= visibleLimit && contentStatsText.getVisibility() == View.VISIBLE
                                && !result.equals("offline") && !result.equals("timedout") && root != null && !root.has("resp")) {
                            HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, 1);
                            heightAnimation.setInitialHeight(contentStatsText.getHeight());
                            contentStatsText.startAnimation(heightAnimation);
                        }
                    }
                } catch (Exception ex) {
                    Utils.logCrashToFile(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + ex.toString(), SessionState.getInstance().getDeviceId(CmsListActivity.this), CmsListActivity.this, ex);
                }
            }
        }
    }
}
