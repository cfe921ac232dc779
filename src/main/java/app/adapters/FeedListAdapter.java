/*
 * Backs a ListActivity's feed list with a LinkedList of DataVO cards. Each row's layout is chosen
 * from the item's type, and the row's like, bookmark, comment, recommend, delete and open actions
 * are wired up. The adapter reads and writes the activity's public fields (list padding, menus,
 * uid, channelId, topBarHeight) and the DbManager and SessionState singletons. Its update methods
 * therefore change the rows, the local database records and the session content list together.
 * getView binds an ItemViewHolder and passes value filling to activity.apiClient.renderItem; its
 * click listeners call back into updateLikes, notifyDataSetChanged and the activity's dialogs. The
 * mutators work by position, and several of them catch and drop every exception, so a bad index is
 * silently ignored.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.drona5.R;

import app.core.SessionState;
import app.core.ItemViewHolder;
import app.db.DbManager;
import app.images.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class FeedListAdapter extends BaseAdapter {
    /**
     * Owning activity. Besides giving the window metrics, its public view fields, counters and
     * menus are read and written directly from getView and the listeners.
     */
    public ListActivity activity;
    /**
     * Inflater built from the passed context, used for every row and for the placeholder row.
     */
    public LayoutInflater inflater;
    /**
     * One ImageLoader per adapter, created in either constructor and passed to renderItem for
     * every row's thumbnails.
     */
    public ImageLoader thumbLoader;
    /**
     * Raw LinkedList cast from the constructor's List argument, with every element treated as a
     * DataVO. A List that is not a LinkedList throws ClassCastException in the constructor. This
     * same reference is handed to SessionState.setQueue and Utils.saveOpenedContentPrefs when
     * content is opened.
     */
    public LinkedList items;
    public Context context;
    /**
     * Optional app settings; when null, the social bottom bar is always shown.
     */
    public AppVO app;
    /**
     * Display width in pixels plus the 45, 35 and 38 values passed through Utils.scaleForDensity;
     * renderItem receives all four to size thumbnails. getView refreshes all of them except
     * bottomInset on every call.
     */
    public int screenWidth = 0;
    public int leftInset = 0;
    public int topInset = 0;
    public int bottomInset = 0;
    public SharedPreferences readStatePrefs;

    /**
     * Prepends without notifying, so the caller must call notifyDataSetChanged for the row to
     * appear. A failure is written to the crash file with code 9078 rather than thrown.
     */
    public void addToTop(DataVO dataVO) {
        try {
            items.addFirst(dataVO);
        } catch (Exception exp) {
            Utils.logCrashToFile(9078, "Error in AddToTop ListActivity:" + exp.toString(), SessionState.getInstance().getDeviceId(activity), activity, exp);
        }
    }

    @SuppressWarnings("unchecked")
    public FeedListAdapter(ListActivity mActivity, Context context, int textViewResourceId, List objects, boolean newThumb, AppVO app) {
        this.activity = mActivity;
        this.inflater = LayoutInflater.from(context);
        this.thumbLoader = new ImageLoader(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        // heightPixels is the full display height, not the bar height; getView overwrites this
        // value on every row.
        activity.topBarHeight = displaymetrics.heightPixels;

        this.items = (LinkedList) objects;
        this.context = context;
        this.app = app;

        int helper = Utils.scaleForDensity(activity, 5);
        // Example: a 2000 px tall display and a scaled 5 of 15 give a top padding of 2015 px until
        // a row is bound.
        activity.mainListView.setPadding(0,
                (int) (activity.topBarHeight + helper), 10, 0);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        leftInset = Utils.scaleForDensity(context, 45);
        topInset = Utils.scaleForDensity(context, 35);
        bottomInset = Utils.scaleForDensity(context, 38);
        // With an empty list nothing is written; otherwise there is one DbManager write per item,
        // so the cost grows with the list size.
        for (int i = 0; i < items.size(); i++) {
            DbManager.getInstance().saveBookmark(((DataVO) items.get(i)).getCid(), 1);
        }
        readStatePrefs= activity.getSharedPreferences("inbox_read_unread_Pref", Context.MODE_PRIVATE);
    }

    /**
     * Static accessor used by the anonymous listeners in getView, where this refers to the
     * listener, to reach the activity through FeedListAdapter.this.
     */
    public static ListActivity getActivity(FeedListAdapter adapter) {
        return adapter.activity;
    }

    @SuppressWarnings("unchecked")
    public FeedListAdapter(ListActivity mActivity, Context context, int textViewResourceId, List objects, AppVO app) {
        this.activity = mActivity;
        this.inflater = LayoutInflater.from(context);
        this.thumbLoader = new ImageLoader(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        activity.topBarHeight = displaymetrics.heightPixels;

        this.items = (LinkedList) objects;
        this.context = context;
        this.app = app;

        int helper = Utils.scaleForDensity(activity, 5);
        // The cast applies before helper is added. Example: heightPixels 1920 gives (int)(1920 *
        // .08) = 153, so a scaled 5 of 15 makes the padding 168 px.
        activity.mainListView.setPadding(0,
                (int) (activity.topBarHeight * .08) + helper, 10, 0);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        leftInset = Utils.scaleForDensity(context, 45);
        topInset = Utils.scaleForDensity(context, 35);
        bottomInset = Utils.scaleForDensity(context, 38);
        readStatePrefs=activity.getSharedPreferences("inbox_read_unread_Pref", Context.MODE_PRIVATE);
        try {
            SessionState.getInstance().isLoaded();
        } catch (Exception e) {
        }
    }

    /**
     * Flips the stored status between 1 and 0 for the item at position, reading the current value
     * through isBookmarked, then asks the activity's feed adapter to redraw. An out-of-range
     * position throws inside the try and is dropped, leaving the database untouched.
     */
    public void toggleBookmark(int position) {
        try {
            if (DbManager.getInstance().isBookmarked(((DataVO) items.get(position)).getCid())) {
                DbManager.getInstance().saveBookmark(((DataVO) items.get(position)).getCid(), 0);
            } else {
                DbManager.getInstance().saveBookmark(((DataVO) items.get(position)).getCid(), 1);
            }
            activity.getFeedAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unchecked")
    public void mergeItems(LinkedList newItems, LinkedList deletedCids) {
        try {
            // Ten or more new items take this branch: both the activity's mainList and items are
            // emptied and nothing from newItems is added, so the adapter shows no rows afterwards
            // until something adds them.
            if (activity.newItemCount >= 10) {
                activity.mainList.clear();
                items.clear();
                if (activity.getFeedAdapter() != null) {
                    activity.getFeedAdapter().notifyDataSetChanged();

                }
            } else {

                LinkedList<DataVO> tempItems = new LinkedList<>();
                // Index loop so a matching entry can be swapped at the same position. Because
                // remove followed by add at i keeps the size unchanged, i stays aligned with the
                // loop.
                for (int i = 0; i < items.size(); i++) {
                    if (!(Utils.containsCid(newItems, ((DataVO) items.get(i)).getCid()))) {
                        tempItems.add(((DataVO) items.get(i)));

                    } else {
                        try {
                            // replace the existing item with its updated copy
                            for (int j = 0; j < newItems.size(); j++) {
                                if (((DataVO) newItems.get(j)).getCid().equals(((DataVO) items.get(i)).getCid())) {
                                    items.remove(i);
                                    items.add(i, (DataVO) newItems.get(j));
                                    break;

                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                }
                // Removal waits until after the scan, since removing inside the index loop would
                // shift later positions. LinkedList.remove(Object) matches by equals and removes
                // only the first match.
                if (tempItems.size() > 0) {
                    for (int j = 0; j < tempItems.size(); j++) {
                        items.remove(tempItems.get(j));
                    }
                }
                // Checks against items after the removals, so a cid is appended only when it is
                // not already present. Appended items go to the end in newItems order.
                for (int i = 0; i < newItems.size(); i++) {
                    if (!(Utils.containsCid(items, ((DataVO) newItems.get(i)).getCid()))) {
                        if (!(Utils.containsCid(deletedCids, ((DataVO) newItems.get(i)).getCid()))) {
                            items.add(((DataVO) newItems.get(i)));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only in bookmark mode; elsewhere the call does nothing. After removing the row, it
     * shows the no-bookmarks message when the feed adapter reports zero rows and otherwise hides
     * statusInfoText.
     */
    public void removeBookmarkAt(int position) {
        try {
            if (ListActivity.isBookmarkedMode) {
                items.remove(position);
                activity.getFeedAdapter().notifyDataSetChanged();
                if (activity.getFeedAdapter().getCount() == 0) {
                    activity.showStatusInfo(activity.getResources().getString(R.string.no_bookmarkedContents_available));
                } else {
                    activity.statusInfoText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public DataVO getItem(int position) {
        DataVO item = null;
        try {
            item = (DataVO) items.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Deletes the cached database row first, passing the item's inbox id with inbox_cache_table
     * and _cid, then removes the item. The order matters: the id is read through position, and
     * removing first would shift a different item into that index.
     */
    public void deleteItem(int position) {
        try {
            DbManager.getInstance().deleteRowByColumn(((DataVO) items.get(position)).getInbox_id(), "inbox_cache_table", "_cid");
            items.remove(position);
            activity.getFeedAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the comment count in memory only. Unlike updateLikes, nothing is written to DbManager.
     */
    public void updateComments(int position, int comments) {
        try {
            Utils.logMessage("e", "refereshCommentsData", "setting data");
            ((DataVO) items.get(position)).setComments(comments);
            activity.getFeedAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    /**
     * Writes a new like count into the list item, then into one stored copy of the same content.
     * The saved-downloads copy is chosen if its cid matches, otherwise the temporary copy,
     * otherwise the list item itself. The chosen object gets the count, is saved with saveDataVO,
     * and has its count copied into the knowledge-feed record. Any exception after the first
     * notify leaves the in-memory count changed while the stored copies may not be.
     */
    public void updateLikes(int position, int likesCount) {
        try {
            Utils.logMessage("d", "refereshLikesData", "setting data");
            // Negative counts are clamped, so a likesCount of -1 is stored and shown as 0.
            if (likesCount >= 0) {
                ((DataVO) items.get(position)).setLikes(likesCount);
                activity.getFeedAdapter().notifyDataSetChanged();
            } else {
                likesCount = 0;
                ((DataVO) items.get(position)).setLikes(likesCount);
                activity.getFeedAdapter().notifyDataSetChanged();
            }
            DataVO item = new DataVO();
            LongJsonVODownloadsDb medialListdev = DbManager.getInstance().getSavedDownloadsLongJson(((DataVO) items.get(position)).getCid());
            LongJsonVO medialList = DbManager.getInstance().getTempLongJson(((DataVO) items.get(position)).getCid());
            // The cid comparison ignores case. If either lookup or getCidFromDB returns null, the
            // call throws and the outer catch only logs.
            if (medialListdev.getCidFromDB().equalsIgnoreCase(((DataVO) items.get(position)).getCid())) {
                try {
                    item = medialListdev.fnGetDataVO();
                    LinkedList<DataVO> contentList = SessionState.getInstance().getContent().getMap();
                    // When the session content list already has the cid, the entry is removed by
                    // equals and the fresh copy appended, moving it to the end. Otherwise the copy
                    // is just appended.
                    if (Utils.containsCid(contentList, item.getCid())) {
                        contentList.remove(item);
                        contentList.add(item);
                    } else {
                        contentList.add(item);
                    }
                } catch (Exception e) {
                }
            } else if (medialList.getCidFromDB().equalsIgnoreCase(((DataVO) items.get(position)).getCid())) {
                try {
                    item = medialList.fnGetDataVO();
                    LinkedList<DataVO> contentList = SessionState.getInstance().getContent().getMap();
                    if (Utils.containsCid(contentList, item.getCid())) {
                        contentList.remove(item);
                        contentList.add(item);
                    } else {
                        contentList.add(item);
                    }
                } catch (Exception e) {
                }
            } else {
                // Neither stored copy matched, so the list item itself is saved with the new
                // count.
                item = ((DataVO) items.get(position));
            }
            item.setLikes(likesCount);
            DbManager.getInstance().saveDataVO(item.getCid(), item);
            // keep the saved knowledge feed copy in sync
            DataVO knowledgeFeedItem = DbManager.getInstance().getKnowledgeFeed(item.getCid());
            // If getKnowledgeFeed returns null, this throws into the logging catch after
            // saveDataVO has already run.
            knowledgeFeedItem.setLikes(item.getLikes());
            DbManager.getInstance().updateKnowledgeFeed(item.getCid(), knowledgeFeedItem);

        } catch (Exception e) {
            Utils.logMessage("e", "ListAdapter", "refereshLikesData: ");

        }
    }

    @SuppressWarnings("unchecked")
    public void updateSeenByCount(int position, boolean isReshared) {
        Utils.logMessage("d", "inside alsoSeenByCount", "setting data");
        try {
            String feedId = ((DataVO) items.get(position)).getFeed_id();
            String cid = ((DataVO) items.get(position)).getCid();
            if (!(((DataVO) items.get(position)).getFeedAuthorUserId().equals(SessionState.getInstance().getPageTitle()))) {
                List<KnowledgeFeedReshareAuthors> reshareAuthors = DbManager.getInstance().getReshareAuthorList(cid);
                if (isReshared) {
                    boolean userAlready = false;
                    // The scan never stops early; it only sets a flag, so duplicates already
                    // stored are left as they are.
                    for (int i = 0; i < reshareAuthors.size(); i++) {
                        if (reshareAuthors.get(i).getUserId().equals(SessionState.getInstance().getPageTitle())) {
                            userAlready = true;
                        }

                    }
                    if (!userAlready) {
                        KnowledgeFeedReshareAuthors knowledgeFeedAuthors = new KnowledgeFeedReshareAuthors();
                        knowledgeFeedAuthors.setUserId(SessionState.getInstance().getPageTitle());
                        // The name and profile image come from the session's user metadata; a null
                        // meta or user throws and the whole update is skipped.
                        knowledgeFeedAuthors.setUserName(SessionState.getInstance().getMeta().getUserVO().getName());
                        knowledgeFeedAuthors.setUserProfileUrl(SessionState.getInstance().getMeta().getUserVO().getUser_profile_image());
                        reshareAuthors.add(knowledgeFeedAuthors);
                    }
                }
                // Saved even when isReshared is false, which rewrites the loaded list and re-syncs
                // the count shown on the card.
                DbManager.getInstance().saveReshareAuthorList(feedId, cid, reshareAuthors);
                ((DataVO) items.get(position)).setUserPlusCount(reshareAuthors.size() + "");
                activity.getFeedAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        try {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size); // deprecated method
            // Each row is forced to the full display width, with a height that wraps its content.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(size.x, AbsListView.LayoutParams.WRAP_CONTENT);
            Utils.logMessage("e", "List Activity", "Getview Called");
            // Reads the real bar height from the top bar's layout params on every row, replacing
            // the constructor's value, and pads the list with it plus the scaled 5.
            activity.topBarHeight = activity.topBar.getLayoutParams().height;
            int helper = Utils.scaleForDensity(activity, 5);
            activity.mainListView.setPadding(0,
                    (int) (activity.topBarHeight + helper), 10, 0);

            Display display = activity.getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            leftInset = Utils.scaleForDensity(context, 45);
            topInset = Utils.scaleForDensity(context, 35);
            final ItemViewHolder holder = new ItemViewHolder();
            final DataVO vo = getItem(position);

            // Whenever the session is loaded, the activity's inboxLoadCount is kept equal to the
            // current row count.
            if (SessionState.getInstance().isLoaded()) {
                activity.inboxLoadCount = getCount();
            }

            // valueOf throws IllegalArgumentException for an upper-cased type with no matching
            // constant; a null item or type throws NullPointerException. Both land in the outer
            // catch and produce the placeholder row.
            Utils.TypeEnumaration itemNumaration = Utils.TypeEnumaration.valueOf(vo.getType().toUpperCase());

            // With a loaded session, notification items use the notification branch whatever their
            // declared type.
            if ((vo.isNotification()) && SessionState.getInstance().isLoaded()) {
                itemNumaration = Utils.TypeEnumaration.valueOf("NOTIFICATION");
            }

            Utils.TypeEnumaration type = itemNumaration;
            // TEXT items with the app_noti subtype share the survey layout. Article-like types use
            // the thumbnail layout only when getThumburl is non-blank after trimming, and a
            // text-only variant otherwise. Enum constants not listed here get the thumbnail
            // layout.
            switch (type) {
                case TEXT:
                    if (vo.getTextSubtype().equalsIgnoreCase("app_noti")) {
                        view = this.inflater.inflate(R.layout.listlayout_survey_new, parent, false);
                    } else {
                        view = this.inflater.inflate(R.layout.listlayout_text_new, parent, false);
                    }
                    break;

                case S:
                    view = this.inflater.inflate(R.layout.listlayout_survey_new, parent, false);
                    break;
                case FORM:
                    view = this.inflater.inflate(R.layout.listlayout_form_new, parent, false);
                    break;
                case Q:
                    view = this.inflater.inflate(R.layout.listlayout_quiz_new, parent, false);
                    break;
                case AUDIO:
                    view = this.inflater.inflate(
                            R.layout.listlayout_audio_new, parent, false);
                    break;
                case V:
                    view = this.inflater.inflate(R.layout.listlayout_video_new, parent, false);
                    break;
                case IG:
                    view = this.inflater.inflate(R.layout.listlayout_imagegallery_new, parent, false);
                    break;
                case P:
                    view = this.inflater.inflate(R.layout.listlayout_presentation_new, parent, false);
                    break;
                case PDF:
                    view = this.inflater.inflate(R.layout.listlayout_pdf_new, parent, false);
                    break;

                case NOTIFICATION:
                case N:
                case ARTICLE:
                    // getThumburl must not be null here, since trim runs before the emptiness
                    // check.
                    if (!TextUtils.isEmpty(vo.getThumburl().trim())) {
                        view = this.inflater.inflate(R.layout.listlayout_webarticle_new_new, parent, false);
                    } else {
                        view = this.inflater.inflate(R.layout.listlayout_webarticle_new_new_article, parent, false);
                    }

                    break;
                case EMBED:
                    if (!TextUtils.isEmpty(vo.getThumburl().trim())) {
                        view = this.inflater.inflate(R.layout.listlayout_webarticle_new_new, parent, false);
                    } else {
                        view = this.inflater.inflate(R.layout.listlayout_webarticle_new_new_embed, parent, false);
                    }
                    break;
                default:
                    view = this.inflater
                            .inflate(R.layout.listlayout_webarticle_new_new, parent, false);
                    break;
            }
            // main_activity_root is expected in every layout; if it is missing, setLayoutParams is
            // called on null and the handler below catches it.
            holder.rowLayout9 = (RelativeLayout) view.findViewById(R.id.main_activity_root);
            try {
                holder.rowLayout9.setLayoutParams(params);
            } catch (Exception e) {
                // only the article style layouts report a failed resize
                switch (type) {
                    case TEXT:
                    case S:
                    case FORM:
                    case Q:
                    case AUDIO:
                    case V:
                    case IG:
                    case P:
                    case PDF:
                        break;
                    default:
                        Utils.logException(e, "getView", "ListAdapter");
                        break;
                }
            }

            // Binds the type-specific holder fields. Only the article-like group tags the view
            // with the holder, so other rows are not tagged here.
            switch (type) {
                case TEXT:
                    if (vo.getTextSubtype().equalsIgnoreCase("app_noti")) {
                        holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                        holder.dividerTop = (View) view.findViewById(R.id.seperatorLine);
                        holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                        holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                        holder.imageView1 = (ImageView) view.findViewById(R.id.topVertical);
                        holder.imageView2 = (ImageView) view.findViewById(R.id.middleVertical);
                        holder.imageView3 = (ImageView) view.findViewById(R.id.bottomVertical);
                        holder.imageView5 = (ImageView) view.findViewById(R.id.notiAppIcon);
                    } else {
                        // Every kind of link in the admin message becomes clickable.
                        holder.textView8 = (TextView) view.findViewById(R.id.adminMessage);
                        holder.textView8.setAutoLinkMask(Linkify.ALL);
                        holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                        holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    }

                    break;

                case S:
                case FORM:
                    holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                    holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                    holder.imageView1 = (ImageView) view.findViewById(R.id.topVertical);
                    holder.imageView2 = (ImageView) view.findViewById(R.id.middleVertical);
                    holder.imageView3 = (ImageView) view.findViewById(R.id.bottomVertical);
                    holder.imageView5 = (ImageView) view.findViewById(R.id.notiAppIcon);
                    break;

                case Q:
                    holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                    holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                    holder.titleText = (TextView) view.findViewById(R.id.no_of_Questions);
                    holder.subtitleText = (TextView) view.findViewById(R.id.questionsText);
                    holder.imageView1 = (ImageView) view.findViewById(R.id.topVertical);
                    holder.imageView2 = (ImageView) view.findViewById(R.id.middleVertical);
                    holder.imageView3 = (ImageView) view.findViewById(R.id.bottomVertical);
                    break;

                case AUDIO:
                    holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                    holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                    holder.contentLayout = (RelativeLayout) view.findViewById(R.id.playButtonSection);
                    holder.controlsLayout = (RelativeLayout) view.findViewById(R.id.seekbarSection);
                    holder.durationText = (TextView) view.findViewById(R.id.buffering);
                    holder.elapsedText = (TextView) view.findViewById(R.id.progressText);
                    holder.remainingText = (TextView) view.findViewById(R.id.duration);
                    holder.playIcon = (ImageView) view.findViewById(R.id.btnPlayAudio);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    holder.seekBar = (SeekBar) view.findViewById(R.id.seekbar);
                    // Audio rows open the content from the play section rather than playing in the
                    // list. The session is marked launched and given the current cid, data and
                    // queue, and the opened-content prefs are saved before Utils.openContent runs.
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SessionState.getInstance().setIsLaunched(true);

                            // Listeners read items.get(position) at click time, while vo is the
                            // item captured when the row was bound. If the list changes without a
                            // redraw, the two can refer to different items.
                            String cid = ((DataVO) items.get(position)).getCid();
                            SessionState.getInstance().setCurrentCid(cid);
                            SessionState.getInstance().setData((DataVO) items.get(position));
                            SessionState.getInstance().setQueue(items);
                            final SharedPreferences cid_prefs = getActivity(FeedListAdapter.this).getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                            Utils.saveOpenedContentPrefs(getActivity(FeedListAdapter.this), cid_prefs, vo.getCid(), "", position, items);
                            Utils.openContent(v, vo, position, getActivity(FeedListAdapter.this), true);
                        }
                    });
                    break;
                case V:
                    holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                    holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                    holder.controlsLayout = (RelativeLayout) view.findViewById(R.id.seekbarSection);
                    holder.durationText = (TextView) view.findViewById(R.id.buffering);
                    holder.elapsedText = (TextView) view.findViewById(R.id.progressText);
                    holder.remainingText = (TextView) view.findViewById(R.id.duration);
                    holder.playIcon = (ImageView) view.findViewById(R.id.play);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    holder.seekBar = (SeekBar) view.findViewById(R.id.seekbar);
                    holder.bodyLayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
                    holder.thumbLayout = (ImageThumbLayout) view.findViewById(R.id.imageicon);
                    holder.nextIcon = (ImageView) view.findViewById(R.id.btnFullScreen);
                    holder.overlayLayout = (RelativeLayout) view.findViewById(R.id.thumbImageSection);
                    // Video rows take the same open path, triggered from the play icon instead of
                    // a section.
                    holder.playIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SessionState.getInstance().setIsLaunched(true);

                            String cid = ((DataVO) items.get(position)).getCid();
                            SessionState.getInstance().setCurrentCid(cid);
                            SessionState.getInstance().setData((DataVO) items.get(position));
                            SessionState.getInstance().setQueue(items);
                            final SharedPreferences cid_prefs = getActivity(FeedListAdapter.this).getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                            Utils.saveOpenedContentPrefs(getActivity(FeedListAdapter.this), cid_prefs, vo.getCid(), "", position, items);
                            Utils.openContent(v, vo, position, getActivity(FeedListAdapter.this), true);
                        }
                    });
                    break;
                case IG:
                    holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                    holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                    holder.bodyLayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
                    holder.thumbLayout = (ImageThumbLayout) view.findViewById(R.id.imageicon);
                    holder.frameContainer = (FrameLayout) view.findViewById(R.id.imageGallerySection);
                    break;
                case P:
                    holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                    holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                    holder.slideTitle1 = (TextView) view.findViewById(R.id.listSlide1_Title);
                    holder.slideTitle2 = (TextView) view.findViewById(R.id.listSlide2_Title);
                    break;
                case PDF:
                    holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                    holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                    break;
                case NOTIFICATION:
                case N:
                case ARTICLE:
                case EMBED:
                    holder.bodyLayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
                    holder.cardLayout = (RelativeLayout) view.findViewById(R.id.textLinkSection);
                    holder.thumbLayoutHost = (RelativeLayout) view.findViewById(R.id.minsReadSection);
                    holder.divider = (View) view.findViewById(R.id.overlay_list_image);
                    holder.textView2 = (TextView) view.findViewById(R.id.minsAgo);
                    holder.textView3 = (TextView) view.findViewById(R.id.contentModifyDate);
                    holder.textView4 = (TextView) view.findViewById(R.id.minsReadOverlay);
                    holder.textView8 = (TextView) view.findViewById(R.id.adminMessage);
                    holder.thumbLayout = (ImageThumbLayout) view.findViewById(R.id.imageicon);
                    holder.textView11 = (TextView) view.findViewById(R.id.thumbTitle);
                    holder.textView12 = (TextView) view.findViewById(R.id.thumbLink);
                    holder.overlayLayout = (RelativeLayout) view.findViewById(R.id.thumbImageSection);
                    holder.imageView1 = (ImageView) view.findViewById(R.id.topVertical);
                    holder.imageView2 = (ImageView) view.findViewById(R.id.middleVertical);
                    holder.imageView3 = (ImageView) view.findViewById(R.id.bottomVertical);
                    holder.imageView5 = (ImageView) view.findViewById(R.id.notiAppIcon);
                    view.setTag(holder);
                    break;
                default:
                    // unknown content types are not shown
                    view.setVisibility(View.GONE);
                    break;
            }

            // Header, read-state, delete and type-tag views are looked up in whichever layout was
            // inflated. Only textView10 is null-checked, so a layout lacking one of the others
            // throws and falls back to the placeholder.
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.headerSection);
            holder.backIcon = (ImageView) view.findViewById(R.id.listEndIndicator);
            holder.imageView6 = (ImageView) view.findViewById(R.id.read_unread_overlay);
            holder.textView9 = (TextView) view.findViewById(R.id.read_unread_textview);
            holder.headerLayout = (RelativeLayout) view.findViewById(R.id.deleteCardSecton);
            holder.textView13 = (TextView) view.findViewById(R.id.hoursAgo);
            holder.textView10 = (TextView) view.findViewById(R.id.tv_type_tag);
            if (holder.textView10 != null) {
                holder.textView10.setTypeface(ListActivity.semiBoldTypeface);
            }
            holder.rowLayout1 = (RelativeLayout) view.findViewById(R.id.recommendUserLayout);
            // With a loaded session, normal items show the unread label until read, while
            // notifications hide the time label and the delete header.
            if (SessionState.getInstance().isLoaded()) {
                if (!vo.isNotification()) {
                    if (vo.isRead()) {
                        holder.textView9.setVisibility(View.GONE);
                    } else if (!vo.isRead()) {
                        holder.textView9.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.textView13.setVisibility(View.GONE);
                    holder.headerLayout.setVisibility(View.GONE);
                }
                // These recommend and comment-by views are looked up only with a loaded session;
                // renderItem receives the holder with them unset otherwise.
                holder.rowLayout8 = (RelativeLayout) view.findViewById(R.id.commentByLayoutUser);
                holder.rowLayout2 = (RelativeLayout) view.findViewById(R.id.containerLayout);
                holder.rowLayout3 = (RelativeLayout) view
                        .findViewById(R.id.userImageSection1);
                holder.rowLayout4 = (RelativeLayout) view
                        .findViewById(R.id.userImageSection2);
                holder.rowLayout5 = (RelativeLayout) view
                        .findViewById(R.id.commentByUserImageSection);

                holder.dividerBottom = (View) view.findViewById(R.id.recommendSeperator);
                holder.thumbImage1 = (ImageThumbLayout) view.findViewById(R.id.userImage1);
                holder.thumbImage2 = (ImageThumbLayout) view.findViewById(R.id.userImage2);
                holder.thumbImage3 = (ImageThumbLayout) view.findViewById(R.id.commentByUserImage);
                holder.captionText1 = (TextView) view.findViewById(R.id.recommend_user_plus_count);
                holder.imageView4 = (ImageView) view.findViewById(R.id.imgRecommend);
                holder.captionText2 = (TextView) view.findViewById(R.id.txtComment);
                // A blank modify date hides the time label instead of showing an empty one; a null
                // date throws into the outer catch.
                if (!vo.getModify_date().equals("")) {
                    holder.textView13.setText(Utils.getTimeAgo(activity, vo.getModify_date()));
                } else {
                    holder.textView13.setVisibility(View.GONE);
                }


            } else {
                // Without a loaded session, the delete header and time label are always hidden.
                holder.headerLayout.setVisibility(View.GONE);
                holder.textView13.setVisibility(View.GONE);
            }
            holder.footerLayout = (RelativeLayout) view.findViewById(R.id.likesCommentSection);
            holder.textView1 = (TextView) view.findViewById(R.id.commentsText);
            holder.textView5 = (TextView) view.findViewById(R.id.LikesText);
            holder.textView6 = (TextView) view.findViewById(R.id.tvCommentLabel);
            holder.textView7 = (TextView) view.findViewById(R.id.tv_likes);
            holder.linearLayout = (LinearLayout) view.findViewById(R.id.bottomLinearLayout);
            holder.rowLayout10 = (RelativeLayout) view.findViewById(R.id.commentSection);
            holder.homeLayout = (RelativeLayout) view.findViewById(R.id.likeSection);
            holder.menuIcon = (ImageView) view.findViewById(R.id.btnBookmark);
            holder.shareIcon = (ImageView) view.findViewById(R.id.btnLike);
            holder.searchLayout = (RelativeLayout) view.findViewById(R.id.bookmarkSection);
            holder.menuLayout = (RelativeLayout) view.findViewById(R.id.recommendSection);
            holder.rowLayout7 = (RelativeLayout) view.findViewById(R.id.newBottomBarLayout);
            holder.dividerTop = (View) view.findViewById(R.id.seperator);
            // All tappable sections share the button_pressed background.
            holder.rowLayout10.setBackgroundResource(R.drawable.button_pressed);


            holder.menuLayout.setBackgroundResource(R.drawable.button_pressed);
            holder.homeLayout.setBackgroundResource(R.drawable.button_pressed);
            holder.searchLayout.setBackgroundResource(R.drawable.button_pressed);

            holder.footerLayout.setBackgroundResource(R.drawable.button_pressed);
            holder.headerLayout.setBackgroundResource(R.drawable.button_pressed);

            holder.textView1.setTypeface(ListActivity.mediumTypeface);
            holder.textView5.setTypeface(ListActivity.mediumTypeface);
            // Labels change only for positive counts: 1 comment reads Comment and 3 read Comments.
            // A count of 0 leaves the layout's own text.
            if (vo.getComments() == 1) {
                holder.textView6.setText("Comment");
            } else if (vo.getComments() > 0)
                holder.textView6.setText("Comments");

            if (vo.getLikes() == 1) {
                holder.textView7.setText("Like");
            } else if (vo.getLikes() > 0)
                holder.textView7.setText("Likes");
            holder.textView6.setTypeface(ListActivity.mediumTypeface);
            holder.textView7.setTypeface(ListActivity.mediumTypeface);

            // The social bar hides only when app is set and disallows social features; a null app
            // shows it.
            if (app != null) {
                if (app.isAllowSocial()) {
                    holder.rowLayout7.setVisibility(View.VISIBLE);
                } else {
                    holder.rowLayout7.setVisibility(View.GONE);
                }
            } else {
                holder.rowLayout7.setVisibility(View.VISIBLE);
            }

            holder.textView13.setTypeface(ListActivity.mediumTypeface);
            holder.textView3.setTypeface(ListActivity.mediumTypeface);

            // The first row also gets top padding of the bar height plus half the scaled 5, using
            // integer division. For example, a scaled 5 of 15 adds 7.
            if (position == 0) {
                int topGap = Utils.scaleForDensity(activity, 5) / 2;
                view.setPadding(0,
                        (int) (activity.topBarHeight + topGap), 0, 0);
            }


            // The activity's apiClient fills text, images and counts into the holder bound above;
            // the code after this only adjusts visibility, icons and listeners.
            activity.apiClient.renderItem(view, vo, vo.getType(),
                    thumbLoader, this.activity,
                    SessionState.getInstance().isLoaded(), holder, screenWidth, leftInset,
                    topInset, bottomInset);

            // INVISIBLE keeps the footer's space in the layout when there are no likes or
            // comments.
            if (vo.getLikes() > 0 || vo.getComments() > 0) {
                holder.footerLayout.setVisibility(View.VISIBLE);
            } else {
                holder.footerLayout.setVisibility(View.INVISIBLE);
            }

            // Tapping the counts opens the comments dialog with request code 20. uid is first
            // refreshed from DbManager for the activity's device id, and the counts and position
            // travel as strings.
            holder.footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startActivity = new Intent(getActivity(FeedListAdapter.this),
                            CommentsDialogThemeActivity.class);
                    getActivity(FeedListAdapter.this).uid = DbManager.getInstance().getUserId(getActivity(FeedListAdapter.this).deviceId);


                    String cid = vo.getCid();
                    SessionState.getInstance().setCurrentCid(cid);
                    SessionState.getInstance().setData((DataVO) items.get(position));


                    startActivity.putExtra("uid", getActivity(FeedListAdapter.this).uid);
                    startActivity.putExtra("cid", SessionState.getInstance().getCurrentCid());
                    startActivity.putExtra("channel_id", getActivity(FeedListAdapter.this).channelId);
                    startActivity.putExtra("likesCount", "" + vo.getLikes());
                    startActivity.putExtra("commentsCount", "" + (vo.getComments()));
                    startActivity.putExtra("listItemPosition", position + "");
                    // In the knowledge feed, the dialog starts with FLAG_ACTIVITY_MULTIPLE_TASK
                    // and no fallback. Elsewhere, a failing startActivityForResult is retried as a
                    // plain startActivity, which returns no result.
                    if (SessionState.getInstance().isKnowledgeFeed()) {
                        startActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        getActivity(FeedListAdapter.this).startActivityForResult(startActivity, 20);
                    } else {
                        try {
                            getActivity(FeedListAdapter.this).startActivityForResult(startActivity, 20);
                        } catch (Exception e) {
                            getActivity(FeedListAdapter.this).startActivity(startActivity);
                        }
                    }


                }
            });

            // In bookmark mode every row is a bookmark, so the filled icon is shown without a
            // database lookup.
            if (!ListActivity.isBookmarkedMode) {
                if (DbManager.getInstance().isBookmarked(((DataVO) items.get(position)).getCid())) {
                    holder.menuIcon.setImageResource(R.drawable.ic_bookmark_filled_new);
                } else {
                    holder.menuIcon.setImageResource(R.drawable.ic_bookmark_outline_new);
                }
            } else {
                holder.menuIcon.setImageResource(R.drawable.ic_bookmark_filled_new);
            }
            // The like state is read through isLiked, a separate flag from the bookmark.
            if (DbManager.getInstance().isLiked(((DataVO) items.get(position)).getCid())) {
                holder.shareIcon.setImageResource(R.drawable.ic_like_filled);
            } else {
                holder.shareIcon.setImageResource(R.drawable.ic_like_outline);
            }

            // The comment section opens the same dialog as the footer but also sets
            // Utils.isPaused. Both branches and the retry issue startActivityForResult with code
            // 20.
            holder.rowLayout10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startActivity = new Intent(getActivity(FeedListAdapter.this),
                            CommentsDialogThemeActivity.class);
                    getActivity(FeedListAdapter.this).uid = DbManager.getInstance().getUserId(getActivity(FeedListAdapter.this).deviceId);
                    String cid = vo.getCid();
                    SessionState.getInstance().setCurrentCid(cid);
                    SessionState.getInstance().setData((DataVO) items.get(position));
                    startActivity.putExtra("uid", getActivity(FeedListAdapter.this).uid);
                    startActivity.putExtra("cid", SessionState.getInstance().getCurrentCid());
                    startActivity.putExtra("channel_id", getActivity(FeedListAdapter.this).channelId);
                    startActivity.putExtra("likesCount", "" + vo.getLikes());
                    startActivity.putExtra("commentsCount", "" + (vo.getComments()));
                    startActivity.putExtra("listItemPosition", position + "");

                    Utils.isPaused = true;

                    if (SessionState.getInstance().isKnowledgeFeed()) {
                        Utils.logMessage("d", "onClick", "starting commentdialog activity for knowledgefeed" + SessionState.getInstance().isReady());
                        getActivity(FeedListAdapter.this).startActivityForResult(startActivity, 20);
                    } else {
                        try {
                            getActivity(FeedListAdapter.this).startActivityForResult(startActivity, 20);
                        } catch (Exception e) {
                            getActivity(FeedListAdapter.this).startActivityForResult(startActivity, 20);
                        }
                    }
                }
            });
            // Opens the user list for this cid only when the item allows recommending; otherwise a
            // short toast is shown.
            holder.menuLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (vo.isCan_recommend()) {
                                Intent intent = new Intent(getActivity(FeedListAdapter.this),
                                        UserListActivity.class);
                                intent.putExtra("ContentId", ((DataVO) items.get(position)).getCid());
                                getActivity(FeedListAdapter.this).startActivity(intent);
                            } else {

                                Toast.makeText(getActivity(FeedListAdapter.this), getActivity(FeedListAdapter.this).getResources().
                                        getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                    });

            final int positionFinal = position;
            holder.homeLayout
                    .setOnClickListener(new View.OnClickListener() {
                        // Per-listener field holding the last computed count, which is passed on
                        // to updateLikes.
                        long likeCount;

                        @Override
                        public void onClick(View v) {

                            // Likes toggle only when Utils.isSeamlessDataAllowed agrees; otherwise
                            // the tap does nothing.
                            if (Utils.isSeamlessDataAllowed(getActivity(FeedListAdapter.this).getApplicationContext())) {

                                int fav;
                                // Unlike path: the icon changes, fav becomes 0 and the count drops
                                // by one, clamped at 0, so an item showing 0 likes stays at 0
                                // instead of -1.
                                if (DbManager.getInstance().isLiked(((DataVO) items.get(positionFinal)).getCid())) {
                                    holder.shareIcon.setImageResource(R.drawable.detail_likes);

                                    fav = 0;
                                    ((DataVO) items.get(positionFinal)).setFav(false);
                                    likeCount = ((DataVO) items.get(positionFinal)).getLikes() - 1l;


                                    if (likeCount >= 0) {
                                        likeCount = ((DataVO) items.get(positionFinal)).getLikes() - 1l;
                                    } else {
                                        likeCount = 0;
                                    }
                                    ((DataVO) items.get(positionFinal)).setLikes(likeCount);

                                } else {
                                    holder.shareIcon.setImageResource(R.drawable.ic_like_filled);


                                    fav = 1;
                                    ((DataVO) items.get(positionFinal)).setFav(true);
                                    // Like path: fav becomes 1 and the count rises by one, so 4
                                    // likes become 5.
                                    likeCount = ((DataVO) items.get(positionFinal)).getLikes() + 1l;

                                    if (likeCount >= 0) {
                                        likeCount = ((DataVO) items.get(positionFinal)).getLikes() + 1l;
                                    } else {
                                        likeCount = 0;
                                    }
                                    ((DataVO) items.get(positionFinal)).setLikes(likeCount);

                                }
                                // Stores the flag and count through the three-argument
                                // saveBookmark, redraws, and reports setLike through hitFeedAction
                                // with fav as 0 or 1. It then calls updateLikes, which sets the
                                // same count again and copies it into the saved and knowledge-feed
                                // records.
                                DbManager.getInstance().saveBookmark(((DataVO) items.get(positionFinal)).getCid(), fav, (int) ((DataVO) items.get(positionFinal)).getLikes());
                                activity.getFeedAdapter().notifyDataSetChanged();

                                Utils.hitFeedAction(getActivity(FeedListAdapter.this), ((DataVO) items.get(positionFinal)).getCid(),
                                        getActivity(FeedListAdapter.this).uid, getActivity(FeedListAdapter.this).channelId,
                                        fav + "", "setLike");
                                getActivity(FeedListAdapter.this).getFeedAdapter().updateLikes(
                                        positionFinal, (int) likeCount);
                            }

                        }

                    });
            holder.searchLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The bookmark toggle is also gated on seamless data. The icon, the
                            // item flag and the stored status flip first. Then a setBookmark
                            // request with channel_id, uid, cid and bookmark_status is sent to
                            // Community.aspx with code 276 through startAsyncDownload.
                            if (Utils.isSeamlessDataAllowed(getActivity(FeedListAdapter.this).getApplicationContext())) {

                                if (DbManager.getInstance().isBookmarked(((DataVO) items.get(position)).getCid())) {
                                    holder.menuIcon.setImageResource(R.drawable.ic_bookmark_outline_new);

                                    ((DataVO) items.get(position)).setBookMarked(false);
                                    // store the new bookmark status and send it to the server
                                    DbManager.getInstance().saveBookmark(((DataVO) items.get(position)).getCid(), 0);
                                    String requestJson = "";
                                    try {
                                        JSONObject jobj = new JSONObject();
                                        jobj.put("type", "setBookmark");
                                        JSONObject data = new JSONObject();
                                        data.put("channel_id", getActivity(FeedListAdapter.this).channelId);
                                        data.put("uid", getActivity(FeedListAdapter.this).uid);
                                        data.put("cid", ((DataVO) items.get(position)).getCid());
                                        data.put("bookmark_status", "0");
                                        jobj.put("data", data);
                                        requestJson = jobj.toString();
                                        Utils.logMessage("d", "request json", "==" + requestJson);
                                    } catch (Exception e) {
                                    }

                                    Utils.startAsyncDownload(((DataVO) items.get(position)),
                                            getActivity(FeedListAdapter.this), requestJson, "Community.aspx", 276, position);
                                } else {
                                    holder.menuIcon.setImageResource(R.drawable.ic_bookmark_filled_new);
                                    ((DataVO) items.get(position)).setBookMarked(true);
                                    // store the new bookmark status and send it to the server
                                    DbManager.getInstance().saveBookmark(((DataVO) items.get(position)).getCid(), 1);
                                    String requestJson = "";
                                    try {
                                        JSONObject jobj = new JSONObject();
                                        jobj.put("type", "setBookmark");
                                        JSONObject data = new JSONObject();
                                        data.put("channel_id", getActivity(FeedListAdapter.this).channelId);
                                        data.put("uid", getActivity(FeedListAdapter.this).uid);
                                        data.put("cid", ((DataVO) items.get(position)).getCid());
                                        data.put("bookmark_status", "1");
                                        jobj.put("data", data);
                                        requestJson = jobj.toString();

                                        Utils.logMessage("d", "request json", "==" + requestJson);
                                    } catch (Exception e) {
                                    }

                                    Utils.startAsyncDownload(((DataVO) items.get(position)),
                                            getActivity(FeedListAdapter.this), requestJson, "Community.aspx", 276, position);
                                }
                            }
                        }
                    });

            // Asks the activity to confirm deleting this inbox id; the tap is ignored unless the
            // session is loaded.
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SessionState.getInstance().isLoaded()) {

                        getActivity(FeedListAdapter.this).showDeleteConfirmation(getActivity(FeedListAdapter.this), true, ((DataVO) items.get(position)).getInbox_id(), position);
                    }
                }
            });

            // opens the content when the card itself is tapped
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An open web clipper is closed first by passing its close button to the
                    // activity's onClick.
                    if (getActivity(FeedListAdapter.this).webClipperSection.getVisibility() == View.VISIBLE) {
                        getActivity(FeedListAdapter.this).onClick(getActivity(FeedListAdapter.this).closeWebClipperSection);
                    }
                    // The session cid, data and queue are set even when this tap only dismisses a
                    // menu.
                    String cid = ((DataVO) items.get(position)).getCid();
                    SessionState.getInstance().setCurrentCid(cid);
                    SessionState.getInstance().setData(((DataVO) items.get(position)));
                    SessionState.getInstance().setQueue(items);
                    // If the category or filter menu is showing, the tap slides the open ones away
                    // and does not open the content.
                    if (getActivity(FeedListAdapter.this).categoryMenu.getVisibility() == View.VISIBLE || getActivity(FeedListAdapter.this).filterMenu.getVisibility() == View.VISIBLE) {
                        if (getActivity(FeedListAdapter.this).filterMenu.getVisibility() == View.VISIBLE) {
                            getActivity(FeedListAdapter.this).filterMenu.setAnimation(AnimationUtils.loadAnimation(getActivity(FeedListAdapter.this),
                                    R.anim.slide_bottom_to_top));
                            getActivity(FeedListAdapter.this).filterMenu.setVisibility(View.GONE);
                        }
                        if (getActivity(FeedListAdapter.this).categoryMenu.getVisibility() == View.VISIBLE) {
                            getActivity(FeedListAdapter.this).categoryMenu.setAnimation(AnimationUtils.loadAnimation(getActivity(FeedListAdapter.this),
                                    R.anim.slide_bottom_to_top));
                            getActivity(FeedListAdapter.this).categoryMenu.setVisibility(View.GONE);
                        }
                    } else {
                        final SharedPreferences cid_prefs = getActivity(FeedListAdapter.this).getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                        Utils.saveOpenedContentPrefs(getActivity(FeedListAdapter.this), cid_prefs, vo.getCid(), "", position, items);
                        Utils.openContent(v, vo, position, getActivity(FeedListAdapter.this), true);
                    }


                    // With a loaded session, the item is marked read, its label hidden and the
                    // adapter redrawn. This also happens on taps that only dismissed a menu.
                    try {
                        if (SessionState.getInstance().isLoaded()) {
                            ((DataVO) items.get(position)).setRead(true);

                            holder.textView9.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        Utils.logCrashToFile(9078, "Error in set isReadinbox setOnClickListener ListActivity:" + e.toString(), SessionState.getInstance().getDeviceId(getActivity(FeedListAdapter.this)), getActivity(FeedListAdapter.this), e);
                    }

                }
            });

            // The recommend-user strip is clickable only with a loaded session. Notifications open
            // the comments dialog with code 10 and a fixed commentsCount of 1. Other items copy
            // their recommended-by list into the activity and show the reshare-author dialog.
            if (SessionState.getInstance().isLoaded()) {
                holder.rowLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (vo.isNotification()) {
                            Intent startActivity = new Intent(getActivity(FeedListAdapter.this),
                                    CommentsDialogThemeActivity.class);
                            getActivity(FeedListAdapter.this).uid = DbManager.getInstance().getUserId(getActivity(FeedListAdapter.this).deviceId);


                            String cid = vo.getCid();
                            SessionState.getInstance().setCurrentCid(cid);
                            SessionState.getInstance().setData((DataVO) items.get(position));


                            startActivity.putExtra("uid", getActivity(FeedListAdapter.this).uid);
                            startActivity.putExtra("cid", SessionState.getInstance().getCurrentCid());
                            startActivity.putExtra("channel_id", getActivity(FeedListAdapter.this).channelId);
                            startActivity.putExtra("likesCount", "" + vo.getLikes());
                            startActivity.putExtra("commentsCount", "1");
                            startActivity.putExtra("listItemPosition", position + "");
                            // NEW_TASK is added when the session is not ready and MULTIPLE_TASK
                            // when it is not active; both can apply together.
                            if (!(SessionState.getInstance().isReady())) {
                                startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            if (!SessionState.getInstance().isActive()) {
                                startActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            }
                            try {
                                getActivity(FeedListAdapter.this).startActivityForResult(startActivity, 10);
                            } catch (Exception e) {
                                getActivity(FeedListAdapter.this).startActivity(startActivity);
                            }
                        } else {
                            // The activity's recommendedList is cleared and refilled on each tap,
                            // so it holds only this item's recommenders when the dialog opens.
                            getActivity(FeedListAdapter.this).recommendedList.clear();
                            for (int i = 0; i < vo.getRecommendedBYList().size(); i++) {
                                getActivity(FeedListAdapter.this).recommendedList.add
                                        ((RecommendedByVO) vo.getRecommendedBYList().get(i));
                            }
                            getActivity(FeedListAdapter.this).showResharedAuthorDialog(((DataVO) items.get(position)).getCid(), position);
                        }

                    }
                });
                // With a loaded session, the date label gives way to textView2. INVISIBLE keeps
                // its space when textView2 shows, and GONE collapses it otherwise.
                if (holder.textView2.getVisibility() == View.VISIBLE) {
                    holder.textView3.setVisibility(View.INVISIBLE);
                } else {
                    holder.textView3.setVisibility(View.GONE);
                }

            } else {
                // Without a loaded session, text and notification types hide the date. Other types
                // show the relative time, or hide the date when it is blank and textView2 is not
                // visible.
                if (type == Utils.TypeEnumaration.TEXT || type == Utils.TypeEnumaration.NOTIFICATION) {
                    holder.textView3.setVisibility(View.GONE);
                } else {
                    if (!vo.getModify_date().equals("")) {
                        holder.textView3.setText(Utils.getTimeAgo(activity, vo.getModify_date()));
                    } else {
                        if (holder.textView2.getVisibility() != View.VISIBLE) {
                            holder.textView3.setVisibility(View.GONE);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // fall back to an empty placeholder row
            try {
                view = inflater.inflate(R.layout.listlayout_webarticle_new_new, parent, false);
                // Placeholder rows are 1 px wide. The first keeps the top-bar gap as an invisible
                // spacer so later rows still start below the bar; others shrink to the scaled 1
                // and are GONE.
                view.getLayoutParams().width = 1;
                if (position == 0) {
                    view.getLayoutParams().height = (int) (activity.topBarHeight) + Utils.scaleForDensity(activity, 5);
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.getLayoutParams().height = Utils.scaleForDensity(activity, 1);
                    view.setVisibility(View.GONE);
                }
            } catch (Exception b) {
            }
            // The failure is logged twice: through logException and to the crash file with code
            // 9078.
            Utils.logException(e,"","");
            Utils.logCrashToFile(9078, "Error in setOnClickListener ListActivity:" + e.toString(), SessionState.getInstance().getDeviceId(activity), activity, e);

        }
        // Returns the bound row or the placeholder. If the placeholder inflation also failed, this
        // is whatever view the failed binding left behind.
        return view;
    }
}
