/*
 * Shows a feed of DataVO items in one of three modes: a category feed, the inbox (when
 * SessionState reports loaded), or the user's bookmarks. At start mainList is filled from the
 * DbManager cache so rows appear at once. AsyncTasks then fetch from the server, merge the results
 * into mainList and the cache, and rebuild or refresh the FeedListAdapter. Reaching the end of the
 * list starts a load-more task, guarded by the static loadMore*Allowed flags. Search and filter
 * swap mainList's contents through setSearchAdapter, with snapshotList kept for restoring. A local
 * broadcast receiver applies count, delete and bookmark updates to the adapter, while
 * SessionState's content map is a shared buffer that tasks fill and the UI thread reads.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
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
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.FeedListAdapter;
import app.async.FilteredContentTask2;
import app.async.GetInboxContentTask;
import app.core.AppUiHelper;
import app.core.NotificationHandler;
import app.core.SessionState;
import app.db.DatabaseHelper;
import app.db.DbManager;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;
import app.widgets.HeightAnimation;
import app.widgets.MessageDialog;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.drona5.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ListActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * Cleared by CategoryLoadTask.onPreExecute and set again at the end of its onPostExecute. The
	 * scroll listener starts a LoadMoreCategoryTask only while it is true, so category paging
	 * waits for a full category load to finish. Being static, the value is shared by every
	 * ListActivity instance.
	 */
	public static boolean allowAutoLoad = true;

	/**
	 * The fonts are loaded from the Montserrat asset files in onCreate before setupContentView
	 * runs, because initViews and the inner adapters apply them to views. They are static, so each
	 * new instance reloads and replaces them.
	 */
	public static Typeface regularTypeface;
	public static Typeface boldTypeface;
	public static Typeface lightTypeface;
	public static Typeface extraLightTypeface;
	public static Typeface semiBoldTypeface;
	public static Typeface lightTypeface2;
	public static Typeface mediumTypeface;

	/**
	 * Static, so it keeps the last category across instances. handleLaunchIntent sets it from the
	 * "categoryname" extra, and it is passed as the first CategoryLoadTask parameter;
	 * doInBackground reads the search text from the second one.
	 */
	public static String categoryName = "";
	/**
	 * Static key for the current category. It selects the cached rows in DbManager, is sent as
	 * cat_id in every category request, and is handed to fillDataList.
	 */
	public static String categoryId = "";
	/**
	 * Paging cursor for inbox requests, sent as inbox_id; "0" asks for the first page. onCreate,
	 * onNewIntent and onResume reset it to "0", and LoadMoreInboxTask replaces it with the inbox
	 * id of the last row in mainList before asking for the next page.
	 */
	public static String inboxStartId = "0";
	public static int savedIndex;
	/**
	 * Read by onBackPressed. When false, the notification menu slides out with an animation; when
	 * true, it is just hidden.
	 */
	public static boolean knowledgeFeedShown;
	/**
	 * The three paging flags work the same way. The scroll listener sets them true whenever the
	 * last row is out of view. A load-more task clears its flag in onPreExecute, and its
	 * onPostExecute leaves it false when the server answered with a "resp" object and true
	 * otherwise.
	 */
	public static boolean loadMoreInboxAllowed;
	public static boolean loadMoreCategoryAllowed;
	public static boolean loadMoreBookmarksAllowed;
	/**
	 * Static switch for the bookmark list mode; it changes scroll paging, title text and back
	 * handling. exitListScreen clears it before finishing so that the next instance does not start
	 * in bookmark mode.
	 */
	public static boolean isBookmarkedMode;

	/**
	 * User id sent as uid. onCreate takes it from SessionState's page title and falls back to the
	 * database entry for this device; the category and search tasks reload it from DbManager on
	 * each run.
	 */
	public String uid;
	public String deviceId;
	public String channelId;
	/**
	 * Total count reported by the server as total_result_count; -1 means unknown.
	 * CategoryLoadTask's constructor resets it, and that task's onPostExecute removes the footer
	 * when the count is known and no larger than displayCount.
	 */
	public int totalResultCount = -1;
	/**
	 * Written by mergeFetchedItems for CategoryLoadTask.onPostExecute. A positive value is the gap
	 * between the newest fetched cid and the newest cached cid, and those new items go on top. -1
	 * means the same size, so rows are replaced in place; -2 means the list is cleared and
	 * rebuilt. Pull-to-refresh sets it to 0 before loading.
	 */
	public int resultOffset;
	/**
	 * Progress footer of mainListView, inflated once in initViews. The load-more tasks remove and
	 * re-add it so it sits after the last row, and remove it when no more pages are expected.
	 */
	public View footerView = null;

	/**
	 * Count of rows placed on top by the last CategoryLoadTask. It drives the "new content" banner
	 * text and the scroll correction that keeps the previously visible row on screen.
	 */
	public int newItemCount = 0;

	/**
	 * Paging cursor for bookmark requests, sent as bookmark_id. parseBookmarkList sets it to the
	 * bookmark_id of the last entry in each response; onCreate and the bookmark branch of
	 * onNewIntent reset it to "0".
	 */
	public String bookmarkId = "0";

	public AppVO appVo;

	// Data sets
	public LinkedList bookmarkList;

	// User Interface

	public TextView categoryNameText, newContentText;
	public FeedListAdapter feedAdapter;

	public MessageDialog confirmDialog;

	public String searchText = "";

	public ListView mainListView, categoryMenu, notificationMenu, filterMenu;
	public EditText searchInput;

	/**
	 * Backing list of RecommendedAuthorAdapter in the reshared-author dialog.
	 */
	public ArrayList recommendedList;

	public int listWidth;
	public int screenWidth;

	/**
	 * Cleared by parseBookmarkList. LoadMoreInboxTask and LoadMoreCategoryTask hide the web
	 * clipper section while it is false, and show it when it is true and SessionState marks the
	 * section visible.
	 */
	public boolean webClipperRequired;

	// TextView
	public TextView filterText;
	public TextView contentStatsText;
	public TextView webClipperText;
	public TextView inboxDescription;
	public TextView deleteDescription;
	public TextView commentDescription;
	public TextView recommendDescription;
	public TextView gotItText;
	public TextView notificationBadge;

	// ImageView
	public ImageView filterIcon;
	public ImageView backIcon;
	public ImageView webClipperIcon;
	public ImageView gotoTopButton;
	public ImageView thumbnailProgress;

	// RelativeLayout
	public RelativeLayout webClipperSection;
	public RelativeLayout installAppViaSection;
	public RelativeLayout notificationSection;
	public RelativeLayout closeWebClipperSection;
	public RelativeLayout backSection;

	public RelativeLayout filterSection;

	public RelativeLayout categoriesContainer;

	public RelativeLayout filterContainer;

	public RelativeLayout notificationContainer;

	public RelativeLayout topBarSection;

	public RelativeLayout categoryNameSection;

	public RelativeLayout closeSearchSection;

	public RelativeLayout newContentSection;

	public RelativeLayout overlayTrainingScreen;
	public RelativeLayout inboxSection;
	public RelativeLayout gotItButton;
	public RelativeLayout commentExplainSection;
	public RelativeLayout recommendExplainSection;
	public RelativeLayout searchLayout;
	public RelativeLayout newNotificationSection;
	public RelativeLayout topBar;

	public ImageThumbLayout topBarLogo;

	/**
	 * Number of bookmarkList entries that LoadMoreBookmarksTask appends to mainList: the page size
	 * capped at 10, so a page of 6 gives 6.
	 */
	public int bookmarkDisplayCount = 10;

	public ListTouchListener listTouchListener;

	public TextView statusInfoText;
	public GifImageView footerProgress;
	/**
	 * One-shot timer and its task that hide the go-to-top button 3 seconds after it was shown.
	 * Both are created together in startGotoTopTimer and cancelled together in cancelGotoTopTimer.
	 */
	public Timer hideTimer;
	public TimerTask hideTask;
	/**
	 * Last firstVisibleItem seen by the scroll listener. The go-to-top and new-content handlers
	 * use it to choose how close to the top to jump before smooth scrolling.
	 */
	public int scrollPosition = 0;

	public Timer idleTimer;
	public TextView noMoreContentText;

	/**
	 * Height taken from the top bar section's layout params in initViews. It is reused as the top
	 * bar height, as the width of the square header buttons, and as the unit for the banner's top
	 * margin.
	 */
	public int topBarHeight;

	public SwipeRefreshLayout swipeContainer;
	public InputMethodManager inputMethodManager;
	public ActionReceiver actionReceiver;
	/**
	 * Total row count recorded when paging was last triggered at the end of the list. The
	 * go-to-top logic in onScroll runs only while the current total differs from it.
	 */
	public int totalItemCount = 10;
	/**
	 * Previous first visible row, compared with the new one to tell scrolling up from scrolling
	 * down.
	 */
	public int firstVisibleIndex = 0;
	/**
	 * mainList is the list the FeedListAdapter shows, and every task writes into it. snapshotList
	 * holds the same DataVO references taken in setupMenuLayouts and is put back when a search
	 * closes. searchResults collects search hits without repeated cids, and filterList is cleared
	 * before a filter run.
	 */
	public LinkedList<DataVO> mainList, snapshotList, searchResults, filterList;

	/**
	 * False while a hide timer is pending. onScroll sets it true again once the button has gone,
	 * so a new timer starts only after the previous one finished.
	 */
	public boolean gotoTopTimerAllowed = true;

	public LinkedList cachedCategoryList;
	/**
	 * Page size and start index sent as strings in category and search requests; a first page asks
	 * for 10 rows from index 0.
	 */
	public String defaultCount = "10", defaultStart = "0";
	/**
	 * Number of inboxList entries copied into mainList after an inbox response: the list size
	 * capped at 10.
	 */
	public int inboxLoadCount = 10;
	public CategoryLoadTask categoryLoadTask;
	public WebDiscoverTask webDiscoverTask;
	public ArrayList extraList;
	public ApiClient apiClient;
	public LinkedList cachedInboxList;
	public boolean pendingFlag = false;
	/**
	 * Parse target of parseInboxList. It is not cleared there; LoadMoreInboxTask.onPreExecute
	 * clears it before each page.
	 */
	public LinkedList<DataVO> inboxList;
	public LoadMoreInboxTask loadMoreInboxTask;
	public boolean searchSubmitted;
	/**
	 * Number of rows taken from freshly parsed content: its size capped at 10, so 4 parsed items
	 * give 4 and 25 give 10. mergeFetchedItems, the search task and LoadMoreCategoryTask rewrite
	 * it, and CategoryLoadTask's onPostExecute compares it with totalResultCount to decide whether
	 * the footer stays.
	 */
	public int displayCount = 10;
	/**
	 * Set true by a category menu tap and reset by initViews. CategoryLoadTask shows the thumbnail
	 * spinner on start when it is true.
	 */
	public boolean showLoader;
	public BookmarkLoadTask bookmarkLoadTask;
	public SharedPreferences pauseResumeInfoPrefs;

	/**
	 * Created on the main thread with the activity, so runnables posted to it run there;
	 * ActionReceiver posts adapter refreshes through it. handleMessage is empty, so the handler is
	 * used only for post.
	 */
	public Handler uiRefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Copies references, not DataVO objects, so a change to an item made through mainList shows in
	 * the snapshot too. setupMenuLayouts calls this after every full load, which makes the
	 * snapshot the last unsearched feed.
	 */
	private void copyMainListToSnapshot() {
		snapshotList.clear();
		for (int i = 0; i < mainList.size(); i++) {
			DataVO temp = (DataVO) mainList.get(i);
			snapshotList.add(temp);
		}
	}

	/**
	 * Collapses the stats bar, hides the keyboard and search bar, clears the query, restores
	 * snapshotList into mainList with a fresh adapter, and closes the filter menu. It ends by
	 * setting the listing search icon; the onClick caller then sets the themed icon.
	 */
	private void closeSearch() {
		try {
			if (contentStatsText.getVisibility() == View.VISIBLE) {
				// Mode 1 is used on a bar that is visible; the code uses mode 0 where it reveals a
				// hidden bar.
				HeightAnimation anim = new HeightAnimation(contentStatsText, 1000, 1);
				anim.setInitialHeight(contentStatsText.getHeight());
				contentStatsText.startAnimation(anim);
			}

			hideSoftKeyboard();
			searchInput.setText("");
			searchText = "";
			searchLayout.setVisibility(View.GONE);
			notificationSection.setEnabled(true);
			categoryNameSection.setVisibility(View.VISIBLE);
			if (searchSubmitted) {
				searchSubmitted = false;
				if (contentStatsText.getVisibility() == View.VISIBLE) {

					// Drops a "no content" notice left by the search, since the restored feed
					// replaces the empty result.
					if (contentStatsText.getText().equals(getResources().getString(R.string.no_content))) {
						contentStatsText.setVisibility(View.GONE);
					}

				}
				if (SessionState.getInstance().getFilterType().equals("")) {
					setSearchAdapter(snapshotList, false);
				}

			}
			// This restore runs whether or not a search was submitted or a filter is set, so
			// closing the bar brings back the snapshot in every case.
			setSearchAdapter(snapshotList, false);
			if (filterMenu.getVisibility() == View.VISIBLE) {
				filterMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				filterMenu.setVisibility(View.GONE);

			} else {
				filterMenu.setVisibility(View.GONE);
			}
			filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
			filterSection.setBackgroundResource(R.drawable.button_pressed);
		} catch (Exception ex) {
			Utils.logException(ex, "fnCloseSearch", "ListActivity");
		}
	}

	private void startGotoTopTimer() {
		try {
			// Cancelling first keeps only one hide pending. Clearing the flag stops onScroll from
			// starting another timer until the button has been hidden.
			cancelGotoTopTimer();
			gotoTopTimerAllowed = false;
			hideTimer = new Timer();

			// A TimerTask runs on the Timer's own thread, so the view change is posted to the UI
			// thread.
			hideTask = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Hides the button only if it is still visible; a tap on it or a
							// scroll to the top may have hidden it already.
							if (gotoTopButton.getVisibility() == View.VISIBLE) {
								gotoTopButton.setVisibility(View.GONE);
								Animation fadeOut = AnimationUtils.loadAnimation(ListActivity.this, R.anim.fade_in_stop);
								gotoTopButton.setAnimation(fadeOut);

							}
						}
					});
				}
			};
			// The hide fires 3000 ms after the upward scroll that showed the button.
			hideTimer.schedule(hideTask, 3000L);
		} catch (Exception ex) {
			Utils.logException(ex, "fnStartTimer", "ListActivity");
		}
	}

	private void cancelGotoTopTimer() {
		// hideTask is assigned right after hideTimer in startGotoTopTimer, so a non-null timer
		// implies a task.
		if (hideTimer != null) {
			hideTask.cancel();
			hideTimer.cancel();
		}
	}

	/**
	 * Rebuilds bookmarkList from a getMyBookmark response. Each "user_bookmark" entry's
	 * "content_json" is parsed by apiClient.parseContent into the list, and bookmarkId ends as the
	 * last entry's bookmark_id, which the next page request uses as its cursor. A null response
	 * leaves the list as it was. The same list object is returned on every path, partly filled if
	 * parsing throws.
	 */
	private List parseBookmarkList(JSONObject bookmarkResponse) {
		try {

			if (bookmarkResponse != null) {
				JSONArray bookmarkArray = bookmarkResponse.optJSONArray("user_bookmark");

				webClipperRequired = false;
				// The list is cleared only for a non-null response, so each page replaces
				// bookmarkList rather than extending it. The bookmark tasks copy from it into
				// mainList.
				bookmarkList.clear();
				if (bookmarkArray != null) {
					for (int i = 0; i < bookmarkArray.length(); i++) {
						JSONObject bookmarkListItemObj = (JSONObject) bookmarkArray.get(i);
						JSONObject bookmarkListItemContentJson = bookmarkListItemObj.optJSONObject("content_json");

						String newCid = bookmarkListItemContentJson.optString("cid");

						apiClient.parseContent(bookmarkList, bookmarkListItemContentJson, newCid, true, true, false, "", "");
						bookmarkId = bookmarkListItemObj.optString("bookmark_id");

					}
				}

				return bookmarkList;
			} else {
				return bookmarkList;
			}

		} catch (Exception e) {
			Utils.logException(e, "getBookmarkListFromJson", "ListActivity");
			return bookmarkList;
		}
	}

	/**
	 * Reads the cached rows for categoryId into cachedCategoryList and replaces mainList with
	 * them, dropping repeated cids, so the screen has content before the network answers. Callers
	 * check cachedCategoryList.size() afterwards to decide whether to bind an adapter. Any
	 * exception is swallowed, which can leave mainList partly filled.
	 */
	private void loadCachedCategoryItems() {
		try {
			Utils.logMessage("d", "Step 1.1.1-", "Inside getCachedCategoryItemsFromDb() " + categoryId);
			cachedCategoryList = DbManager.getInstance().getCacheListByCategory(categoryId);

			Utils.logMessage("d", "Step 1.1.2-", "Size Of cachedDataVoList " + cachedCategoryList.size());

			mainList.clear();
			for (int i = 0; i < cachedCategoryList.size(); i++) {
				if (!Utils.containsCid(mainList, ((DataVO) cachedCategoryList.get(i)).getCid())) {
					mainList.add((DataVO) cachedCategoryList.get(i));
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Inbox counterpart of loadCachedCategoryItems, keyed by inbox id instead of cid. onCreate
	 * uses it when SessionState reports the inbox mode.
	 */
	private void loadCachedInboxItems() {
		try {

			cachedInboxList = DbManager.getInstance().getInboxCacheList();

			mainList.clear();
			for (int i = 0; i < cachedInboxList.size(); i++) {
				if (!Utils.containsInboxId(mainList, ((DataVO) cachedInboxList.get(i)).getInbox_id())) {
					mainList.add((DataVO) cachedInboxList.get(i));
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Appends the "moduleInbox" array of a ContentInbox response to inboxList through fillDataList
	 * and returns that list. A null object, a missing array or an exception leaves inboxList
	 * unchanged.
	 */
	private List parseInboxList(JSONObject json) {

		if (json != null) {
			try {
				JSONArray inboxArray = json.optJSONArray("moduleInbox");

				if (inboxArray != null) {
					apiClient.fillDataList(inboxList, inboxArray, ListActivity.this, true, false, true, categoryId, "ContentInbox.aspx");
				}
			} catch (Exception ec) {
			}
		}

		return inboxList;

	}

	/**
	 * These static accessors take the activity explicitly; the inner tasks and listeners reach
	 * instance state through them as well as through the fields.
	 */
	public static LinkedList getBookmarkList(ListActivity ref) {
		return ref.bookmarkList;
	}

	public static LinkedList getCachedCategoryList(ListActivity ref) {
		return ref.cachedCategoryList;
	}

	public static void setCachedCategoryList(ListActivity ref, LinkedList list) {
		ref.cachedCategoryList = list;
	}

	public static MessageDialog getConfirmDialog(ListActivity ref) {
		return ref.confirmDialog;
	}

	public static Handler getUiHandler(ListActivity ref) {
		return ref.uiRefreshHandler;
	}

	// Stores the freshly fetched items in the category cache and records how the
	// new list relates to the cached one in resultOffset
	private void mergeFetchedItems(String requestResultsCount, String response) {

		int listPosition = 0;

		// The fetched page must already be in SessionState's content map; CategoryLoadTask fills
		// it just before calling this. An empty map leaves the cache and resultOffset untouched.
		if (!SessionState.getInstance().getContent().getMap().isEmpty()) {
			// if the cache is empty store the first items
			if (cachedCategoryList.size() == 0) {
				if (SessionState.getInstance().getContent().getMap().size() < 10) {
					displayCount = SessionState.getInstance().getContent().getMap().size();

				} else {
					displayCount = 10;
				}
				for (int i = 0; i < displayCount; i++) {
					saveCategoryItem(listPosition, (DataVO) SessionState.getInstance().getContent().getMap().get(i));
					listPosition++;
				}
			} else {

				// cids are compared as integers, newest item first in both lists. Example: a
				// fetched top cid of 120 against a cached top cid of 112 gives resultOffset 8; the
				// category cache is deleted and the first 10 fetched items saved, and
				// onPostExecute then puts the unseen items on top. A non-numeric cid throws
				// NumberFormatException, which CategoryLoadTask's catch logs.
				if (Integer.parseInt(((DataVO) SessionState.getInstance().getContent().getMap().get(0)).getCid()) > Integer.parseInt(((DataVO) cachedCategoryList.get(0)).getCid()) && cachedCategoryList.size() > 0) {

					// newer content than the cache
					resultOffset = Integer.parseInt(((DataVO) SessionState.getInstance().getContent().getMap().get(0)).getCid()) - Integer.parseInt(((DataVO) cachedCategoryList.get(0)).getCid());
					Utils.logMessage("d", "list is substantially", "greater" + resultOffset);

					if (SessionState.getInstance().getContent().getMap().size() < 10) {
						displayCount = SessionState.getInstance().getContent().getMap().size();

					} else {
						displayCount = 10;
					}
					DbManager.getInstance().deleteCacheCategory(categoryId);
					for (int i = 0; i < displayCount; i++) {

						saveCategoryItem(listPosition, (DataVO) SessionState.getInstance().getContent().getMap().get(i));

						listPosition++;

					}

				} else if (Integer.parseInt(((DataVO) cachedCategoryList.get(0)).getCid()) < Integer.parseInt(((DataVO) SessionState.getInstance().getContent().getMap().get(0)).getCid()) && cachedCategoryList.size() > 0) {
					listPosition = 0;

					resultOffset = Integer.parseInt(((DataVO) SessionState.getInstance().getContent().getMap().get(0)).getCid()) - Integer.parseInt(((DataVO) cachedCategoryList.get(0)).getCid());
					Utils.logMessage("d", "list is moderately", "greater" + resultOffset);

					if (resultOffset < cachedCategoryList.size() + Integer.parseInt(requestResultsCount)) {

						if (SessionState.getInstance().getContent().getMap().size() < 10) {
							displayCount = SessionState.getInstance().getContent().getMap().size();

						} else {
							displayCount = 10;
						}
						DbManager.getInstance().deleteCacheCategory(categoryId);
						for (int i = 0; i < displayCount; i++) {

							saveCategoryItem(listPosition, (DataVO) SessionState.getInstance().getContent().getMap().get(i));

							listPosition++;

						}
					}

				} else if (cachedCategoryList.size() == SessionState.getInstance().getContent().getMap().size()) {

					resultOffset = -1;
					DbManager.getInstance().deleteCacheCategory(categoryId);

					for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {
						saveCategoryItem(listPosition, (DataVO) SessionState.getInstance().getContent().getMap().get(i));
						listPosition++;

					}
				} else {

					resultOffset = -2;
					DbManager.getInstance().deleteCacheCategory(categoryId);

					for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {

						saveCategoryItem(listPosition, (DataVO) SessionState.getInstance().getContent().getMap().get(i));

						listPosition++;

					}
				}
			}

		}
	}

	/**
	 * Creates the in-memory lists, binds every view, and applies fonts, theme and sizes. It also
	 * wires pull-to-refresh, the training overlay and the listeners, and loads the top bar logo.
	 * It reads appVo and the typefaces, so onCreate sets both before setupContentView calls it.
	 */
	private void initViews() {
		extraList = new ArrayList();
		cachedCategoryList = new LinkedList();
		cachedInboxList = new LinkedList();
		inboxList = new LinkedList();
		bookmarkList = new LinkedList();
		recommendedList = new ArrayList();
		ImageLoader imageLoader = new ImageLoader(ListActivity.this);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		webClipperSection = (RelativeLayout) findViewById(R.id.webClipperSection);
		installAppViaSection = (RelativeLayout) findViewById(R.id.installAppViaSection);
		notificationSection = (RelativeLayout) findViewById(R.id.notificationSection);
		closeWebClipperSection = (RelativeLayout) findViewById(R.id.closeWebClipperSection);

		topBar = (RelativeLayout) findViewById(R.id.topBar);

		filterSection = (RelativeLayout) findViewById(R.id.filterSection);

		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);

		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);

		filterContainer = (RelativeLayout) findViewById(R.id.container_lstv_filter);

		categoriesContainer = (RelativeLayout) findViewById(R.id.container_lstv_Categories);

		notificationContainer = (RelativeLayout) findViewById(R.id.container_lstv_notification);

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

		thumbnailProgress = (ImageView) findViewById(R.id.thumbnailprogress);

		categoryNameText = (TextView) findViewById(R.id.categoryname);

		filterText = (TextView) findViewById(R.id.filtertext);
		webClipperText = (TextView) findViewById(R.id.webClipperText);
		contentStatsText = (TextView) findViewById(R.id.content_stats);

		newContentText = (TextView) findViewById(R.id.newContentText);
		notificationBadge = (TextView) findViewById(R.id.notificationBadgeCounter);

		searchInput = (EditText) findViewById(R.id.txtSearch);

		inboxDescription = (TextView) findViewById(R.id.txtInboxDescription);
		deleteDescription = (TextView) findViewById(R.id.txtDeleteDescription);
		commentDescription = (TextView) findViewById(R.id.txtCommentDescription);
		recommendDescription = (TextView) findViewById(R.id.txtRecommendDescription);
		gotItText = (TextView) findViewById(R.id.txtGotIt);

		inboxDescription.setTypeface(lightTypeface);
		deleteDescription.setTypeface(lightTypeface);
		commentDescription.setTypeface(lightTypeface);
		recommendDescription.setTypeface(lightTypeface);
		gotItText.setTypeface(regularTypeface);

		statusInfoText = (TextView) findViewById(R.id.tv_status_info);
		statusInfoText.setVisibility(View.GONE);

		mainListView = (ListView) findViewById(R.id.listView);

		// The screen width and top bar height are read here for sizing. The height comes from the
		// layout params, so it is the size given in the layout resource.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		topBarHeight = topBarSection.getLayoutParams().height;

		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Setting the refresh circle color
		swipeContainer.setColorSchemeResources((R.color.yellow), (R.color.red), (R.color.yellow), (R.color.blue));

		// A dark header style or system dark mode both switch to light text and the white search
		// icon.
		if ((appVo.getHeaderStyle().equalsIgnoreCase("DARK")) || Utils.isDarkModeEnabled(this)) {
			categoryNameText.setTextColor(getResources().getColor(R.color.dgray));
			searchInput.setTextColor(getResources().getColor(R.color.white));
			filterIcon.setImageResource(R.drawable.app_search_icon_white);
		}

		try {
			// Moves the refresh spinner's end position lower on denser screens: 180 px for xhdpi
			// and 120 px for hdpi and mdpi; other buckets keep the widget's default. If the
			// density lookup throws, 180 is used.
			if (Utils.getDensityBucket(this).equals("xhdpi")) {
				swipeContainer.setProgressViewOffset(true, 0, 180);
			} else if (Utils.getDensityBucket(this).equals("hdpi") || Utils.getDensityBucket(this).equals("mdpi")) {
				swipeContainer.setProgressViewOffset(true, 0, 120);
			}
		} catch (Exception ex) {
			swipeContainer.setProgressViewOffset(true, 0, 180);
		}

		// Adding Listener
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				try {
					// Only a plain category feed refreshes: no submitted search, no bookmark mode,
					// no filter and not the inbox. resultOffset is reset to 0 and a new
					// CategoryLoadTask is started, whose onPostExecute stops the spinner. In every
					// other mode the spinner stops after 200 ms without loading anything.
					if (!searchSubmitted && !isBookmarkedMode && SessionState.getInstance().getFilterType().equals("") && !SessionState.getInstance().isLoaded()) {

						setResultOffset(ListActivity.this, 0);

						setCategoryLoadTask(ListActivity.this, (CategoryLoadTask) new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { categoryName, "" }));
					} else {
						// Start a Runnable and finish the refresh().
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeContainer.setRefreshing(false);
							}
						}, 200L);
					}
				} catch (Exception ec) {
					swipeContainer.setRefreshing(false);
				}

			}
		});

		categoryMenu = (ListView) findViewById(R.id.lstv_categories);
		filterMenu = (ListView) findViewById(R.id.lstv_filter);
		notificationMenu = (ListView) findViewById(R.id.lstv_notification);
		// The footer is inflated once; the load-more tasks remove and add this same view.
		footerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footerbar, null, true);

		footerProgress = (GifImageView) footerView.findViewById(R.id.progressBar);
		noMoreContentText = (TextView) footerView.findViewById(R.id.tv_no_more_content);
		mainListView.addFooterView(footerView);

		topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);

		closeWebClipperSection.setBackgroundResource(R.drawable.button_pressed);
		filterSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		closeSearchSection.setBackgroundResource(R.drawable.button_pressed);
		notificationSection.setBackgroundResource(R.drawable.button_pressed);

		// TextViews
		categoryNameText.setTypeface(semiBoldTypeface);
		contentStatsText.setTypeface(lightTypeface);
		searchInput.setTypeface(lightTypeface);
		newContentText.setTypeface(lightTypeface);
		notificationBadge.setTypeface(lightTypeface);
		filterText.setTypeface(lightTypeface);
		webClipperText.setTypeface(lightTypeface);

		// Layout params for dynamic height and width
		topBar.getLayoutParams().height = topBarHeight;
		topBarSection.getLayoutParams().height = topBarHeight;
		filterSection.getLayoutParams().width = topBarHeight;
		notificationSection.getLayoutParams().width = topBarHeight;
		backSection.getLayoutParams().width = topBarHeight;
		ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) newContentSection.getLayoutParams();
		params.setMargins(0, topBarHeight * 2, 0, 0);
		newContentSection.setLayoutParams(params);

		// Training overlay. In category mode it shows while SessionState is waiting and social
		// features are on, with the inbox explanation hidden. In the inbox it shows when the user
		// has just logged in, with the comment and recommend explanations hidden if social
		// features are off.
		if (SessionState.getInstance().isWaiting() && (!SessionState.getInstance().isLoaded() && appVo.isAllowSocial())) {
			inboxSection.setVisibility(View.GONE);
			overlayTrainingScreen.setVisibility(View.VISIBLE);
		}

		else if (SessionState.getInstance().isLoggedIn() && SessionState.getInstance().isLoaded()) {
			inboxSection.setVisibility(View.VISIBLE);
			overlayTrainingScreen.setVisibility(View.VISIBLE);
			if (!appVo.isAllowSocial()) {
				commentExplainSection.setVisibility(View.GONE);
				recommendExplainSection.setVisibility(View.GONE);
			}

		}

		// Returning true consumes every touch, so the list behind the overlay cannot be used until
		// "Got it" is tapped.
		overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Do nothing
				return true;
			}
		});

		gotItButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {

					getOverlayTrainingScreen(ListActivity.this).setVisibility(View.GONE);
					Animation fadeOut = AnimationUtils.loadAnimation(ListActivity.this, R.anim.fade_in_stop);
					getOverlayTrainingScreen(ListActivity.this).setAnimation(fadeOut);
					// Clears the flag that made the overlay appear for the current mode, so the
					// next initViews does not show it again: logged-in for the inbox, waiting for
					// categories.
					if (SessionState.getInstance().isLoaded()) {
						SessionState.getInstance().setIsLoggedIn(false);
					} else {
						SessionState.getInstance().setIsWaiting(false);
					}

				} catch (Exception ex) {
					Utils.logException(ex, "intializeButtons", ListActivity.class.getSimpleName());
				}
			}
		});

		thumbnailProgress.setVisibility(View.GONE);

		// The inbox shows the new-content banner at once; category mode hides both the banner and
		// the notification button here.
		if (SessionState.getInstance().isLoaded()) {

			newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
			newContentSection.setVisibility(View.VISIBLE);
		} else {
			newContentSection.setVisibility(View.GONE);
			notificationSection.setVisibility(View.GONE);
		}

		setupListeners();
		showLoader = false;

		// logo
		imageLoader.loadImage(topBarLogo, Utils.getFileNameWithoutExtension(SessionState.getInstance().getMeta().getApplicationVO().getTopBarIcon()), SessionState.getInstance().getMeta().getApplicationVO()
				.getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo, false);
	}

	public static TextView getCategoryNameText(ListActivity ref) {
		return ref.categoryNameText;
	}

	/**
	 * Acts on the launch intent or a new intent. Branches are tried in order and only the first
	 * match runs: a content id to open or inbox mode, then the settings flag, then a category
	 * name, then a bookmark bundle. Notifications are cleared at the end in every case, including
	 * a null intent.
	 */
	private void handleLaunchIntent(Intent intent) {
		String activityToLaunch = null;
		String type = "";
		if (intent != null) {
			if (intent.getExtras() != null) {
				Utils.logMessage("d", "Step 3-", "Intent not null and has extras");
				activityToLaunch = intent.getExtras().getString("activitytolaunch");
				Utils.logMessage("d", "second screen", "" + SessionState.getInstance().isLoaded());

				if (intent.getExtras().getBundle("bundle") != null) {

					type = intent.getExtras().getBundle("bundle").getString("type");

				}
				// A bookmark bundle gets a different back icon from every other launch.
				if (type.equalsIgnoreCase("bookmarked")) {
					backIcon.setImageResource(R.drawable.top_navback_new);
				} else {
					backIcon.setImageResource(R.drawable.ic_back_arrow_cms_primary_24);
				}

				// In inbox mode this branch is taken even without a content id; findDataByCid then
				// receives null, and nothing is opened unless it returns an item.
				if (activityToLaunch != null || SessionState.getInstance().isLoaded()) {

					DataVO vo;
					vo = Utils.findDataByCid(activityToLaunch, false);
					if (vo != null) {
						showInboxTitle();
						// The last openContent argument is false when the cid already has a row in
						// the local "data" table, and true when it does not.
						if (DbManager.getInstance().recordExists(activityToLaunch, "data", "_cid")) {
							Utils.openContent(null, vo, SessionState.getInstance().getContent().getMap().indexOf(vo), this, false);
						} else {
							Utils.openContent(null, vo, SessionState.getInstance().getContent().getMap().indexOf(vo), this, true);
						}

					}
					showInboxTitle();
				} else if (intent.getExtras().getBoolean("settings")) {
					Intent settingsIntent = new Intent(ListActivity.this, SettingsActivity.class);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					settingsIntent.putExtra("splashscreen", true);
					startActivity(settingsIntent);

				}

				else if (intent.getExtras().getString("categoryname") != null) {
					categoryName = intent.getExtras().getString("categoryname");
					categoryNameSection.setVisibility(View.VISIBLE);
					categoryNameText.setText(categoryName);
					Utils.logMessage("d", "Step 3.1-", "Category name Intent has value : " + categoryName);

					if (intent.getExtras().getString("categoryid") != null) {
						categoryId = intent.getExtras().getString("categoryid");
					}
					Utils.logMessage("d", "Step 3.2-", "categoryid name Intent has value : " + categoryId);

					// Set by CategoryMenuAdapter when the user picks a category; the cached rows
					// for the new category are shown before the network load below.
					if (intent.getExtras().getBoolean("topbarCategoryChange", false)) {
						Utils.logMessage("d", "Step 3.3-", "topbarCategoryChange : ");

						loadCachedCategoryItems();

						if (cachedCategoryList.size() > 0) {

							if (contentStatsText.getVisibility() == View.VISIBLE) {
								HeightAnimation anim = new HeightAnimation(contentStatsText, 500, 1);
								anim.setInitialHeight(contentStatsText.getHeight());
								contentStatsText.startAnimation(anim);
							}
							setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, appVo));
							mainListView.setAdapter(getFeedAdapter());

						}
					}

					// Only category mode goes to the network here; in inbox mode the first branch
					// was taken instead.
					if (!categoryName.equals("")) {
						if (!SessionState.getInstance().isLoaded()) {
							Utils.logMessage("d", "Step 3.4-", "Category name : " + categoryName + "Category Id : " + categoryId);
							resultOffset = 0;
							categoryLoadTask = (CategoryLoadTask) new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { categoryName, "" });
						}
					}
				} else if (type.equalsIgnoreCase("bookmarked")) {
					// Bookmark mode empties the list and hides the notification, filter and search
					// controls. BookmarkLoadTask then fetches from the current bookmarkId cursor,
					// which onCreate sets to "0".
					isBookmarkedMode = true;
					bookmarkList.clear();
					categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
					if ((appVo.getHeaderStyle().equalsIgnoreCase("DARK")) || Utils.isDarkModeEnabled(this)) {
						filterIcon.setImageResource(R.drawable.app_search_icon_white);
					} else {
						filterIcon.setImageResource(R.drawable.app_search_icon);

					}
					notificationSection.setVisibility(View.GONE);
					filterSection.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					notificationSection.setEnabled(true);

					bookmarkLoadTask = new BookmarkLoadTask();
					bookmarkLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
				}
			}
		}

		Utils.clearNotifications(this);
	}

	public static boolean isGotoTopTimerAllowed(ListActivity ref) {
		return ref.gotoTopTimerAllowed;
	}

	public static boolean isWebClipperRequired(ListActivity ref) {
		return ref.webClipperRequired;
	}

	/**
	 * Filter codes in menu order. Each code is shown through FilterMenuAdapter's labels and sent
	 * unchanged as filter_type in category and search requests.
	 */
	private void fillFilterTypes(ArrayList list) {
		list.clear();
		list.add("v");
		list.add("audio");

		list.add("p");
		list.add("pdf");
		list.add("s");
		list.add("q");

		list.add("embed");
		list.add("n");
		list.add("article");
		list.add("ig");
		list.add("text");
		list.add("form");
	}

	public static int getBookmarkDisplayCount(ListActivity ref) {
		return ref.bookmarkDisplayCount;
	}

	public static FeedListAdapter getFeedAdapterFor(ListActivity ref) {
		return ref.feedAdapter;
	}

	public static int getTotalItemCount(ListActivity ref) {
		return ref.totalItemCount;
	}

	/**
	 * Register up for action receiver
	 */
	private void registerActionReceiver() {
		// Every action listed here is delivered to actionReceiver, which onDestroy unregisters.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1);
		intentFilter.addAction("refresh_view");
		intentFilter.addAction("finish_activity");
		intentFilter.addAction("action_update_likes_views");
		intentFilter.addAction("action_update_likes_views_on_list");
		intentFilter.addAction("action_update_comment_count");
		intentFilter.addAction("action_download_profile_image");

		intentFilter.addAction("Refresh_Update_Also_Seen_Count");
		intentFilter.addAction("action_delete_feed_success");
		intentFilter.addAction("action_delete_feed_failed");
		intentFilter.addAction("load_specific_cid");
		intentFilter.addAction("finish_all_activities_close_app");
		intentFilter.addAction("action_bookmark_successful");
		intentFilter.addAction("action_bookmark_unsuccessful");
		Utils.registerLocalReceiver(this, intentFilter, actionReceiver);

		Utils.initSessionCallback();
	}

	public static TextView getNewContentText(ListActivity ref) {
		return ref.newContentText;
	}

	/**
	 * Caches one item under its cid and the current categoryId.
	 */
	private void saveCategoryItem(int position, DataVO vo) {
		DbManager.getInstance().saveCacheData(vo.getCid(), categoryId, vo);

	}

	public static int getResultOffset(ListActivity ref) {
		return ref.resultOffset;
	}

	/**
	 * Caches one inbox item under its inbox id.
	 */
	private void saveInboxItem(DataVO vo) {
		DbManager.getInstance().saveInboxCache(vo.getInbox_id(), vo);
	}

	public static RelativeLayout getOverlayTrainingScreen(ListActivity ref) {
		return ref.overlayTrainingScreen;
	}

	public static int getFirstVisibleIndex(ListActivity ref) {
		return ref.firstVisibleIndex;
	}

	/**
	 * Replaces the contents of mainList with the given items and binds a new FeedListAdapter over
	 * it, using the bookmark variant of the adapter when isBookmarkList is true. mainList keeps
	 * its identity, so every holder of it sees the new content. The source list is copied element
	 * by element, so later changes to that list do not reach the screen.
	 */
	@SuppressWarnings("unchecked")
	private void setKnowledgeFeedAdapter(LinkedList datalist, boolean isBookmarkList) {
		try {

			mainList.clear();
			for (int i = 0; i < datalist.size(); i++) {
				mainList.add((DataVO) datalist.get(i));
			}

			mainListView.setAdapter(null);
			if (!isBookmarkList) {
				setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, appVo));
			} else {
				setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, isBookmarkList, appVo));
			}

			mainListView.setAdapter(getFeedAdapter());

		} catch (Exception ec) {
			Utils.logException(ec, "setAfterSearchKnowledgeFeedAdapter", "ListActivity");
		}
	}

	public static RelativeLayout getTopBar(ListActivity ref) {
		return ref.topBar;
	}

	public static boolean isProgressVisible(ListActivity ref) {
		return ref.showLoader;
	}

	/**
	 * Only the inbox title is set here; in category mode the method does nothing.
	 */
	private void showInboxTitle() {
		if (SessionState.getInstance().isLoaded()) {
			categoryNameSection.setVisibility(View.VISIBLE);
			categoryNameText.setText(getResources().getString(R.string.inbox));
		}
	}

	public static EditText getSearchInput(ListActivity ref) {
		return ref.searchInput;
	}

	public static int getScrollPosition(ListActivity ref) {
		return ref.scrollPosition;
	}

	/**
	 * Set up required listeners
	 */
	private void setupListeners() {

		// Every header control routes to this activity's onClick, which switches on the view id.
		filterText.setOnClickListener(this);
		filterSection.setOnClickListener(this);
		categoryNameSection.setOnClickListener(this);
		notificationSection.setOnClickListener(this);
		newContentSection.setOnClickListener(this);
		closeSearchSection.setOnClickListener(this);
		closeWebClipperSection.setOnClickListener(this);
		webClipperIcon.setOnClickListener(this);

		backSection.setOnClickListener(this);
		// The top bar consumes its touches so they do not fall through to the list underneath it.
		topBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Keeps searchText equal to the field's text. LoadMoreCategoryTask sends it as
		// search_text, so paging through a search keeps the query.
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable Search) {
				searchText = Search.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView mview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				try {
					boolean isLastItem;
					int lastCount = 0;
					setScrollPosition(ListActivity.this, firstVisibleItem);
					// At the very top the new-content banner is no longer needed and is dismissed,
					// and the go-to-top button is hidden.
					if (firstVisibleItem == 0) {

						if (newContentSection.getVisibility() == View.VISIBLE) {
							newContentSection.setVisibility(View.GONE);
							newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));
							if (getFeedAdapter() != null) {
								getFeedAdapter().notifyDataSetChanged();
							}
						}
						gotoTopButton.setVisibility(View.GONE);

					}
					// The footer view counts in totalItemCount. Example: first visible row 15,
					// with 6 rows visible and 21 in total, gives 21 >= 21, so the end has been
					// reached.
					if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
						isLastItem = true;
					} else {
						isLastItem = false;

					}
					// Any scroll that leaves the end re-enables all three paging flags, including
					// one that a task turned off after a terminal "resp" answer.
					if (!isLastItem) {
						loadMoreCategoryAllowed = true;
						loadMoreBookmarksAllowed = true;
						loadMoreInboxAllowed = true;
					}
					// Category paging: the next request starts at the current row count, so 20
					// rows ask for start_index "20". execute runs onPreExecute on this thread
					// before returning, and that clears loadMoreCategoryAllowed, so later scroll
					// events do not start a second task.
					if (loadMoreCategoryAllowed && !isBookmarkedMode && !SessionState.getInstance().isLoaded() && allowAutoLoad) {
						if (isLastItem) {
							Utils.logMessage("d", "on last item", "scroll to bottom");
							setTotalItemCount(ListActivity.this, totalItemCount);
							lastCount = mainList.size();
							// An empty list (a feed still loading its first page) has no more to load.
							if (lastCount > 0 && Utils.isSeamlessDataAllowed(ListActivity.this)) {
								new LoadMoreCategoryTask(isLastItem, "" + lastCount).execute(new String[0]);
							}
						}
					} else if (loadMoreBookmarksAllowed && !SessionState.getInstance().isLoaded() && isBookmarkedMode && isLastItem) {
						Utils.logMessage("d", "on last item", "scroll to bottom");
						setTotalItemCount(ListActivity.this, totalItemCount);
						lastCount = mainList.size();

						// Bookmarks page only once a full first page of 10 is shown; a shorter
						// list has nothing more to fetch.
						if (lastCount >= 10) {
							if (lastCount >= 10) {
								if (Utils.isSeamlessDataAllowed(ListActivity.this)) {
									new LoadMoreBookmarksTask(isLastItem).execute(new String[0]);
								}

							}
						}
					}
					// Inbox paging is a separate check, not part of the else chain above. It needs
					// at least 10 rows, and starts a task only when none exists or the previous
					// one is no longer running.
					if (loadMoreInboxAllowed && SessionState.getInstance().isLoaded() && isLastItem) {

						Utils.logMessage("d", "on last item", "scroll to bottom");
						setTotalItemCount(ListActivity.this, totalItemCount);
						lastCount = mainList.size();

						if (lastCount >= 10) {
							if (lastCount >= 10) {
								if (Utils.isSeamlessDataAllowed(ListActivity.this)) {

									// start a new task unless one is still running
									if (loadMoreInboxTask == null) {
										loadMoreInboxTask = new LoadMoreInboxTask();
										loadMoreInboxTask.execute(new String[0]);
									} else if (loadMoreInboxTask.getStatus() != AsyncTask.Status.RUNNING) {
										loadMoreInboxTask = new LoadMoreInboxTask();
										loadMoreInboxTask.execute(new String[0]);
									}

								}

							}
						}

					}

					// Go-to-top button: moving further down the list hides it, and moving up shows
					// it and starts the 3-second hide timer when allowed. Once a timer has run and
					// the button is gone, permission is restored for the next upward scroll.
					if (totalItemCount != 0) {
						if (getFeedAdapterFor(ListActivity.this) != null) {
							if (getTotalItemCount(ListActivity.this) != totalItemCount) {

								if (getFirstVisibleIndex(ListActivity.this) < firstVisibleItem) {
									gotoTopButton.setVisibility(View.GONE);
								} else if (getFirstVisibleIndex(ListActivity.this) != firstVisibleItem) {
									// Scroll up
									if (isGotoTopTimerAllowed(ListActivity.this)) {
										gotoTopButton.setVisibility(View.VISIBLE);
										startGotoTopTimerFor(ListActivity.this);
									} else if (gotoTopButton.getVisibility() == View.GONE) {
										setGotoTopTimerAllowed(ListActivity.this, true);

									}
								}

								if ((getFirstVisibleIndex(ListActivity.this) != firstVisibleItem)) {
									setFirstVisibleIndex(ListActivity.this, firstVisibleItem);
								}
							}
						}
					}
				} catch (Exception ec) {
					Utils.logMessage("e", "error scroll", ec.getMessage());
				}
			}
		});

		gotoTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// For lists longer than 4 rows, the selection first jumps to row 3, or to row
					// 2 when the user is already near the top, so the smooth scroll to 0 covers
					// only a few rows. The top bar is shown again because the touch listener may
					// have hidden it.
					if (mainListView.getCount() > 4) {
						if (getScrollPosition(ListActivity.this) > 4) {
							mainListView.setSelection(3);
						} else {
							mainListView.setSelection(2);
						}
						mainListView.smoothScrollToPosition(0);
					} else {
						mainListView.smoothScrollToPosition(0);
					}
					gotoTopButton.setVisibility(View.GONE);
					getTopBar(ListActivity.this).setVisibility(View.VISIBLE);

				} catch (Exception ec) {
				}
			}
		});

		// Hides or shows the top bar according to drag direction; see ListTouchListener.
		listTouchListener = new ListTouchListener(this);
		mainListView.setOnTouchListener(listTouchListener);
	}

	public static RelativeLayout getWebClipperSection(ListActivity ref) {
		return ref.webClipperSection;
	}

	private void setupContentView() {
		setContentView(R.layout.activity_list);
		initViews();
	}

	private void toggleCategoryMenu() {

		// Opening the category menu first closes the filter and notification menus, so only one
		// overlay is visible. Closing the notification menu also resets the title.
		if (filterMenu.getVisibility() == View.VISIBLE) {
			filterMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
			filterMenu.setVisibility(View.GONE);
		}
		if (notificationMenu.getVisibility() == View.VISIBLE) {
			notificationMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
			notificationMenu.setVisibility(View.GONE);
			categoryNameText.setText(getResources().getString(R.string.knowledge_feed));

		}

		if (categoryMenu.getVisibility() == View.GONE) {
			categoryMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
			categoryMenu.setVisibility(View.VISIBLE);
		} else {
			categoryMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
			categoryMenu.setVisibility(View.GONE);
		}

	}

	public static void setGotoTopTimerAllowed(ListActivity ref, boolean value) {
		ref.gotoTopTimerAllowed = value;
	}

	private void toggleSearchOrFilter() {

		// The first tap opens the search bar with focus and keyboard and turns the icon into a
		// filter icon. While the bar is open, taps toggle the filter menu instead.
		if (searchLayout.getVisibility() != View.VISIBLE) {

			searchLayout.setVisibility(View.VISIBLE);
			searchInput.requestFocus();

			showSoftKeyboard();
			categoryNameSection.setVisibility(View.GONE);
			if ((appVo.getHeaderStyle().equalsIgnoreCase("DARK")) || Utils.isDarkModeEnabled(this)) {

				filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.filter_white));

			} else {
				filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.filter));

			}
			if (categoryMenu.getVisibility() == View.VISIBLE) {
				categoryMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				categoryMenu.setVisibility(View.GONE);
			}
		} else {

			if (filterMenu.getVisibility() != View.VISIBLE) {
				// toggle to this view
				filterMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
				filterMenu.setVisibility(View.VISIBLE);

			} else {
				filterMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				filterMenu.setVisibility(View.GONE);
			}

		}
	}

	public static void setBookmarkDisplayCount(ListActivity ref, int count) {
		ref.bookmarkDisplayCount = count;
	}

	public static void setTotalItemCount(ListActivity ref, int val) {
		ref.totalItemCount = val;
	}

	public static void setResultOffset(ListActivity ref, int val) {
		ref.resultOffset = val;
	}

	/**
	 * Starts the target activity with NEW_TASK and SINGLE_TOP, passing the bundle under the
	 * "bundle" extra when one is given.
	 */
	private void switchActivity(Class className, Bundle bundle) {
		try {
			Intent intent = new Intent(ListActivity.this, className);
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

	public static void setFirstVisibleIndex(ListActivity ref, int value) {
		ref.firstVisibleIndex = value;
	}

	public static void setCategoryLoadTask(ListActivity ref, CategoryLoadTask asyncTask) {
		ref.categoryLoadTask = asyncTask;
	}

	public static void setShowLoader(ListActivity ref, boolean flag) {
		ref.showLoader = flag;
	}

	public static void setScrollPosition(ListActivity ref, int val) {
		ref.scrollPosition = val;
	}

	public static void invokeOnLoadComplete(ListActivity ref) {
		ref.onLoadComplete();
	}

	public static void startGotoTopTimerFor(ListActivity ref) {
		ref.startGotoTopTimer();
	}

	/**
	 * Delegates to parseBookmarkList; the bookmark tasks use it to fill bookmarkList and advance
	 * bookmarkId.
	 */
	public static List parseCategoryJsonOf(ListActivity ref, JSONObject json) {
		return ref.parseBookmarkList(json);
	}

	public static List parseInboxListFor(ListActivity ref, JSONObject json) {
		return ref.parseInboxList(json);
	}

	/**
	 * Used by CategoryLoadTask to compare the fetched page with the cache; see mergeFetchedItems.
	 */
	public static void showCategoryItemsResult(ListActivity ref, String extra, String json) {

		ref.mergeFetchedItems(extra, json);
	}

	public static void parseCategoryItemsFor(ListActivity ref, JSONObject json) {
		ref.parseCategoryItems(json);
	}

	public static void fillFilterTypesFor(ListActivity ref, ArrayList list) {

		ref.fillFilterTypes(list);
	}

	public static void applyKnowledgeFeed(ListActivity ref, LinkedList list, boolean isBookmarkList) {
		ref.setKnowledgeFeedAdapter(list, isBookmarkList);
	}

	/**
	 * The static bookmark flag is cleared before finishing, because it would otherwise carry into
	 * the next ListActivity.
	 */
	private void exitListScreen() {
		isBookmarkedMode = false;
		topBar.setVisibility(View.VISIBLE);
		finish();
	}

	/**
	 * Posting to the input's message queue runs the keyboard request after the current click
	 * handling completes. SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
	 */
	private void showSoftKeyboard() {

		try {
			searchInput.postDelayed(new Runnable() {
				@Override
				public void run() {

					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInputFromWindow(getSearchInput(ListActivity.this).getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
			}, 0L);

		} catch (Exception ec) {
			Utils.logException(ec, "ShowKeyBoard", "ListActivity");
		}

	}

	/**
	 * Close steps in priority order. Bookmark mode cancels its load and finishes, and a destroyed
	 * activity just finishes. Otherwise an open filter menu, then an open category menu, then an
	 * open search bar is closed; only when none is open does the screen finish with a slide-right
	 * transition.
	 */
	private void handleClose(boolean activityDestroyed) {

		try {

			if (isBookmarkedMode) {

				if (bookmarkLoadTask != null) {
					// A cancelled AsyncTask does not reach onPostExecute, so its spinner is hidden
					// here instead.
					bookmarkLoadTask.cancel(true);
					bookmarkLoadTask.progressView.setVisibility(View.GONE);
				}

				exitListScreen();

			} else if (activityDestroyed) {
				finish();
			} else {
				if (filterMenu.getVisibility() == View.VISIBLE) {
					filterMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
					filterMenu.setVisibility(View.GONE);

				} else if (categoryMenu.getVisibility() == View.VISIBLE) {
					categoryMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
					categoryMenu.setVisibility(View.GONE);

				} else if (filterMenu.getVisibility() == View.VISIBLE || searchLayout.getVisibility() == View.VISIBLE) {

					if (filterMenu.getVisibility() != View.VISIBLE) {
						searchLayout.setVisibility(View.GONE);
						notificationSection.setEnabled(true);

						searchInput.setText("");
						searchText = "";
						categoryNameSection.setVisibility(View.VISIBLE);
						filterIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
						filterSection.setBackgroundResource(R.drawable.button_pressed);
						if (SessionState.getInstance().getFilterType().equals("")) {

							// The snapshot is restored only if a search was actually submitted and
							// no type filter is set.
							if (searchSubmitted) {
								setSearchAdapter(snapshotList, false);
							}

						}
						if (contentStatsText.getVisibility() == View.VISIBLE) {
							HeightAnimation anim = new HeightAnimation(contentStatsText, 1000, 1);
							anim.setInitialHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(anim);
						}
					}

				} else {

					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

				}
			}
		} catch (Exception ex) {
			Utils.logException(ex, "closeActivity", "ListActivity");
			Utils.logCrashToFile(9078, "Error in CloseActivity ListActivity:" + ex.toString(), SessionState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);

		}

	}

	/**
	 * Builds a dialog that lists recommendedList. Example on a 1080 x 1920 screen: the window is
	 * 1080 - 75.6 = 1004 px wide and 1920 - 672 = 1248 px tall, and the dialog's top bar height
	 * and close button width are 8% of the screen height, 153 px.
	 */
	public void showResharedAuthorDialog(String cid, final int position) {

		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.reshared_author_list_dialog);
			ListView listView = (ListView) dialog.findViewById(R.id.rald_listview);
			RelativeLayout closeSection = (RelativeLayout) dialog.findViewById(R.id.rald_close_section_lay);
			RelativeLayout topbar = (RelativeLayout) dialog.findViewById(R.id.rald_topbar_Layout);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.Title_Recommended_by));
			title.setTypeface(regularTypeface);

			int screenHeight = 0, screenWidth = 0;

			Display display = getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());

			double widthRatio = .07, heightRatio = 0.35;
			lp.width = (int) (screenWidth - (widthRatio * screenWidth));

			lp.height = (int) (screenHeight - (heightRatio * screenHeight));
			dialog.getWindow().setAttributes(lp);

			int differentialHeight = (int) (screenHeight * 0.08);
			topbar.getLayoutParams().height = differentialHeight;
			closeSection.getLayoutParams().width = differentialHeight;

			RecommendedAuthorAdapter adapter = new RecommendedAuthorAdapter();
			listView.setAdapter(adapter);

			closeSection.setBackgroundResource(R.drawable.button_pressed);

			closeSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			dialog.show();

		} catch (Exception ex) {
			Utils.logException(ex, "createResharedAuthorListDialog", "ListActivity");
		}

	}

	/**
	 * Called by the bookmark and category paging tasks when the server answers resp "4".
	 */
	public final void onLoadComplete() {
	}

	/**
	 * Parses an inbox response into inboxList and stores the raw JSON. When the list has items,
	 * the inbox cache is replaced with every item of inboxList, not only the first 10. The
	 * declared JSONException comes from new JSONObject(response) on invalid text, whereas
	 * parseJsonObject returns null for the same input. InboxLoadTask calls this from both
	 * doInBackground and onPostExecute.
	 */
	public void saveInboxResponse(String response) throws JSONException {

		JSONObject inboxJson = parseJsonObject(response);
		parseInboxList(inboxJson);

		DbManager.getInstance().insertRawInboxData(new JSONObject(response));

		if (inboxList.size() < 10) {
			inboxLoadCount = inboxList.size();

		} else {
			inboxLoadCount = 10;
		}

		if (inboxLoadCount > 0) {
			// clearing table
			DbManager.getInstance().clearInboxCache();
			for (int i = 0; i < inboxList.size(); i++) {
				saveInboxItem(((DataVO) inboxList.get(i)));
			}
		}

	}

	public FeedListAdapter getFeedAdapter() {
		return feedAdapter;
	}

	/**
	 * Parse the response and fill the content list
	 */
	public final void parseCategoryItems(JSONObject responseJsonObj) {

		// optString returns "" for a missing key, which makes parseInt throw; the catch then keeps
		// the previous totalResultCount.
		try {
			totalResultCount = Integer.parseInt(responseJsonObj.optString("total_result_count"));
		} catch (NumberFormatException nfe) {
		}

		if (responseJsonObj.has("module_content")) {
			JSONArray dataListJson = responseJsonObj.optJSONArray("module_content");

			if (dataListJson != null) {
				try {
					// When called from LoadMoreCategoryTask this runs off the UI thread, so the
					// "no content" notice is posted to it. A non-empty page goes into
					// SessionState's content map through fillDataList.
					if (dataListJson.length() <= 0) {
						final String tmpMsg = getResources().getString(R.string.no_content);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								contentStatsText.setText(tmpMsg);
								HeightAnimation anim = new HeightAnimation(contentStatsText, 1000, 0);
								anim.setInitialHeight(contentStatsText.getHeight());
								contentStatsText.startAnimation(anim);
							}
						});

					} else {
						apiClient.fillDataList(SessionState.getInstance().getContent().getMap(), dataListJson, ListActivity.this, true, false, true, categoryId,
								responseJsonObj.optString("total_result_count"));

					}
				} catch (Exception e) {

				}

			}
		}

	}

	/**
	 * Build inbox request json with user details
	 *
	 * @param channelId
	 * @param startId
	 * @param count
	 * @param userId
	 * @return
	 */
	public JSONObject buildInboxRequestJson(String channelId, String startId, String count, String userId) {

		// Request data for ContentInbox: uid, channel_id, the inbox_id cursor ("0" for the first
		// page) and inbox_count. A JSONException is logged, and the partly filled object is
		// returned.
		JSONObject request_object = new JSONObject();

		try {

			request_object.put("uid", userId);

			request_object.put("channel_id", channelId);

			request_object.put("inbox_id", startId);
			request_object.put("inbox_count", count);

		} catch (JSONException exception) {
			Utils.logException(exception, "putUserJSON-JSONE-LoadMoreInboxItemsTask", "ListActivity");
		} catch (Exception exception) {
			Utils.logException(exception, "putUserJSON-E-LoadMoreInboxItemsTask", "ListActivity");
		}

		return request_object;
	}

	/**
	 * Build category request json with user details
	 *
	 * @param channelId
	 * @param startIndex
	 * @param expectedSize
	 * @param userId
	 * @param search_text
	 * @param categoryId
	 * @return
	 */
	public JSONObject buildCategoryRequestJson(String channelId, String startIndex, String expectedSize, String userId, String search_text, String categoryId) {

		// Request data for GetCategoryContent. filter_type is read from SessionState at call time,
		// so a filter picked in the menu applies to every later category request until it is
		// reset.
		JSONObject request_object = new JSONObject();

		try {

			request_object.put("channel_id", channelId);

			request_object.put("start_index", startIndex);

			request_object.put("expected_size", expectedSize);

			request_object.put("uid", userId);
			request_object.put("search_text", search_text);
			request_object.put("cat_id", categoryId);
			request_object.put("filter_type", SessionState.getInstance().getFilterType());

		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}

		return request_object;
	}

	/**
	 * Same copy-and-rebind as setKnowledgeFeedAdapter; used to show search results and to restore
	 * the snapshot.
	 */
	@SuppressWarnings("unchecked")
	public void setSearchAdapter(LinkedList datalist, boolean isBookmarkList) {
		try {
			mainList.clear();
			for (int i = 0; i < datalist.size(); i++) {
				mainList.add((DataVO) datalist.get(i));
			}
			mainListView.setAdapter(null);
			if (!isBookmarkList) {
				setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, appVo));
			} else {
				setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, isBookmarkList, appVo));
			}

			mainListView.setAdapter(getFeedAdapter());

		} catch (Exception ex) {
			Utils.logException(ex, "setAfterSearchAdapter", ListActivity.class.getSimpleName());
		}

	}

	public void updateFilterLabel(String message) {

		// Maps a filter code to its label; an unknown code leaves the label part empty, but the
		// sentence is still set. "article" shows the url label and "n" the article label.
		String filter = "";
		if (message.equalsIgnoreCase("v")) {
			filter = getResources().getString(R.string.video);
		} else if (message.equalsIgnoreCase("audio")) {
			filter = getResources().getString(R.string.audio);
		} else if (message.equalsIgnoreCase("p")) {
			filter = getResources().getString(R.string.presentation);
		} else if (message.equalsIgnoreCase("pdf")) {
			filter = getResources().getString(R.string.pdf);
		} else if (message.equalsIgnoreCase("q")) {
			filter = getResources().getString(R.string.quiz);
		} else if (message.equalsIgnoreCase("s")) {
			filter = getResources().getString(R.string.survey);
		} else if (message.equalsIgnoreCase("embed")) {
			filter = getResources().getString(R.string.embed);
		} else if (message.equalsIgnoreCase("n")) {
			filter = getResources().getString(R.string.article);
		} else if (message.equalsIgnoreCase("article")) {
			filter = getResources().getString(R.string.url);
		} else if (message.equalsIgnoreCase("ig")) {
			filter = getResources().getString(R.string.image_gallery);
		} else if (message.equalsIgnoreCase("text")) {
			filter = getResources().getString(R.string.message);
		} else if (message.equalsIgnoreCase("bookmarked")) {
			filter = getResources().getString(R.string.bookmarked);
		} else if (message.equalsIgnoreCase("seen")) {
			filter = getResources().getString(R.string.seen);
		} else if (message.equalsIgnoreCase("form")) {
			filter = getResources().getString(R.string.enquiry_form);
		} else if (message.equalsIgnoreCase("unseen")) {
			filter = getResources().getString(R.string.unseen);
		} else if (message.equalsIgnoreCase("synchronised")) {
			filter = getResources().getString(R.string.synchronizedd);

		}
		filterText.setText(getResources().getString(R.string.you_have_filtered) + " " + filter + " " + getResources().getString(R.string.click_to_reset));

	}

	public void setFeedAdapter(FeedListAdapter feedadapter) {
		this.feedAdapter = feedadapter;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any Enter key press in the activity, not only in the search field, submits a search with
		// the field's current text. The previous results are cleared first, so searchResults holds
		// only this query's hits.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			searchSubmitted = true;

			searchResults.clear();

			new SearchCategoryTask(searchInput.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Show confirmation dialog for deleting a user inbox list item
	 */
	public void showDeleteConfirmation(final Context context, final boolean listSelection, final String inboxId, final int itemPosition) {

		// Shows a delete confirmation sized from the screen. The delete button sends a
		// deleteInboxContent request for inboxId through Utils.startApiUpdateTask with
		// itemPosition. The outcome comes back to ActionReceiver as action_delete_feed_success or
		// action_delete_feed_failed, which removes the row or shows a toast.
		try {

			confirmDialog = new MessageDialog(context, android.R.style.Theme_Dialog);
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

			int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

			confirmDialog.displayDialog(getResources().getString(R.string.delete), getResources().getString(R.string.cancel), getResources().getString(R.string.delete_confirmation), getResources().getString(R.string.delete_content), false,
					screenWidth, screenHeight);

			confirmDialog.getPrimaryButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						Utils.sendLocalBroadcast("action.STOP", context, null);

						String deviceId = SessionState.getInstance().getDeviceId(ListActivity.this);

						JSONObject json = new JSONObject();
						json.put("type", "deleteInboxContent");
						JSONObject dataObj = new JSONObject();
						dataObj.put("uid", DbManager.getInstance().getUserId(deviceId));
						dataObj.put("channel_id", DbManager.getInstance().getChannelId(deviceId, ListActivity.this));
						dataObj.put("inbox_id", inboxId);

						json.put("data", dataObj);
						// The button is made unclickable before the request is sent, so a second
						// tap cannot queue a second delete.
						getConfirmDialog(ListActivity.this).getPrimaryButton().setClickable(false);
						Utils.startApiUpdateTask(ListActivity.this, "contentaction.aspx", json.toString(), 276, itemPosition);

						getConfirmDialog(ListActivity.this).dismiss();
					} catch (Exception ec) {

					}
				}
			});
			confirmDialog.getSecondaryButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getConfirmDialog(ListActivity.this).dismiss();
				}
			});

			confirmDialog.getCloseSection().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getConfirmDialog(ListActivity.this).dismiss();
				}
			});

		} catch (Exception ex) {
			Utils.logException(ex, "showMessageForConfirmation", ListActivity.class.getSimpleName());
		}
	}

	/**
	 * Show status view with text
	 *
	 * @param text
	 */
	public void showStatusInfo(String text) {

		// Shows a white status line in the light font; BookmarkLoadTask uses it for empty and
		// offline states.
		statusInfoText.setVisibility(View.VISIBLE);
		statusInfoText.setTypeface(lightTypeface);
		statusInfoText.setTextColor(Color.WHITE);
		statusInfoText.setText(text);

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		Utils.logMessage("e", "onActivityResult", "RESULT_OK==-1" + "result code==" + resultCode + "requestCode=" + requestCode);

		// resultCode 11 returns updated counts for one row; listItemPos arrives as a String and is
		// parsed, and request codes 20 and 30 apply the same update. resultCode 2001 opens the
		// download manager with type "download" and finishes this screen.
		if (resultCode == 11) {
			try {

				Utils.logMessage("e", "inside Activity result", "setting data");
				if (requestCode == 20) {

					if (data != null) {
						int commentsCount = data.getExtras().getInt("commentsCount");
						int likesCount = data.getExtras().getInt("likesCount");
						int listItemPos = Integer.parseInt(data.getExtras().getString("listItemPos"));

						getFeedAdapter().updateComments(listItemPos, commentsCount);
						getFeedAdapter().updateLikes(listItemPos, likesCount);

					}
				} else if (requestCode == 30) {

					if (data != null) {

						int likesCount = data.getExtras().getInt("likesCount");
						int commentsCount = data.getExtras().getInt("commentsCount");
						getFeedAdapter().updateLikes(Integer.parseInt((data.getExtras().getString("listItemPos"))), likesCount);
						getFeedAdapter().updateComments(Integer.parseInt((data.getExtras().getString("listItemPos"))), commentsCount);
					}

				}
			} catch (Exception e) {
				Utils.logException(e, "onActivityResult", "ListActivity");
			}
		} else if (resultCode == 2001) {

			try {
				Bundle extras = new Bundle();
				extras.putString("type", "download");

				switchActivity(DownloadManagerActivity.class, extras);
				finish();
			} catch (Exception e) {
				Utils.logException(e, "onActivityResult", "ListActivity");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		try {
			// The keyboard is hidden first on every back path.
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

			// An open notification menu is closed and the title reset; otherwise
			// handleClose(false) decides between closing an overlay and finishing.
			if (notificationMenu.getVisibility() == View.VISIBLE) {
				if (!knowledgeFeedShown) {
					notificationMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
				}
				notificationMenu.setVisibility(View.GONE);
				categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				knowledgeFeedShown = false;
				thumbnailProgress.setVisibility(View.GONE);
			} else {
				handleClose(false);
			}

		} catch (Exception ex) {

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.backSection:
				inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				if (notificationMenu.getVisibility() == View.VISIBLE) {
					notificationMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
					notificationMenu.setVisibility(View.GONE);
					categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
					knowledgeFeedShown = false;
					thumbnailProgress.setVisibility(View.GONE);
				} else {
					handleClose(false);
				}

				if ((appVo.getHeaderStyle().equalsIgnoreCase("DARK")) || Utils.isDarkModeEnabled(this)) {
					filterIcon.setImageResource(R.drawable.app_search_icon_white);
				} else {
					filterIcon.setImageResource(R.drawable.app_search_icon);

				}
				break;
			// The filter label acts as a reset: tapping it clears the filter type and reloads the
			// category without it.
			case R.id.filtertext:
				if (!filterText.getText().equals("")) {
					SessionState.getInstance().setFilterType("");

					filterText.setVisibility(View.GONE);
					categoryLoadTask = (CategoryLoadTask) new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { categoryName, "" });

				}
				break;
			case R.id.filterSection:

				hideSoftKeyboard();

				toggleSearchOrFilter();
				break;
			case R.id.categoryNameSection:
				// The category menu is available only in category mode, not in the inbox or the
				// bookmark list.
				if ((!SessionState.getInstance().isLoaded()) && (!isBookmarkedMode)) {
					toggleCategoryMenu();
				}
				break;

			case R.id.closeSearchSection:
				closeSearch();
				if ((appVo.getHeaderStyle().equalsIgnoreCase("DARK")) || Utils.isDarkModeEnabled(this)) {
					filterIcon.setImageResource(R.drawable.app_search_icon_white);
				} else {
					filterIcon.setImageResource(R.drawable.app_search_icon);

				}
				break;

			// The banner tap refreshes the rows and scrolls to the top with the same
			// short-jump-then-smooth-scroll steps as the go-to-top button.
			case R.id.newContentSection:

				if (getFeedAdapter() != null) {
					getFeedAdapter().notifyDataSetChanged();
				}

				if (mainListView.getCount() > 4) {
					if (scrollPosition > 4) {
						mainListView.setSelection(3);
					} else {
						mainListView.setSelection(2);
					}
					mainListView.smoothScrollToPosition(0);
				} else {
					mainListView.smoothScrollToPosition(0);
				}
				newContentSection.setVisibility(View.GONE);
				newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
				topBar.setVisibility(View.VISIBLE);
				break;
			// webDiscoverTask is assigned only here and is not reset in this class, so only the
			// first tap sends a request during the activity's life.
			case R.id.imgwebClipper:
				if (webDiscoverTask == null) {
					webDiscoverTask = new WebDiscoverTask(this);
					webDiscoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
				break;

			// Recording the section as hidden in SessionState keeps the load-more tasks, which
			// check isVisible, from showing it again.
			case R.id.closeWebClipperSection:
				if (webClipperSection.getVisibility() == View.VISIBLE) {
					webClipperSection.setVisibility(View.GONE);
					SessionState.getInstance().setIsVisible(false);
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Rows are rebound after a configuration change so they pick up the new size.
		if (getFeedAdapter() != null) {
			getFeedAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appVo = SessionState.getInstance().getMeta().getApplicationVO();
		AppUiHelper.applyStatusBarColor(this);
		// Phones are locked to portrait; tablets may rotate.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			searchSubmitted = false;
			inboxStartId = "0";
			bookmarkId = "0";

			SessionState.getInstance().setFilterType("");
			apiClient = new ApiClient(ListActivity.this);
			idleTimer = new Timer();
			actionReceiver = new ActionReceiver();
			mainList = new LinkedList();
			snapshotList = new LinkedList();
			searchResults = new LinkedList();
			filterList = new LinkedList();

			DatabaseHelper.getInstance(ListActivity.this);

			uid = SessionState.getInstance().getPageTitle();

			deviceId = SessionState.getInstance().getDeviceId(ListActivity.this);
			channelId = DbManager.getInstance().getChannelId(deviceId, ListActivity.this);

			// Without a page title, the user id stored for this device is used and written back to
			// SessionState.
			if (uid == null || uid.equals("")) {
				if (DbManager.getInstance().recordExists(deviceId, "user_id_table", "device_id")) {
					uid = DbManager.getInstance().getUserId(deviceId);
					SessionState.getInstance().setPageTitle(uid);
				}
			}

			// app font
			regularTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Regular.ttf");
			boldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Bold.ttf");
			lightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");
			extraLightTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_ExtraLight.ttf");
			mediumTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf");
			semiBoldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat_SemiBold.ttf");
			lightTypeface2 = Typeface.createFromAsset(getAssets(), "Montserrat_Light.ttf");

			SessionState.getInstance().setActivity(this);
			Utils.fillMetaVoIfEmpty();
			setupContentView();

			// A positive count of pending notifications shows the badge with that number.
			int notifCount = DbManager.getInstance().countPendingNotifications();
			if (notifCount > 0) {
				newNotificationSection.setVisibility(View.VISIBLE);
				notificationBadge.setText("" + notifCount);
			}

			try {
				// A notification launch switches the screen to inbox mode. If the intent has no
				// extras, getBoolean throws here and the inner catch logs it. The notificationPage
				// extra is removed after forwarding, so a recreated activity does not forward the
				// same notification again.
				if ((getIntent() != null) && (getIntent().getExtras().getBoolean("notificationPage", false))) {
					SessionState.getInstance().setIsLoaded(true);
					String notificationCID = getIntent().getExtras().getString("cid");

					if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {

						if (appVo.isShowStatusApp()) {
							Utils.openNotificationPage(this, getIntent().getExtras(), true);
						} else {
							Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
						}

					} else if ((notificationCID != null && !notificationCID.equals("")) && !notificationCID.isEmpty()) {

						Intent intent = new Intent(ListActivity.this, NotificationActivity.class);
						Utils.copyNotificationExtras(this, intent, getIntent().getExtras());
						if (getIntent() != null && getIntent().getExtras() != null) {
							intent.putExtra("message", getIntent().getExtras().getString("message"));
							intent.putExtra("cid", getIntent().getExtras().getString("cid"));
							intent.putExtra("fromDownloads", getIntent().getExtras().getBoolean("fromDownloads", false));

						}

						DbManager.getInstance().clearPendingInboxNotifications();
						getIntent().removeExtra("notificationPage");
						Utils.startIntentActivity(ListActivity.this, intent, true);

					}

				}
			} catch (Exception ex) {
				Utils.logException(ex, "onCreate", "ListActivity");
			}

			webClipperSection.setVisibility(View.GONE);
			notificationSection.setVisibility(View.GONE);
			Utils.logMessage("d", "Step 1-", "Oncreate Called");
			// Cached content is shown first: category rows in category mode, inbox rows in inbox
			// mode. The inbox drops the footer here; its paging task adds it again while loading.
			if (!SessionState.getInstance().isLoaded()) {
				if (getIntent().getExtras().getString("categoryid") != null) {
					categoryId = getIntent().getExtras().getString("categoryid");
				}
				Utils.logMessage("d", "Step 1.1-", "Got Category Id" + categoryId);

				loadCachedCategoryItems();

				if (cachedCategoryList.size() > 0) {
					Utils.logMessage("d", "Step 1.2-", "Going to set adapter ");

					setFeedAdapter(new FeedListAdapter(this, this, 0, mainList, appVo));
					mainListView.setAdapter(getFeedAdapter());

					Utils.logMessage("d", "Step 1.3-", "Adapter Set");
				}
			} else {

				loadCachedInboxItems();

				if (cachedInboxList.size() > 0) {
					setFeedAdapter(new FeedListAdapter(this, this, 0, mainList, appVo));
					mainListView.setAdapter(getFeedAdapter());

					// Remove Footer
					mainListView.removeFooterView(footerView);

				}

			}
			Utils.logMessage("d", "Step 2-", "launchSecondScreen Called from Oncreate");
			handleLaunchIntent(getIntent());

		} catch (Exception ec) {
			Utils.logCrashToFile(9078, "Error in onCreate ListActivity:" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ec);
		}

		// The menus and the broadcast receiver are set up even when the block above threw.
		setupMenuLayouts();

		registerActionReceiver();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;

	}

	@Override
	public void onDestroy() {

		// Resets shared session state for whatever screen comes next: the inbox flag goes back to
		// false, and the shared content maps and cached lists are emptied.
		try {
			Utils.unregisterLocalReceiver(ListActivity.this, actionReceiver);
			SessionState.getInstance().setErrorText("");

			SessionState.getInstance().setIsLoaded(false);
			SessionState.getInstance().getContent().getMap().clear();
			SessionState.getInstance().getContent().getFiltermap().clear();
			cachedCategoryList.clear();
			cachedInboxList.clear();

		} catch (Exception e) {
			Utils.logException(e, "onDestroy", "ListActivity");
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent new_intent) {

		try {
			// A new intent restarts inbox paging from the first page.
			inboxStartId = "0";

			String type = "";
			if (new_intent != null) {
				if (new_intent.getExtras().getBundle("bundle") != null) {
					type = new_intent.getExtras().getBundle("bundle").getString("type");

				}
			}

			// A bookmark intent skips handleLaunchIntent and super.onNewIntent, and reloads
			// bookmarks from the first page.
			if (type.equalsIgnoreCase("bookmarked")) {
				isBookmarkedMode = true;
				bookmarkId = "0";

				categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
				notificationSection.setVisibility(View.GONE);
				filterSection.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);

				bookmarkLoadTask = new BookmarkLoadTask();
				bookmarkLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
			} else {
				Utils.logMessage("d", "Step 2-", "launchSecondScreen Called from OnNewIntent");
				handleLaunchIntent(new_intent);
				super.onNewIntent(new_intent);

			}

		} catch (Exception ec) {
			Utils.logException(ec, "onNewIntent", "ListActivity");
		}

	}

	@Override
	public void onPause() {
		// Reports the screen going to the background before the base class handles the pause.
		Utils.reportScreenSleep(ListActivity.this);
		super.onPause();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {

			// The category title is hidden while a search is submitted or the search bar is open.
			if (searchSubmitted) {
				categoryNameSection.setVisibility(View.GONE);
			} else if (searchLayout.getVisibility() == View.VISIBLE) {
				categoryNameSection.setVisibility(View.GONE);
			} else {
				categoryNameSection.setVisibility(View.VISIBLE);
			}
			// A "bookmarked" extra is recorded once in SessionState's error text.
			if ((getIntent().getExtras() != null) && getIntent().getBooleanExtra("bookmarked", false) && !SessionState.getInstance().getErrorText().equalsIgnoreCase("bookmarked")) {
				SessionState.getInstance().setErrorText("bookmarked");
			}
			topBar.setVisibility(View.VISIBLE);

			if (isBookmarkedMode) {
				categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
			}

			// Each resume reloads the inbox: with rows on screen GetInboxContentTask refreshes
			// them, otherwise InboxLoadTask loads the first page.
			if (SessionState.getInstance().isLoaded()) {

				if (!mainList.isEmpty() && mainList != null) {
					new GetInboxContentTask(ListActivity.this, appVo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					inboxStartId = "0";
					new InboxLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}

			}

		} catch (Exception ec) {
			Utils.logException(ec, "onResume", ListActivity.class.getSimpleName());
		}

		// Resume bookkeeping is handed to Utils together with the pause_resume_info_Pref
		// preferences, which are kept in pauseResumeInfoPrefs.
		Utils.handleAppResume(ListActivity.this, pauseResumeInfoPrefs = getSharedPreferences("pause_resume_info_Pref", 0));
		SessionState.getInstance().setIsFromPush(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {

			// Unless this launch syncs all contents, an empty or missing content map makes the
			// screen re-initialise the database helper and register itself with SessionState.
			if (getIntent().getExtras() == null || (getIntent().getExtras() != null && !getIntent().getExtras().getBoolean("syncallcontents"))) {
				int count = SessionState.getInstance().getContent() != null ? SessionState.getInstance().getContent().getMap().size() : 0;

				if (SessionState.getInstance().getContent() == null || count == 0) {
					DatabaseHelper.getInstance(ListActivity.this);
					SessionState.getInstance().setActivity(this);

					showInboxTitle();

					SessionState.getInstance().getContent().getMap().size();

				}

			}

			// isReady is true only between onStart and onStop.
			SessionState.getInstance().setIsReady(true);

		} catch (Exception ec) {
			Utils.logException(ec, "onStart", "ListActivity");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SessionState.getInstance().setIsReady(false);

	}

	public void hideSoftKeyboard() {

		try {
			// Posted the same way as in showSoftKeyboard, so it runs after the current event.
			searchInput.postDelayed(new Runnable() {
				@Override
				public void run() {

					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(getSearchInput(ListActivity.this).getWindowToken(), 0);
				}
			}, 0L);

		} catch (Exception ec) {
			Utils.logException(ec, "HideKeyBoard", "ListActivity");
		}

	}

	/**
	 * Set up the filter and category menu lists
	 */
	public void setupMenuLayouts() {

		// The menus are 60% of the screen width, e.g. 648 px on a 1080 px screen. The snapshot is
		// refreshed on every call, and the category menu is given the category list held by
		// SessionState's metadata.
		try {

			// menus take 60% of the screen width
			int menuWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6);

			copyMainListToSnapshot();
			filterMenu.getLayoutParams().width = menuWidth;
			filterMenu.setAdapter(new FilterMenuAdapter());

			categoryMenu.getLayoutParams().width = menuWidth;
			categoryMenu.setAdapter(new CategoryMenuAdapter(SessionState.getInstance().getMeta().getCategoryarray()));

		} catch (Exception ex) {
			Utils.logException(ex, "addMenuLayout", ListActivity.class.getSimpleName());
		}

	}

	/**
	 * Converts the response string to JSON
	 *
	 * @param responseString
	 * @return the parsed object, or null if it is not valid JSON
	 */
	public JSONObject parseJsonObject(String responseString) {
		// Returns null for text that is not a JSON object; parseBookmarkList and parseInboxList
		// skip a null object.
		JSONObject json = null;

		try {
			json = new JSONObject(responseString);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}

		return json;
	}

	/**
	 * Applies broadcasts from other screens and from the API update task to the rows in mainList
	 * and to the adapter. Each action is tested by its own if; an exception in any branch is
	 * logged and the remaining branches are skipped.
	 */
	public class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				if (intent.getAction().equals("action_update_comment_count")) {
					int commentCount = intent.getExtras().getBundle("bundle").getInt("commentsCount");

					String cid = intent.getExtras().getBundle("bundle").getString("cid");
					int count = 0;

					// Linear search by cid. Only the first matching row is updated, and an empty
					// cid skips the update.
					if (!TextUtils.isEmpty(cid)) {
						if ((mainList) != null && (mainList).size() > 0) {
							while (count < (mainList).size()) {

								if (((DataVO) ((mainList)).get(count)).getCid().equals(cid)) {
									((DataVO) ((mainList)).get(count)).setComments(commentCount);
									break;
								}
								count++;
							}

							getFeedAdapter().notifyDataSetChanged();
						}
					}

				}

				if (intent.getAction().equals("action_update_likes_views")) {
					int likesCount = intent.getExtras().getBundle("bundle").getInt("like_count");
					String cid = intent.getExtras().getBundle("bundle").getString("cid");

					int count = 0;

					if (!TextUtils.isEmpty(cid)) {
						if ((mainList) != null && (mainList).size() > 0) {
							while (count < (mainList).size()) {

								if (((DataVO) ((mainList)).get(count)).getCid().equals(cid)) {
									((DataVO) ((mainList)).get(count)).setLikes(likesCount);
									break;
								}
								count++;
							}

							getFeedAdapter().notifyDataSetChanged();
						}
					}

				}

				if (intent.getAction().equals("action_update_likes_views_on_list")) {

					// Posted through the main-thread handler, so the adapter refresh runs on the
					// UI thread.
					getUiHandler(ListActivity.this).post(new Runnable() {

						@Override
						public void run() {

							getFeedAdapter().notifyDataSetChanged();

						}
					});

				}

				if (intent.getAction().equals("Refresh_Update_Also_Seen_Count")) {

					final Bundle bundle = intent.getExtras().getBundle("bundle");
					// Seen-by counts are updated by row position, not by cid.
					final int position = bundle.getInt("itemPosition");
					final boolean addMeToList = bundle.getBoolean("addMeToList");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getFeedAdapter().updateSeenByCount(position, addMeToList);
						}
					});

				}

				if (intent.getAction().equals("action_delete_feed_success")) {
					// The confirmation dialog is dismissed before the row at itemPosition is
					// removed from the adapter.
					getConfirmDialog(ListActivity.this).dismiss();
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getFeedAdapter().deleteItem(itemPosition);

						}
					});
				}

				if (intent.getAction().equals("action_delete_feed_failed")) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The failure toast appears only while the confirmation is still open.
							if (getConfirmDialog(ListActivity.this).isShowing()) {
								getConfirmDialog(ListActivity.this).dismiss();

								Toast.makeText(ListActivity.this, ListActivity.this.getResources().getString(R.string.problem_occured_action_not_completed), Toast.LENGTH_SHORT).show();

							}
						}
					});
				}

				if (intent.getAction().equals("load_specific_cid")) {
					intent.getExtras().getBundle("bundle").getInt("itemPosition");
				}

				if (intent.getAction().equals("finish_all_activities_close_app")) {

					finish();

				}

				if (intent.getAction().equals("action_bookmark_unsuccessful")) {
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					// -1 means there is no row to update; otherwise the adapter toggles the
					// bookmark state of that row.
					if (itemPosition != -1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getFeedAdapter().toggleBookmark(itemPosition);

							}
						});
					}
				}

				if (intent.getAction().equals("action_bookmark_successful")) {
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					// On success the adapter's removeBookmarkAt is called for the row; -1 skips
					// the call.
					if (itemPosition != -1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getFeedAdapter().removeBookmarkAt(itemPosition);
							}
						});
					}
				}

			} catch (Exception ec) {
				Utils.logException(ec, "onReceive", "ListActivity");
			}
		}
	}

	/**
	 * Loads the content of the current category, also used for pull to refresh
	 */
	public class CategoryLoadTask extends AsyncTask {

		/**
		 * The thumbnail spinner, shared with the other loaders.
		 */
		public GifImageView progressView;

		/**
		 * The count is reset on construction, so the footer check in onPostExecute uses only this
		 * response's count.
		 */
		public CategoryLoadTask() {
			totalResultCount = -1;
			progressView = (GifImageView) findViewById(R.id.thumbnailprogress);
		}

		/**
		 * Requests the first page (start 0, size defaultCount) of the current category, with the
		 * search text from the second parameter. An empty module_content becomes the synthetic
		 * answer {"resp":"4"} and resets the count to -1. A non-empty page reloads the category
		 * cache from the database, adds the page to SessionState's content map, and calls
		 * mergeFetchedItems. It returns the response text, "offline" without a connection, or null
		 * after an exception.
		 */
		@Override
		public Object doInBackground(Object[] params) {

			String result = null;
			String data;

			try {

				deviceId = SessionState.getInstance().getDeviceId(ListActivity.this);
				uid = DbManager.getInstance().getUserId(deviceId);

				String channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(ListActivity.this.getApplicationContext()), ListActivity.this.getApplicationContext());

				JSONObject request_json = new JSONObject();
				JSONObject request_object = buildCategoryRequestJson(channelId, "0", defaultCount, uid, (String) params[1], categoryId);

				request_json.put("type", "shortContentJson");

				request_json.put("data", request_object);

				Utils.logMessage("d", "user load more json", request_json.toString());

				data = request_json.toString();
			} catch (JSONException e) {
				Utils.logException(e, "", "");
				data = null;
			}

			if (data != null) {
				try {
					String response;
					if (Utils.isSeamlessDataAllowed(ListActivity.this)) {
						response = apiClient.sendRequest(data, "GetCategoryContent.aspx", 276);

						if (response != null && !response.equalsIgnoreCase("timedout")) {

							JSONObject responseJsonObj = new JSONObject(response);

							try {
								totalResultCount = Integer.parseInt(responseJsonObj.optString("total_result_count"));
							} catch (NumberFormatException nfe) {
							}
							if (responseJsonObj.has("module_content")) {
								JSONArray dataListJson = responseJsonObj.optJSONArray("module_content");

								if (dataListJson != null) {

									// The in-memory cache list is emptied, then refilled from the
									// database just before merging, so the comparison uses what is
									// stored now.
									if (getCachedCategoryList(ListActivity.this).size() > 0) {
										getCachedCategoryList(ListActivity.this).clear();
									}

									if (dataListJson.length() <= 0) {
										totalResultCount = -1;
										response = "{\"resp\":\"4\"}";

									} else {

										setCachedCategoryList(ListActivity.this, DbManager.getInstance().getCacheListByCategory(categoryId));

										apiClient.fillDataList(SessionState.getInstance().getContent().getMap(), dataListJson, ListActivity.this, true, false, true, categoryId,
												responseJsonObj.optString("total_result_count"));

										showCategoryItemsResult(ListActivity.this, "" + defaultCount, response);

									}
								}
							}
						}
					} else {
						response = "offline";
					}
					result = response;
				} catch (Exception ec) {
					Utils.logCrashToFile(9078, "Error GetLibraryTask in ListActivity: GetCategoryContent.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, ec);
					Utils.logException(ec, "", "");
				}
			}

			return result;

		}

		@Override
		public void onCancelled() {
		}

		/**
		 * Shows the spinner when a category tap requested it or when nothing is on screen; with
		 * cached rows already on screen they are rebound at once. allowAutoLoad is cleared so that
		 * scroll paging waits for this load.
		 */
		@Override
		public void onPreExecute() {

			try {

				if (isProgressVisible(ListActivity.this)) {
					progressView.setVisibility(View.VISIBLE);
				}

				if (mainList.size() != 0 && !mainList.isEmpty()) {
					if (getCachedCategoryList(ListActivity.this).size() > 0 && mainList.size() > 0) {

						setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, appVo));
						mainListView.setAdapter(getFeedAdapter());

					}
				} else {
					progressView.setVisibility(View.VISIBLE);
				}

				allowAutoLoad = false;

			} catch (Exception ec) {
				Utils.logCrashToFile(9078, "Error onPreExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ec);

			}

		}

		/**
		 * Shows offline or timeout notices, merges the page into mainList according to
		 * resultOffset, decides whether the footer stays, handles resp codes and restores the
		 * scroll position. Afterwards it stops the refresh spinner, re-enables auto loading, and
		 * rebuilds the menus and the snapshot.
		 */
		@Override
		public void onPostExecute(Object resultObj) {
			super.onPostExecute(resultObj);
			String result = (String) resultObj;

			try {
				// Reset so that only rows added by this response are counted.
				newItemCount = 0;

				if (progressView != null) {
					if (progressView.getVisibility() == View.VISIBLE) {
						progressView.setVisibility(View.GONE);

					}
				}

				if (result != null) {

					if (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("offline")) {
						if (result.equalsIgnoreCase("offline")) {
							contentStatsText.setText(getResources().getString(R.string.you_are_offline));
						} else if (result.equalsIgnoreCase("timedout")) {
							contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
						}
						if (contentStatsText.getVisibility() != View.VISIBLE) {
							HeightAnimation anim = new HeightAnimation(contentStatsText, 1000, 0);
							anim.setInitialHeight(contentStatsText.getHeight());
							if (!contentStatsText.getText().toString().equals("")) {
								contentStatsText.startAnimation(anim);

							}
						}

					}

					// The in-memory cache is empty after a first load for this category. Up to
					// displayCount items from the content map are appended, skipping cids already
					// shown, and a new adapter is bound if anything was added.
					if (getCachedCategoryList(ListActivity.this).size() == 0) {

						for (int i = 0; i < displayCount; i++) {

							if ((i < (SessionState.getInstance().getContent().getMap().size()))) {

								if (!Utils.containsCid(mainList, ((DataVO) SessionState.getInstance().getContent().getMap().get(i)).getCid())) {
									mainList.add((DataVO) SessionState.getInstance().getContent().getMap().get(i));

								}

							}
						}

						if (mainList.size() > 0) {
							setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, appVo));
							mainListView.setAdapter(getFeedAdapter());

						}

					} else {

						// Newer items exist, so the content map is walked from the top, collecting
						// items until the first cid already in mainList. Example: map cids 130,
						// 128, 125, 120 with mainList starting at 125 collects 130 and 128, giving
						// newItemCount 2.
						if (getResultOffset(ListActivity.this) > 0) {

							// Adding new positions for newly fetched items

							LinkedList toBeAddedList = new LinkedList();

							for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {
								if (!Utils.containsCid(mainList, ((DataVO) SessionState.getInstance().getContent().getMap().get(i)).getCid())) {
									toBeAddedList.add((DataVO) SessionState.getInstance().getContent().getMap().get(i));
									newItemCount++;

								} else {
									break;
								}

							}
							getFeedAdapter().mergeItems(SessionState.getInstance().getContent().getMap(), toBeAddedList);

							if (newItemCount >= 10) {
								newItemCount = 0;

							}

							// add in reverse so the newest item ends up on top
							for (int i = toBeAddedList.size() - 1; i >= 0; i--) {

								getFeedAdapter().addToTop((DataVO) toBeAddedList.get(i));

							}

							// Banner text: one item takes the singular string, two to nine take
							// the plural string.
							if (newItemCount == 1) {
								getNewContentText(ListActivity.this).setText(newItemCount + getResources().getString(R.string.ListActivity_new_content));
							} else if ((newItemCount > 1) && (newItemCount < 10)) {
								getNewContentText(ListActivity.this).setText(newItemCount + getResources().getString(R.string.ListActivity_new_contents));
							} else if (newItemCount >= 10) {
								getNewContentText(ListActivity.this).setText((newItemCount - 1) + "+" + getResources().getString(R.string.ListActivity_new_contents));
							}

							newContentSection.setVisibility(View.VISIBLE);
							newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_in));
						}

					}

					if (getResultOffset(ListActivity.this) < 0) {// Update of
						// whole
						// list

						if (getResultOffset(ListActivity.this) == -2) {
							// -2 rebuilds mainList from scratch. -1 removes each row i and inserts
							// the fetched item at i, so with 10 rows and 10 fetched items every
							// row is replaced in place. An index out of range is logged and the
							// loop moves on.
							mainList.clear();
						}

						for (int i = 0; i < SessionState.getInstance().getContent().getMap().size(); i++) {

							try {

								if (getResultOffset(ListActivity.this) == -1) {
									mainList.remove(i);
								}

								mainList.add(i, (DataVO) SessionState.getInstance().getContent().getMap().get(i));

							} catch (IndexOutOfBoundsException e) {
								Utils.logException(e, "onPostExecute", "ListActivity");

							}
						}

					}

					// Category paging is allowed again after every full load.
					loadMoreCategoryAllowed = true;

					// Example: a total of 7 with displayCount 7 means everything is on screen, so
					// the footer goes and a visible notice is collapsed.
					if (totalResultCount != -1 && totalResultCount <= displayCount) {
						mainListView.removeFooterView(footerView);

						if (contentStatsText.getVisibility() == View.VISIBLE) {
							HeightAnimation anim = new HeightAnimation(contentStatsText, 500, 1);
							anim.setInitialHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(anim);
						}
					} else if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline") && totalResultCount == -1) {
						try {

							JSONObject json = new JSONObject(result);

							if (json.has("resp")) {
								String responseCode = json.optString("resp");
								if (responseCode.equals("4")) {
									contentStatsText.setText(getResources().getString(R.string.no_content));
									DbManager.getInstance().deleteCacheCategory(categoryId);
									SessionState.getInstance().getContent().getMap().clear();
									getCachedCategoryList(ListActivity.this).clear();
									mainList.clear();
								} else {
									contentStatsText.setText(getResources().getString(R.string.server_unreachable));

								}

							}
						} catch (Exception ex) {
							contentStatsText.setText(getResources().getString(R.string.server_unreachable));
						}

						if (contentStatsText.getVisibility() != View.VISIBLE) {
							HeightAnimation anim = new HeightAnimation(contentStatsText, 700, 0);
							anim.setInitialHeight(contentStatsText.getHeight());
							if (!contentStatsText.getText().toString().equals("")) {
								contentStatsText.startAnimation(anim);
							}
						}

					} else if (!result.equalsIgnoreCase("offline") && !result.equals("timedout") && contentStatsText.getVisibility() == View.VISIBLE) {
						HeightAnimation anim = new HeightAnimation(contentStatsText, 500, 1);
						anim.setInitialHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(anim);
					}

					// Update list-adapter
					if (getFeedAdapter() != null) {

						getFeedAdapter().notifyDataSetChanged();
					}

					// keep the scroll position when new items were added on top
					if (newItemCount > 0) {
						// Example: first visible row 0 with 2 new rows on top selects row 2, the
						// row that was at the top before.
						int x = mainListView.getFirstVisiblePosition();
						if ((x + newItemCount) < getFeedAdapter().getCount()) {

							mainListView.setSelectionFromTop(x + newItemCount, 0);
						}
					}

				}

				else {

					// A null result means the request or the parsing threw.
					contentStatsText.setText(getResources().getString(R.string.server_unreachable));
					if (contentStatsText.getVisibility() != View.VISIBLE) {

						HeightAnimation anim = new HeightAnimation(contentStatsText, 1000, 0);
						anim.setInitialHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(anim);
					}

				}

			} catch (Exception ec) {

				if (getFeedAdapter() != null) {
					getFeedAdapter().notifyDataSetChanged();
				}
				Utils.logCrashToFile(9078, "Error PostExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ec);
				Utils.logException(ec, "", "");

			}

			try {
				// These steps run after success and failure alike.
				swipeContainer.setRefreshing(false);
			} catch (Exception ex) {

			}
			allowAutoLoad = true;
			setupMenuLayouts();
		}

	}

	/**
	 * Loads the first bookmark page from the bookmarkId cursor and marks each received cid as
	 * bookmarked in the local database. It then shows the list in bookmark layout, or a status
	 * line when there are none.
	 */
	public class BookmarkLoadTask extends AsyncTask {

		public String bookmarkResponse = "";

		/**
		 * Looked up when the task is constructed.
		 */
		public GifImageView progressView = (GifImageView) findViewById(R.id.thumbnailprogress);

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {

				// The list is emptied and detached before the request, so old rows do not show
				// under the spinner.
				progressView.setVisibility(View.VISIBLE);
				mainListView.setAdapter(null);
				mainList.clear();
			} catch (Exception ec) {
				Utils.logException(ec, "onPreExecute", "ListActivity");
			}
		}

		@Override
		public Object doInBackground(Object[] params) {

			if (Utils.isSeamlessDataAllowed(ListActivity.this)) {
				try {

					JSONObject request_object = new JSONObject();
					request_object.put("type", "getMyBookmark");

					JSONObject request_json = new JSONObject();

					request_json.put("uid", DbManager.getInstance().getUserId(deviceId));

					request_json.put("channel_id", channelId);

					// Page size 10; the bookmark_id cursor is "0" for the first page.
					request_json.put("bookmark_count", 10);

					request_json.put("bookmark_id", bookmarkId);

					request_object.put("data", request_json);

					bookmarkResponse = new ApiClient(ListActivity.this).sendRequest(request_object.toString(), "contentaction.aspx", 9066);

					// "timedout", "wrongsettings" and "offline" are sentinel strings compared
					// here; they are not JSON.
					if (bookmarkResponse != null && !bookmarkResponse.equalsIgnoreCase("timedout") && !bookmarkResponse.equalsIgnoreCase("wrongsettings") && !bookmarkResponse.equalsIgnoreCase("offline")) {

						parseCategoryJsonOf(ListActivity.this, parseJsonObject(bookmarkResponse));
						if (getBookmarkList(ListActivity.this).size() > 0) {

							for (int i = 0; i < getBookmarkList(ListActivity.this).size(); i++) {
								// Each received cid is marked with 1 in the local bookmark table.
								DbManager.getInstance().saveBookmark(((DataVO) getBookmarkList(ListActivity.this).get(i)).getCid(), 1);
							}

							if (getBookmarkList(ListActivity.this).size() < 10) {
								setBookmarkDisplayCount(ListActivity.this, getBookmarkList(ListActivity.this).size());
							} else {
								setBookmarkDisplayCount(ListActivity.this, 10);
							}

							bookmarkResponse.contains("\"resp\"");

						}
						return bookmarkResponse;
					}

					// A timeout is reported through NotificationHandler with the system message
					// title.
					if (bookmarkResponse.equalsIgnoreCase("timedout")) {
						NotificationHandler.routeNotification(ListActivity.this, getResources().getString(R.string.systemmessage),
								getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
					}
				} catch (Exception ec) {
					Utils.logCrashToFile(9078, "Error GetBookmarkTask in ListActivity: contentaction.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, ec);

				}
			} else {

				NotificationHandler.routeNotification(ListActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11,
						0, false, "");
			}
			return bookmarkResponse;
		}

		@Override
		public void onPostExecute(Object resultObj) {
			super.onPostExecute(resultObj);
			try {

				// applyKnowledgeFeed copies bookmarkList into mainList with the bookmark adapter.
				// An empty list shows "no bookmarks" when online and the offline notice otherwise.
				if (getBookmarkList(ListActivity.this).size() > 0) {

					applyKnowledgeFeed(ListActivity.this, getBookmarkList(ListActivity.this), true);

					statusInfoText.setVisibility(View.GONE);

				} else {
					if (Utils.isSeamlessDataAllowed(getApplicationContext())) {
						showStatusInfo(getResources().getString(R.string.no_bookmarkedContents_available));
					} else {
						showStatusInfo(getResources().getString(R.string.you_are_offline));
					}

				}

				// refresh view if any data is updated
				if (mainListView.getAdapter() != null) {
					getFeedAdapter().notifyDataSetChanged();
				}

				// The footer is hidden rather than removed; LoadMoreBookmarksTask re-adds the same
				// view when paging.
				loadMoreBookmarksAllowed = true;
				if (footerView != null) {
					footerView.setVisibility(View.GONE);
				}

				// remove the progress bar

				if (progressView != null) {
					progressView.setVisibility(View.GONE);
				}
			} catch (Exception ec) {

				Utils.logCrashToFile(9078, "Error PostExecute GetBookmarkTask in ListActivity: contentaction.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ec);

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
	 * Loads the first inbox page, replaces the inbox cache, and shows up to 10 rows, with status
	 * notices for offline, timeout and empty answers.
	 */
	public class InboxLoadTask extends AsyncTask {

		public String inboxResponse;
		public String inboxCount = "10";
		public GifImageView progressView = (GifImageView) findViewById(R.id.thumbnailprogress);

		@Override
		public Object doInBackground(Object[] params) {
			String channelId = "", uid = "";
			try {

				channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(ListActivity.this.getApplicationContext()), ListActivity.this.getApplicationContext());
				inboxCount = "10";

				uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(ListActivity.this.getApplicationContext()));

				JSONObject request_object;
				// Starting a plain inbox load clears the search query.
				searchText = "";
				request_object = buildInboxRequestJson(channelId, inboxStartId, inboxCount, uid);

				Utils.logMessage("d", "user json", request_object.toString());

				// The connection check comes after building the request, so without a connection
				// "offline" is returned and nothing is sent.
				if (!Utils.isSeamlessDataAllowed(ListActivity.this)) {
					return "offline";
				}

				inboxResponse = apiClient.sendRequest(request_object.toString(), "ContentInbox.aspx", 276);

				if (inboxResponse != null && !inboxResponse.equalsIgnoreCase("timedout")) {
					if (cachedInboxList != null && cachedInboxList.size() > 0) {
						cachedInboxList.clear();
					}

					// cachedInboxList is read from the database before saveInboxResponse rewrites
					// the cache, so it holds the cache as it was before this response.
					// onPostExecute uses it to decide whether to show an empty-state notice.
					cachedInboxList = DbManager.getInstance().getInboxCacheList();
					// parses the response and refreshes the inbox cache
					saveInboxResponse(inboxResponse);
				}

			} catch (JSONException e) {
				Utils.logException(e, "GetInboxContent-doInBack-JSONEx", "ListActivity");

			} catch (Exception e) {
				Utils.logException(e, "GetInboxContent-doInBack-Ex", "ListActivity");

			}

			return inboxResponse;

		}

		@Override
		public void onPostExecute(Object responseObj) {
			super.onPostExecute(responseObj);
			String resultText = (String) responseObj;
			try {
				String toastMsg;
				if (resultText != null && !resultText.equalsIgnoreCase("timedout") && !resultText.equalsIgnoreCase("offline")) {

					// The response is parsed and the cache rewritten a second time, here on the UI
					// thread. mainList is then rebuilt from the first inboxLoadCount entries of
					// inboxList, skipping repeated inbox ids.
					saveInboxResponse(resultText);
					mainList.clear();
					for (int i = 0; i < inboxLoadCount; i++) {
						if (!Utils.containsInboxId(mainList, ((DataVO) inboxList.get(i)).getInbox_id())) {
							mainList.add((DataVO) inboxList.get(i));
						}
					}

					if (mainList.size() > 0) {

						setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, appVo));
						if (getFeedAdapter() != null) {
							getFeedAdapter().notifyDataSetChanged();
							mainListView.setAdapter(getFeedAdapter());
						} else {
							mainListView.setAdapter(getFeedAdapter());
						}
						setupMenuLayouts();
					}

					// clear the pending notification from device
					DbManager.getInstance().clearPendingInboxNotifications();

					if (getFeedAdapter() != null && newContentSection.getVisibility() != View.VISIBLE) {
						getFeedAdapter().notifyDataSetChanged();
					}
					try {
						JSONObject json = new JSONObject(resultText);

						if (json.has("resp")) {

							String responseCode = json.optString("resp");

							// resp "0" or "1" maps to server unreachable, "4" to no content, and
							// other codes to no message. An answer without resp yields the
							// no-content text, but it is shown only under the condition below.
							if (responseCode.equals("0") || responseCode.equals("1")) {
								toastMsg = getResources().getString(R.string.server_unreachable);
							} else if (responseCode.equals("4")) {
								toastMsg = getResources().getString(R.string.no_content);
							} else {
								toastMsg = "";
							}

						} else {

							toastMsg = getResources().getString(R.string.no_content);

						}
					} catch (Exception exception) {
						Utils.logException(exception, "GetInboxContent-PostExec", "ListActivity");
						toastMsg = "";
					}

				} else if ("offline".equalsIgnoreCase(resultText)) {
					toastMsg = getResources().getString(R.string.you_are_offline);
				} else if ("timedout".equalsIgnoreCase(resultText)) {
					toastMsg = getResources().getString(R.string.connection_timeout_exception);
				} else {
					toastMsg = "";
				}

				// A notice is shown only when the first-load spinner was up and both the old cache
				// and the new list are empty; an empty message falls back to server unreachable.
				if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
					progressView.setVisibility(View.GONE);
					if (cachedInboxList.size() == 0 && inboxList.size() == 0) {

						String message = toastMsg.equalsIgnoreCase("") ? getResources().getString(R.string.server_unreachable) : toastMsg;

						contentStatsText.setText(message);

						HeightAnimation anim = new HeightAnimation(contentStatsText, 1000, 0);
						anim.setInitialHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(anim);

					}
				}
			} catch (Exception ec) {
				Utils.logException(ec, "GetInboxContent-PostExec1", "ListActivity");
			}

			loadMoreInboxAllowed = true;
			try {

				if (getFeedAdapter() != null) {
					getFeedAdapter().notifyDataSetChanged();
				}
				swipeContainer.setRefreshing(false);

			} catch (Exception ex) {
				Utils.logException(ex, "GetInboxContent-PostExec2", "ListActivity");
			}

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {

				// The spinner is shown only when there is no cached inbox; otherwise the cached
				// rows stay visible and are refreshed.
				if ((cachedInboxList != null && cachedInboxList.size() == 0) || cachedInboxList.isEmpty()) {
					try {
						progressView.setVisibility(View.VISIBLE);

					} catch (Exception ex) {
						progressView.setVisibility(View.VISIBLE);
					}

				} else if (cachedInboxList != null && cachedInboxList.size() > 0) {
					if (mainList.size() > 0) {

						if (getFeedAdapter() != null) {
							getFeedAdapter().notifyDataSetChanged();
						} else {
							setFeedAdapter(new FeedListAdapter(ListActivity.this, ListActivity.this, 0, mainList, appVo));
							mainListView.setAdapter(getFeedAdapter());
						}
					}
				}
			} catch (Exception ec) {
				Utils.logException(ec, "GetInboxContent-PreExec", "ListActivity");
			}

		}

	}

	/**
	 * Shows or hides the top bar while the list is dragged
	 */
	public class ListTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		/**
		 * Raw Y positions of the current and previous move events; previousY -1 marks that no move
		 * has been seen since the finger was last lifted.
		 */
		public float currentY;
		public boolean scrollable;
		public float previousY = -1.0F;

		public Context context;
		public GestureDetector gestureDetector;
		public boolean enabled;

		public ListTouchListener(Context context) {
			this(context, null);
		}

		public ListTouchListener(Context context, GestureDetector gestureDetector) {
			if (gestureDetector == null) {
				gestureDetector = new GestureDetector(context, this);
			}
			this.context = context;
			this.gestureDetector = gestureDetector;

			enabled = true;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// On each move it decides whether the list can scroll, then compares the finger's raw
			// Y with the previous move. Moving up by more than 3 px hides the top bar, and moving
			// down by more than 3 px shows it. Returning false lets the list handle the same
			// events and scroll normally.
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					try {
						Adapter mAdapter = mainListView.getAdapter();

						if (mAdapter != null) {
							// The content height is estimated as the list's measured height, taken
							// with no height limit, times the item count, plus one divider per
							// item. Example: 200 px times 12 items plus 12 dividers of 2 px gives
							// 2424 px, above a 1600 px view, so the list counts as scrollable.
							mainListView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							int totalHeight = mainListView.getMeasuredHeight() * mAdapter.getCount() + (mAdapter.getCount() * mainListView.getDividerHeight());

							if (totalHeight > mainListView.getHeight()) {
								scrollable = true;
							} else {
								scrollable = false;
							}

							currentY = motionEvent.getRawY();

							if (previousY != -1 && scrollable) {
								int yTrigger = 3;
								if (previousY > (currentY + yTrigger)) {// swipe up
									if (getTopBar(ListActivity.this).getVisibility() != View.GONE) {

										getTopBar(ListActivity.this).setVisibility(View.GONE);

										Animation animation = AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top);
										getTopBar(ListActivity.this).setAnimation(animation);

										if (searchLayout.getVisibility() == View.VISIBLE) {
											hideSoftKeyboard();
										}

									}
								} else if ((previousY + yTrigger) < currentY) {

									if (getTopBar(ListActivity.this).getVisibility() != View.VISIBLE) {

										getTopBar(ListActivity.this).setVisibility(View.VISIBLE);

										Animation animation = AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_top_to_bottom);
										getTopBar(ListActivity.this).setAnimation(animation);

									}
								}
							}
						}
						// The sample is kept even after an exception, so the next move compares
						// against it.
						previousY = currentY;
					} catch (Exception e) {
						previousY = currentY;
					}
					break;

				case MotionEvent.ACTION_UP:
					// Lifting the finger resets the comparison and closes both menus.
					previousY = -1;

					categoryMenu.setVisibility(View.GONE);
					filterMenu.setVisibility(View.GONE);

					break;
			}

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Utils.logMessage("d", "on scroll", "gesture detector");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

	}

	/**
	 * Sends a getWebDiscover request to UserAccount.aspx for this user and channel. A usable
	 * answer is returned, other failures give null, and a timeout is reported through
	 * NotificationHandler.
	 */
	public class WebDiscoverTask extends AsyncTask {
		public Context context;
		public ApiClient apiClient;

		public WebDiscoverTask(Context context) {
			this.context = context;
			apiClient = new ApiClient(ListActivity.this);

		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Object doInBackground(Object[] params) {

			String response = null;
			if (Utils.isSeamlessDataAllowed(context)) {
				// Network is available

				try {
					JSONObject request_object = new JSONObject();

					request_object.put("type", "getWebDiscover");

					JSONObject request_json = new JSONObject();

					request_json.put("uid", DbManager.getInstance().getUserId(deviceId));

					request_json.put("channel_id", channelId);

					request_object.put("data", request_json);

					response = new ApiClient(context).sendRequest(request_object.toString(), "UserAccount.aspx", 9066);
					if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline")) {
						return response;
					}

					if (!response.equalsIgnoreCase("timedout")) {
						return null;
					}

					NotificationHandler.routeNotification(ListActivity.this, getResources().getString(R.string.systemmessage),
							getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");

				} catch (Exception ec) {
					Utils.logCrashToFile(9078, "Error GetWebDiscoverTask in ListActivity: UserAccount.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, ec);

				}

			} else {

				NotificationHandler.routeNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false,
						"");
			}

			return response;
		}

		@Override
		public void onPostExecute(Object result) {
			String resultText = (String) result;
			if (resultText != null) {
				resultText.equalsIgnoreCase("activitydestroyed");
			}

		}

	}

	/**
	 * Menu of content-type filters built from fillFilterTypes. Rows are inflated anew on every
	 * getView call, and the current filter is shown in red. A tap sets the filter in SessionState,
	 * starts FilteredContentTask2 and closes the menu.
	 */
	public class FilterMenuAdapter extends BaseAdapter {
		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		public ArrayList filterTypes;

		public FilterMenuAdapter() {
			super();
			filterTypes = new ArrayList();
			fillFilterTypesFor(ListActivity.this, filterTypes);
		}

		@Override
		public int getCount() {
			return filterTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return this.filterTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layoutView;
			TextView filterName;
			ImageView imageIcon;
			final String filterType = (String) this.getItem(position);

			layoutView = inflater.inflate(R.layout.sliding_menu_item, null);
			filterName = (TextView) layoutView.findViewById(R.id.menu_description);
			imageIcon = (ImageView) layoutView.findViewById(R.id.menu_icon);
			// The icon size comes from SessionState.getCount(), shared with the category menu
			// rows.
			imageIcon.getLayoutParams().width = SessionState.getInstance().getCount();
			imageIcon.getLayoutParams().height = SessionState.getInstance().getCount();

			filterName.setTypeface(lightTypeface);

			if (filterType.equalsIgnoreCase("v")) {
				filterName.setText(getResources().getString(R.string.video));
			} else if (filterType.equalsIgnoreCase("audio")) {
				filterName.setText(getResources().getString(R.string.audio));
			} else if (filterType.equalsIgnoreCase("p")) {
				filterName.setText(getResources().getString(R.string.presentation));
			} else if (filterType.equalsIgnoreCase("pdf")) {
				filterName.setText(getResources().getString(R.string.pdf));
			} else if (filterType.equalsIgnoreCase("q")) {
				filterName.setText(getResources().getString(R.string.quiz));
			} else if (filterType.equalsIgnoreCase("s")) {
				filterName.setText(getResources().getString(R.string.survey));
			} else if (filterType.equalsIgnoreCase("embed")) {
				filterName.setText(getResources().getString(R.string.embed));
			} else if (filterType.equalsIgnoreCase("n")) {
				filterName.setText(getResources().getString(R.string.article));
			} else if (filterType.equalsIgnoreCase("article")) {
				filterName.setText(getResources().getString(R.string.url));
			} else if (filterType.equalsIgnoreCase("ig")) {
				filterName.setText(getResources().getString(R.string.image_gallery));
			} else if (filterType.equalsIgnoreCase("text")) {
				filterName.setText(getResources().getString(R.string.message));
			} else if (filterType.equalsIgnoreCase("bookmarked")) {
				filterName.setText(getResources().getString(R.string.bookmarked));
			} else if (filterType.equalsIgnoreCase("seen")) {
				filterName.setText(getResources().getString(R.string.seen));
			} else if (filterType.equalsIgnoreCase("unseen")) {
				filterName.setText(getResources().getString(R.string.unseen));
			} else if (filterType.equalsIgnoreCase("synchronised")) {
				filterName.setText(getResources().getString(R.string.synchronizedd));
			} else if (filterType.equalsIgnoreCase("form")) {
				filterName.setText(getResources().getString(R.string.enquiry_form));
			}

			// Highlight selected filter type
			if (filterType.equalsIgnoreCase(SessionState.getInstance().getFilterType())) {
				filterName.setTextColor(Color.RED);
			} else {
				filterName.setTextColor(getResources().getColor(R.color.dgray));

			}

			layoutView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					TextView filter = (TextView) view.findViewById(R.id.menu_description);

					filter.setTextColor(Color.RED);
					notifyDataSetChanged();

					SessionState.getInstance().setFilterType(filterType);
					filterList.clear();
					new FilteredContentTask2(ListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					filterMenu.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
					filterMenu.setVisibility(View.GONE);
				}
			});
			return layoutView;
		}
	}

	/**
	 * Category menu over the list given in setupMenuLayouts; each row shows a category name and
	 * handles its tap.
	 */
	public class CategoryMenuAdapter extends BaseAdapter {
		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		public ArrayList categories = new ArrayList();

		public CategoryMenuAdapter(ArrayList catList) {
			super();
			this.categories = catList;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return this.categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layoutView;
			TextView categoryName;
			ImageThumbLayout imageIcon;

			final CategoryVO category = (CategoryVO) this.getItem(position);
			layoutView = inflater.inflate(R.layout.sliding_menu_item, null);

			categoryName = (TextView) layoutView.findViewById(R.id.menu_description);

			imageIcon = (ImageThumbLayout) layoutView.findViewById(R.id.imageicon);
			imageIcon.getLayoutParams().width = SessionState.getInstance().getCount();
			imageIcon.getLayoutParams().height = SessionState.getInstance().getCount();

			categoryName.setTypeface(lightTypeface);
			categoryName.setText(category.getName());

			layoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The loader flag is set first, so the next CategoryLoadTask shows its
					// spinner.
					setShowLoader(ListActivity.this, true);
					// In a locked session only the knowledge base entry does anything: it unlocks
					// the session, loads offline content and opens HomePackageActivity.
					if (SessionState.getInstance().isLocked()) {
						// navigate to home package screen.
						if (category.getName().equals(getResources().getString(R.string.knowledge_base))) {
							SessionState.getInstance().setIsLocked(false);
							SessionState.getInstance().setContent(apiClient.getOfflineContent(ListActivity.this));
							SessionState.getInstance().setErrorText("");
							SessionState.getInstance().setPendingAccess(DbManager.getInstance().getPendingAccess());

							Intent intent = new Intent(ListActivity.this, HomePackageActivity.class);
							Utils.startIntentActivity(ListActivity.this, intent, true);

						}
					}

					else if (!category.getName().equalsIgnoreCase(getCategoryNameText(ListActivity.this).getText().toString())) {

						// Picking a different category clears the cache list, the shared content
						// map and mainList, then starts ListActivity with the category extras;
						// topbarCategoryChange makes handleLaunchIntent show cached rows first.
						// Tapping the current category only closes the menu.
						getCachedCategoryList(ListActivity.this).clear();
						SessionState.getInstance().getContent().getMap().clear();
						mainList.clear();
						mainListView.setAdapter(null);
						SessionState.getInstance().setErrorText(category.getName());
						Intent intent = new Intent(ListActivity.this, ListActivity.class);
						intent.putExtra("categoryname", Utils.getJsonStringFromUTF8(category.getName()));
						intent.putExtra("categoryid", category.getCategoryId());
						intent.putExtra("topbarCategoryChange", true);
						intent.putExtra("categorydesc", Utils.getJsonStringFromUTF8(category.getDescription()));

						// Removing badge count when a category is opened.
						if (category.isNewCategory() || category.isNewCatContent()) {
							// New-category and new-content badges are cleared, and the updated
							// category replaces its entry at the same index in the stored
							// metadata, so the badge stays off next time.
							category.setNewCategory(false);
							category.setNewCatContent(false);
							category.setSeen(true);
							ArrayList categoryList = DbManager.getInstance().getMetaData().getCategoryarray();
							int catPosition = Utils.indexOfCategory(categoryList, category);
							if (catPosition != -1) {
								categoryList.remove(catPosition);
								categoryList.add(catPosition, category);
								SessionState.getInstance().getMeta().setCategoryarray(categoryList);
								DbManager.getInstance().insertMetaData(SessionState.getInstance().getMeta());

							}
						}
						// Reports the access for this category id.
						Utils.sendCategoryAccessed(ListActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078,
								category.getCategoryId(), "0");
						Utils.startIntentActivity(ListActivity.this, intent, false);

					}

					categoryMenu.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
					categoryMenu.setVisibility(View.GONE);
				}
			});
			return layoutView;
		}
	}

	/**
	 * Runs a search for the query given to the constructor. In category mode it queries
	 * GetCategoryContent with the category, filter and page size 10; in inbox mode it queries
	 * ContentInbox from inbox id "0" with 15 items. Hits are parsed with apiClient.parseContent
	 * and added to searchResults without repeated cids, and displayCount becomes their number
	 * capped at 10.
	 */
	public class SearchCategoryTask extends AsyncTask {

		public String result;
		/**
		 * These two fields hide the activity's fields of the same names; the code writes
		 * ListActivity.this.totalResultCount where the activity's count must change.
		 */
		public int totalResultCount = -1;
		public String searchText;
		public GifImageView progressView;

		public SearchCategoryTask(String text) {

			this.searchText = text;
			progressView = (GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		public Object doInBackground(Object[] params) {
			deviceId = SessionState.getInstance().getDeviceId(ListActivity.this);
			uid = DbManager.getInstance().getUserId(deviceId);

			try {
				if (!SessionState.getInstance().isLoaded()) {

					JSONObject requestJson = new JSONObject();
					JSONObject dataJson = new JSONObject();

					requestJson.put("type", "shortContentJson");

					dataJson.put("cat_id", categoryId);
					dataJson.put("uid", DbManager.getInstance().getUserId(deviceId));
					dataJson.put("channel_id", DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(ListActivity.this.getApplicationContext()), ListActivity.this.getApplicationContext()));
					dataJson.put("start_index", defaultStart);
					dataJson.put("expected_size", defaultCount);
					dataJson.put("filter_type", SessionState.getInstance().getFilterType());
					dataJson.put("search_text", searchText);
					requestJson.put("data", dataJson);

					String requestString = requestJson.toString();

					if (Utils.isSeamlessDataAllowed(ListActivity.this)) {
						result = apiClient.sendRequest(requestString, "GetCategoryContent.aspx", 276);

						if ((result != null) && (!result.equals("offline")) && (!result.equals("timedout"))) {
							JSONObject responseJsonObj = new JSONObject(result);

							try {
								totalResultCount = Integer.parseInt(responseJsonObj.optString("total_result_count"));
							} catch (NumberFormatException nfe) {
							}

							try {

								if (responseJsonObj.has("module_content")) {
									JSONArray dataListJson = responseJsonObj.optJSONArray("module_content");

									if (dataListJson != null) {

										// An empty hit list becomes the synthetic {"resp":"4"}
										// answer, so onPostExecute shows "no search content".
										if (dataListJson.length() <= 0) {
											getResources().getString(R.string.no_content);
											result = "{\"resp\":\"4\"}";
											ListActivity.this.totalResultCount = -1;

										} else {

											for (int i = 0; i < dataListJson.length(); i++) {
												JSONObject json = (JSONObject) dataListJson.get(i);
												String newCid = json.optString("cid");

												DataVO dataVo = apiClient.parseContent(SessionState.getInstance().getContent().getMap(), json, newCid, false, true, false, "", "");

												if (!Utils.containsCid(searchResults, dataVo.getCid())) {
													searchResults.add(dataVo);
												}

											}

										}
									}
								}
							} catch (Exception ex) {
							}

							if (searchResults.size() < 10) {
								displayCount = searchResults.size();
								Utils.logMessage("d", "limit to show=", "" + displayCount);
							} else {
								displayCount = 10;
							}
						}
					} else {
						result = "offline";
					}
					return result;
				}
				JSONObject requestJson = new JSONObject();

				String channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(ListActivity.this.getApplicationContext()), ListActivity.this.getApplicationContext());

				requestJson.put("inbox_id", "0");
				requestJson.put("uid", DbManager.getInstance().getUserId(deviceId));
				requestJson.put("channel_id", channelId);

				requestJson.put("inbox_count", "15");
				requestJson.put("filter_type", SessionState.getInstance().getFilterType());
				requestJson.put("search_text", searchText);

				String request = requestJson.toString();
				if (Utils.isSeamlessDataAllowed(ListActivity.this)) {

					result = apiClient.sendRequest(request, "ContentInbox.aspx", 276);

					if ((result != null) && (!result.equals("offline")) && (!result.equals("timedout"))) {
						JSONObject responseJsonObj = new JSONObject(result);

						try {
							if (responseJsonObj.has("moduleInbox")) {
								JSONArray dataListJson = responseJsonObj.optJSONArray("moduleInbox");

								if (dataListJson != null) {

									if (dataListJson.length() <= 0) {
										getResources().getString(R.string.no_content);
										result = "{\"resp\":\"4\"}";
										ListActivity.this.totalResultCount = -1;

									} else {

										for (int i = 0; i < dataListJson.length(); i++) {
											// Inbox hits carry the content under "content_json",
											// unlike category hits.
											JSONObject dataObj = ((JSONObject) dataListJson.get(i)).optJSONObject("content_json");
											String newCid = dataObj.optString("cid");

											DataVO dataVo = apiClient.parseContent(SessionState.getInstance().getContent().getMap(), dataObj, newCid, false, true, false, "", "");

											if (!Utils.containsCid(searchResults, dataVo.getCid())) {
												searchResults.add(dataVo);
											}

										}

									}
								}
							}
						} catch (Exception ex) {
						}

						if (searchResults.size() < 10) {
							displayCount = searchResults.size();
							Utils.logMessage("d", "limit to show=", "" + displayCount);
						} else {
							displayCount = 10;
						}
						return result;
					}

				} else {
					result = "offline";
				}

				return result;

			} catch (Exception ec) {
				Utils.logCrashToFile(9078, "Error SearchCategoryContentAsync in ListActivity: Community.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ec);
				return null;
			}

		}

		/**
		 * Both branches do the same work and differ only in the text shown for a null result. resp
		 * "0" or "1" shows server unreachable, and other resp codes show the no-results notice and
		 * bind searchResults. An answer without resp binds the hits and drops a leftover
		 * no-results notice. The footer is removed when the hits fit on screen: 7 hits give
		 * displayCount 7 and remove it, while 14 give 10 and keep it.
		 */
		@Override
		public void onPostExecute(Object resultObj) {
			super.onPostExecute(resultObj);
			String result = (String) resultObj;
			if (!SessionState.getInstance().isLoaded()) {
				try {
					if (result == null) {

						contentStatsText.setText(getResources().getString(R.string.no_content));

					} else {
						JSONObject json = null;
						if (result.equals("offline")) {
							contentStatsText.setText(getResources().getString(R.string.you_are_offline));

						} else if (!result.equals("timedout")) {

							try {
								json = new JSONObject(result);
							} catch (Exception exception) {
								json = null;
							}

							if (json.has("resp")) {
								if (json.optString("resp").equals("0") || json.optString("resp").equals("1")) {

									contentStatsText.setText(getResources().getString(R.string.server_unreachable));

								} else {
									contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));
									setSearchAdapter(searchResults, false);
								}

							} else {

								if (searchResults.size() > 0) {

									if (progressView != null) {
										if (progressView.getVisibility() == View.VISIBLE) {
											progressView.setVisibility(View.GONE);
										}
									}
									if (contentStatsText.getVisibility() == View.VISIBLE) {
										if (contentStatsText.getText().equals(getResources().getString(R.string.no_searchContent_available))) {
											contentStatsText.setVisibility(View.GONE);
										}
									}

									setSearchAdapter(searchResults, false);
								}

								Utils.logMessage("d", "size of mainVo list", "=" + mainList.size());
								loadMoreCategoryAllowed = true;
							}

						} else {
							contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
						}

						// Offline, timeout and resp answers also reset the type filter and hide
						// its label.
						if (result.equals("offline") || result.equals("timedout") || (json != null && json.has("resp"))) {

							HeightAnimation anim = new HeightAnimation(contentStatsText, 1000, 0);
							SessionState.getInstance().setFilterType("");
							anim.setInitialHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(anim);
							filterText.setVisibility(View.GONE);

							if (progressView != null) {
								if (progressView.getVisibility() == View.VISIBLE) {
									progressView.setVisibility(View.GONE);
								}
							}

						}

						if (searchResults.size() <= displayCount) {

							if (contentStatsText.getVisibility() == View.VISIBLE) {
								if (!result.equals("offline") && !result.equals("timedout") && (json != null) && !json.has("resp")) {
									HeightAnimation anim = new HeightAnimation(contentStatsText, 500, 1);
									anim.setInitialHeight(contentStatsText.getHeight());
									contentStatsText.startAnimation(anim);
								}

							}

							mainListView.removeFooterView(footerView);
						}

					}

				} catch (Exception ec) {
					Utils.logCrashToFile(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, ec);
				}

			} else {

				try {
					if (result == null) {

						contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));

					} else {
						JSONObject json = null;
						if (result.equals("offline")) {
							contentStatsText.setText(getResources().getString(R.string.you_are_offline));

						} else if (!result.equals("timedout")) {

							try {
								json = new JSONObject(result);
							} catch (Exception exception) {
								json = null;
							}

							if (json.has("resp")) {
								if (json.optString("resp").equals("0") || json.optString("resp").equals("1")) {

									contentStatsText.setText(getResources().getString(R.string.server_unreachable));

								} else {
									contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));
									setSearchAdapter(searchResults, false);
								}

							} else {

								if (searchResults.size() > 0) {

									if (progressView != null) {
										if (progressView.getVisibility() == View.VISIBLE) {
											progressView.setVisibility(View.GONE);
										}
									}
									if (contentStatsText.getVisibility() == View.VISIBLE) {
										if (contentStatsText.getText().equals(getResources().getString(R.string.no_searchContent_available))) {
											contentStatsText.setVisibility(View.GONE);
										}
									}

									setSearchAdapter(searchResults, false);
								}

								Utils.logMessage("d", "size of mainVo list", "=" + mainList.size());
								loadMoreCategoryAllowed = true;
							}

						} else {
							contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
						}

						if (result.equals("offline") || result.equals("timedout") || (json != null && json.has("resp"))) {

							HeightAnimation anim = new HeightAnimation(contentStatsText, 1000, 0);
							SessionState.getInstance().setFilterType("");
							anim.setInitialHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(anim);
							filterText.setVisibility(View.GONE);

							if (progressView != null) {
								if (progressView.getVisibility() == View.VISIBLE) {
									progressView.setVisibility(View.GONE);
								}
							}

						}

						if (searchResults.size() <= displayCount) {

							if (contentStatsText.getVisibility() == View.VISIBLE) {
								if (!result.equals("offline") && !result.equals("timedout") && (json != null) && !json.has("resp")) {
									HeightAnimation anim = new HeightAnimation(contentStatsText, 500, 1);
									anim.setInitialHeight(contentStatsText.getHeight());
									contentStatsText.startAnimation(anim);
								}

							}

							mainListView.removeFooterView(footerView);
						}

					}

				} catch (Exception ec) {
					Utils.logCrashToFile(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, ec);
				}

			}

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {

				if (newContentSection.getVisibility() == View.VISIBLE) {
					newContentSection.setVisibility(View.GONE);
					newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));

				}

				// The query is copied to the activity's searchText so that LoadMoreCategoryTask
				// pages with the same text.
				ListActivity.this.searchText = searchText;

				progressView.setVisibility(View.VISIBLE);

			} catch (Exception ex) {

			}
		}

	}

	/**
	 * Rows of the reshared-author dialog, one per RecommendedByVO in recommendedList.
	 */
	public class RecommendedAuthorAdapter extends BaseAdapter {

		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		public ImageLoader imageLoader = new ImageLoader(ListActivity.this);

		@Override
		public int getCount() {

			return recommendedList.size();
		}

		@Override
		public Object getItem(int position) {

			return recommendedList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View layoutView = convertView;
			try {
				final RecommendedByVO sharedVo = (RecommendedByVO) this.getItem(position);
				layoutView = inflater.inflate(R.layout.comments_item_layout, null);
				TextView userNameText = (TextView) layoutView.findViewById(R.id.user_commentText);
				TextView hoursAgoText = (TextView) layoutView.findViewById(R.id.hoursAgo);
				RelativeLayout commentSection = (RelativeLayout) layoutView.findViewById(R.id.commentSection);

				hoursAgoText.setVisibility(View.GONE);
				View seperatorLine = layoutView.findViewById(R.id.listSeperator);

				// The last row hides its separator line.
				if (position == recommendedList.size() - 1) {
					seperatorLine.setVisibility(View.GONE);
				}

				final ImageThumbLayout imageIcon = (ImageThumbLayout) layoutView.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) layoutView.findViewById(R.id.imageLayout);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);

				commentSection.setLayoutParams(layoutParams);
				commentSection.setPadding(Utils.scaleForDensity(ListActivity.this, 10), 0, 0, Utils.scaleForDensity(ListActivity.this, 10));

				// The image request size is Utils.scaleForDensity of 64, and the frame and icon
				// are 20 px smaller than that.
				int thumbSize = Utils.scaleForDensity(ListActivity.this, 64);
				int measuredThumbSize = thumbSize - 20;
				imageLayout.getLayoutParams().width = measuredThumbSize;
				imageLayout.getLayoutParams().height = measuredThumbSize;
				imageIcon.getLayoutParams().width = measuredThumbSize;
				imageIcon.getLayoutParams().height = measuredThumbSize;
				imageIcon.setVisibility(View.VISIBLE);

				userNameText.setTypeface(regularTypeface);
				hoursAgoText.setTypeface(lightTypeface);
				userNameText.setText(sharedVo.getRecomm_user_name());

				imageIcon.setAdjustViewBounds(true);
				imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.loadImage(imageIcon, sharedVo.getRecomm_uid() + sharedVo.getRecomm_user_name(), sharedVo.getRecomm_user_profile_url(), 0, thumbSize, thumbSize, 0, true,
						R.drawable.default_profile, false, true, "/ProfileImages");

				imageLoader.loadImage(imageIcon, sharedVo.getRecomm_uid() + Utils.getFileNameWithoutExtension(sharedVo.getRecomm_user_profile_url()), sharedVo.getRecomm_user_profile_url(),
						0, thumbSize, thumbSize, 0, true, R.drawable.default_profile, false, true, "/ProfileImages");

				layoutView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			} catch (Exception ex) {
				Utils.logException(ex, "getView", "ReshareAuthorListAdapter");
			}
			return layoutView;
		}

	}

	/**
	 * Fetches the next inbox page after the last row and appends its new rows. onPreExecute sets
	 * the cursor, moves the footer to the end, clears inboxList and blocks further paging.
	 * onPostExecute appends up to inboxLoadCount entries not already shown and removes the footer.
	 */
	public class LoadMoreInboxTask extends AsyncTask {

		public String response;
		public String inboxCount;
		public String inboxId = "";

		@Override
		public Object doInBackground(Object[] params) {
			try {

				String channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(ListActivity.this.getApplicationContext()), ListActivity.this.getApplicationContext());
				inboxCount = "10";

				String uid = DbManager.getInstance().getUserId(SessionState.getInstance().getDeviceId(ListActivity.this.getApplicationContext()));

				JSONObject request_object = buildInboxRequestJson(channelId, inboxStartId, inboxCount, uid);

				Utils.logMessage("d", "user load more json", request_object.toString());

				if (!Utils.isSeamlessDataAllowed(ListActivity.this)) {
					return "offline";
				}

				response = apiClient.sendRequest(request_object.toString(), "ContentInbox.aspx", 276);

				if (response != null && !response.equalsIgnoreCase("timedout")) {
					parseInboxListFor(ListActivity.this, parseJsonObject(response));

					if (inboxList.size() < 10) {
						inboxLoadCount = inboxList.size();

					} else {
						inboxLoadCount = 10;
					}
				}
			}

			catch (Exception e) {
				Utils.logException(e, "LoadMoreInboxItemsTask-doINBack", "ListActivity");
			}

			return response;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				// The cursor is the inbox id of the last row, which is sent as inbox_id for the
				// next page.
				inboxStartId = ((DataVO) mainList.getLast()).getInbox_id();
				mainListView.removeFooterView(footerView);

				mainListView.addFooterView(footerView);
			} catch (Exception e1) {
				Utils.logException(e1, "LoadMoreInboxItemsTask-pre", "ListActivity");
			}

			inboxList.clear();
			loadMoreInboxAllowed = false;
		}

		@Override
		public void onPostExecute(Object resultObj) {
			super.onPostExecute(resultObj);
			String result = (String) resultObj;
			try {

				if (result != null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {

					if (inboxList.size() > 0) {
						for (int i = 0; i < inboxLoadCount; i++) {
							if (!Utils.containsInboxId(mainList, ((DataVO) inboxList.get(i)).getInbox_id())) {
								mainList.add((DataVO) inboxList.get(i));
							}
						}
					}
					if (isWebClipperRequired(ListActivity.this)) {
						Utils.logMessage("d", "is webClipper required", "=" + isWebClipperRequired(ListActivity.this));

						if (SessionState.getInstance().isVisible()) {
							getWebClipperSection(ListActivity.this).setVisibility(View.VISIBLE);

						}
					} else {
						Utils.logMessage("d", "is webClipper required", "=" + isWebClipperRequired(ListActivity.this));
						getWebClipperSection(ListActivity.this).setVisibility(View.GONE);
					}
					Utils.logMessage("d", "size of datavao list", "=" + mainList.size());
				}

				mainListView.removeFooterView(footerView);

			} catch (Exception ec) {

				Utils.logException(ec, "LoadMoreInboxItemsTask-onPostExec", "ListActivity");
			}

			if (getFeedAdapter() != null) {
				getFeedAdapter().notifyDataSetChanged();
			}

			// && binds tighter than ||, so paging stays off when the answer contains "resp" or
			// when the page was empty; otherwise it is allowed again.
			if (result != null && result.contains("\"resp\"") || inboxList.size() == 0) {
				loadMoreInboxAllowed = false;
			} else {
				loadMoreInboxAllowed = true;

			}

		}

	}

	/**
	 * Fetches the next bookmark page from the bookmarkId cursor and appends it. A valid empty page
	 * returns the marker "empty_list_no_result", an exception gives null, and sentinel strings
	 * such as "timedout" are returned as they are.
	 */
	public class LoadMoreBookmarksTask extends AsyncTask {

		public String response;
		public boolean last;

		public LoadMoreBookmarksTask(boolean isLastCount) {

			this.last = isLastCount;

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				mainListView.removeFooterView(footerView);

				mainListView.addFooterView(footerView);
			} catch (Exception e1) {
				Utils.logException(e1, "LoadMoreBookmarksTask-Pre1", "ListActivity");
			}
			try {

				loadMoreBookmarksAllowed = false;
			} catch (Exception e1) {
				Utils.logException(e1, "LoadMoreBookmarksTask-Pre2", "ListActivity");
			}
		}

		@Override
		public Object doInBackground(Object[] params) {
			try {

				JSONObject request_object = new JSONObject();
				request_object.put("type", "getMyBookmark");

				JSONObject request_json = new JSONObject();

				request_json.put("uid", DbManager.getInstance().getUserId(deviceId));

				request_json.put("channel_id", channelId);

				request_json.put("bookmark_count", "10");

				request_json.put("bookmark_id", bookmarkId);

				request_object.put("data", request_json);

				response = new ApiClient(ListActivity.this).sendRequest(request_object.toString(), "contentaction.aspx", 9066);

				if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline")) {
					// parseBookmarkList replaces bookmarkList with this page and moves bookmarkId
					// to its last entry.
					parseCategoryJsonOf(ListActivity.this, parseJsonObject(response));
					if (getBookmarkList(ListActivity.this).size() > 0) {
						LinkedList tempList = new LinkedList();

						for (int i = 0; i < getBookmarkList(ListActivity.this).size(); i++) {
							tempList.add((DataVO) getBookmarkList(ListActivity.this).get(i));
							DbManager.getInstance().saveBookmark(((DataVO) getBookmarkList(ListActivity.this).get(i)).getCid(), 1);
						}

						if (getBookmarkList(ListActivity.this).size() < 10) {
							setBookmarkDisplayCount(ListActivity.this, getBookmarkList(ListActivity.this).size());
						} else {
							setBookmarkDisplayCount(ListActivity.this, 10);
						}

						response.contains("\"resp\"");
						return response;

					}
					return "empty_list_no_result";
				}
			} catch (Exception e) {
				Utils.logException(e, "LoadMoreBookmarksTask-doINBack", "ListActivity");
				return null;
			}

			return response;
		}

		@Override
		public void onPostExecute(Object resultObj) {
			super.onPostExecute(resultObj);
			String result = (String) resultObj;

			if (result != null) {
				try {

					if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {

						if (getBookmarkList(ListActivity.this).size() > 0) {

							// bookmarkDisplayCount, set in doInBackground to the page size capped
							// at 10, bounds how many entries are appended.
							for (int i = 0; i < getBookmarkDisplayCount(ListActivity.this); i++) {
								if (!Utils.containsCid(mainList, ((DataVO) getBookmarkList(ListActivity.this).get(i)).getCid())) {
									mainList.add((DataVO) getBookmarkList(ListActivity.this).get(i));
								}

							}

							if (getFeedAdapter() != null) {
								getFeedAdapter().notifyDataSetChanged();
							}

						}
					}

				} catch (Exception ec) {

					Utils.logCrashToFile(9078, "Error PostExecute LoadMoreCategoryItemsTask in ListActivity: Community.aspx" + ec.toString(), SessionState.getInstance().getDeviceId(ListActivity.this),
							ListActivity.this, ec);

					Utils.logMessage("d", "ERROR REMOVING FOOTER VIEW", ec.toString());
				}

			}

			// A "resp" answer or the empty marker ends bookmark paging. The marker removes the
			// footer, and the JSON parse that follows throws for it and is logged. resp "4"
			// removes the footer and calls onLoadComplete.
			if ((result != null && result.contains("\"resp\"")) || (result != null && result.equals("empty_list_no_result"))) {

				loadMoreBookmarksAllowed = false;

				try {
					if (result.equals("empty_list_no_result")) {
						mainListView.removeFooterView(footerView);

					}
					JSONObject json = new JSONObject(result);

					String responseCode = json.optString("resp");
					if (responseCode.equals("4")) {
						mainListView.removeFooterView(footerView);
						invokeOnLoadComplete(ListActivity.this);
					}
				} catch (Exception exception) {
					Utils.logException(exception, "onPostExecute", "ListActivity");

				}

			} else {
				loadMoreBookmarksAllowed = true;
			}

			if (getFeedAdapter() != null) {
				getFeedAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches the next category page, starting at the row count given by the scroll listener, and
	 * appends it. Example: 20 rows on screen send start_index "20"; a page of 10 gives
	 * displayCount 10, and mainList grows to 30, skipping cids already shown.
	 */
	public class LoadMoreCategoryTask extends AsyncTask {
		public String response;
		public boolean last;
		public String startIndex;

		public LoadMoreCategoryTask(boolean isLastCount, String index) {
			this.last = isLastCount;
			this.startIndex = index;

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				if (getFeedAdapter() != null) {
					getFeedAdapter().notifyDataSetChanged();
				}

				try {
					mainListView.removeFooterView(footerView);

					mainListView.addFooterView(footerView);
				} catch (Exception e1) {
					Utils.logException(e1, "LoadMoreCategoryItemsTask-Pre1", "ListActivity");
				}

				// The shared content map is emptied first, so after parsing it holds only this
				// page, which onPostExecute reads from index 0.
				SessionState.getInstance().getContent().getMap().clear();

				loadMoreCategoryAllowed = false;
				if (getFeedAdapter() != null) {
					getFeedAdapter().notifyDataSetChanged();
				}

			} catch (Exception ec) {
				Utils.logException(ec, "LoadMoreCategoryItemsTask-Pre2", "ListActivity");
			}
		}

		@Override
		public Object doInBackground(Object[] params) {
			String index = startIndex;
			try {
				deviceId = SessionState.getInstance().getDeviceId(ListActivity.this);
				uid = DbManager.getInstance().getUserId(deviceId);

				String channelId = DbManager.getInstance().getChannelId(SessionState.getInstance().getDeviceId(ListActivity.this.getApplicationContext()),
						ListActivity.this.getApplicationContext());

				JSONObject request_json = new JSONObject();
				// searchText and the filter type from SessionState go into the request, so a
				// search or a filtered feed pages with the same criteria.
				JSONObject request_object = buildCategoryRequestJson(channelId, index, defaultCount, uid, searchText, categoryId);

				request_json.put("type", "shortContentJson");

				request_json.put("data", request_object);

				Utils.logMessage("d", "user load more json", request_json.toString());

				if (!Utils.isSeamlessDataAllowed(ListActivity.this)) {
					return "offline";
				}

				response = apiClient.sendRequest(request_json.toString(), "GetCategoryContent.aspx", 276);

				if (response != null && !response.equalsIgnoreCase("timedout")) {
					// A response that is not JSON gives a null object; parseCategoryItems then
					// throws, and the catch returns null.
					parseCategoryItemsFor(ListActivity.this, parseJsonObject(response));

					if (SessionState.getInstance().getContent().getMap().size() < 10) {
						displayCount = SessionState.getInstance().getContent().getMap().size();

					} else {
						displayCount = 10;

					}

					response.contains("\"resp\"");
				}

			} catch (Exception e) {
				Utils.logException(e, "LoadMoreCategoryItemsTask-doInBack", "ListActivity");
				return null;
			}

			return response;
		}

		@Override
		public void onPostExecute(Object resultObj) {
			super.onPostExecute(resultObj);
			String result = (String) resultObj;

			if (result != null) {
				try {

					if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {

						if (SessionState.getInstance().getContent().getMap().size() > 0) {
							for (int i = 0; i < displayCount; i++) {

								if (!Utils.containsCid(mainList, ((DataVO) SessionState.getInstance().getContent().getMap().get(i)).getCid())) {
									mainList.add((DataVO) SessionState.getInstance().getContent().getMap().get(i));
								}

							}

							if (getFeedAdapter() != null) {
								getFeedAdapter().notifyDataSetChanged();
							}

						}

						// The web clipper section follows webClipperRequired, and is shown only if
						// SessionState also marks it visible.
						if (isWebClipperRequired(ListActivity.this)) {
							Utils.logMessage("d", "is webClipper required", "=" + isWebClipperRequired(ListActivity.this));

							if (SessionState.getInstance().isVisible()) {
								getWebClipperSection(ListActivity.this).setVisibility(View.VISIBLE);
							}
						} else {
							Utils.logMessage("d", "is webClipper required", "=" + isWebClipperRequired(ListActivity.this));
							getWebClipperSection(ListActivity.this).setVisibility(View.GONE);
						}
						Utils.logMessage("d", "size of datavao list", "=" + mainList.size());

						Utils.logMessage("d", "WORKING WELL TILL HERE", "");

					}
				} catch (Exception ec) {
					Utils.logException(ec, "LoadMoreTask", "ListActivity");
				}

			}

			// A "resp" answer stops category paging, and resp "4" also removes the footer and
			// calls onLoadComplete. Any other answer allows paging again.
			if (result != null && result.contains("\"resp\"")) {

				loadMoreCategoryAllowed = false;

				try {
					JSONObject json = new JSONObject(result);

					String responseCode = json.optString("resp");
					if (responseCode.equals("4")) {
						mainListView.removeFooterView(footerView);
						invokeOnLoadComplete(ListActivity.this);
					}
				} catch (Exception ec) {
					Utils.logException(ec, "LoadMoreTask", "ListActivity");
				}

			} else {
				loadMoreCategoryAllowed = true;
			}

			if (getFeedAdapter() != null) {
				getFeedAdapter().notifyDataSetChanged();
			}

		}
	}
}
