/*
 * Binds DataVO items from a shared LinkedList to cards inflated from one layout. Each CardHolder
 * owns an ItemViewHolder whose views are looked up once, and onBindViewHolder hands it to
 * ApiClient.renderItem. A tap records the item, its cid and the whole list in SessionState before
 * opening it, so the opened screen can move through the same queue. Every update method changes
 * items in place and then redraws all cards with notifyDataSetChanged.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CmsListActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.drona5.R;

import app.core.ItemViewHolder;
import app.core.SessionState;
import app.db.DbManager;
import app.images.ImageLoader;
import app.net.tasks.ApiClient;

import java.util.LinkedList;
import java.util.List;

/**
 * Card list of the CMS feed screen (RecyclerView): each card is filled by ApiClient.renderItem and
 * opens its content on tap. The update operations keep the cards, the bookmark table and the
 * stored content in step, as FeedListAdapter does for ListActivity.
 */
public class CmsListAdapter extends RecyclerView.Adapter<CmsListAdapter.CardHolder> {

    public CmsListActivity activity;
    public Context context;
    /**
     * The constructor keeps the caller's list itself after a cast, so a list that is not a
     * LinkedList fails there, and changes made here are seen by the code that passed it.
     */
    public LinkedList items;
    public AppVO app;
    public LayoutInflater inflater;
    public ImageLoader thumbLoader;
    public ApiClient apiClient;

    public static class CardHolder extends RecyclerView.ViewHolder {
        /**
         * Only five of the holder's views are found; renderItem skips every holder field that is
         * null, so other parts of the card are left as inflated.
         */
        public ItemViewHolder holder = new ItemViewHolder();

        public CardHolder(View itemView) {
            super(itemView);
            holder.textView11 = (TextView) itemView.findViewById(R.id.thumbTitle);
            holder.textView2 = (TextView) itemView.findViewById(R.id.minsAgo);
            holder.textView8 = (TextView) itemView.findViewById(R.id.adminMessage);
            holder.textView5 = (TextView) itemView.findViewById(R.id.LikesText);
            holder.textView1 = (TextView) itemView.findViewById(R.id.commentsText);
        }
    }

    public CmsListAdapter(CmsListActivity activity, Context context, int resource, List objects, AppVO app) {
        this.activity = activity;
        this.context = context;
        this.items = (LinkedList) objects;
        this.app = app;
        this.inflater = LayoutInflater.from(context);
        this.thumbLoader = new ImageLoader(context);
        this.apiClient = new ApiClient(context);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(inflater.inflate(R.layout.listlayout_webarticle_new_new, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder cardHolder, final int position) {
        final DataVO content = (DataVO) items.get(position);
        // Width, row height, padding and radius go in as 0, so ImageLoader.scale hands the
        // thumbnail back at its own size; social parts show only when an app is given and allows
        // them.
        apiClient.renderItem(cardHolder.itemView, content, content.getType(), thumbLoader, activity,
                app != null && app.isAllowSocial(), cardHolder.holder, 0, 0, 0, 0);
        cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the card is bound; every update method calls
                // notifyDataSetChanged, which rebinds all cards, so the listeners get current
                // positions again.
                SessionState.getInstance().setCurrentCid(content.getCid());
                SessionState.getInstance().setData(content);
                SessionState.getInstance().setQueue(items);
                Utils.openContent(v, content, position, activity, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setCommentsCount(int position, int comments) {
        ((DataVO) items.get(position)).setComments(comments);
        // Changes only the item in memory and redraws the cards.
        notifyDataSetChanged();
    }

    /**
     * A negative count is stored as 0; the item is saved so the detail screens see the count.
     */
    public void setLikesCount(int position, int likesCount) {
        DataVO item = (DataVO) items.get(position);
        // A negative count is clamped before saving, e.g. -1 becomes 0 while 5 stays 5.
        item.setLikes(likesCount >= 0 ? likesCount : 0);
        DbManager.getInstance().saveDataVO(item.getCid(), item);
        notifyDataSetChanged();
    }

    /**
     * Flips the stored bookmark of the card (used when a bookmark request failed).
     */
    public void toggleBookmark(int position) {
        String cid = ((DataVO) items.get(position)).getCid();
        // Reads the stored state and writes its opposite: a cid stored as bookmarked gets 0, any
        // other gets 1.
        DbManager.getInstance().saveBookmark(cid, DbManager.getInstance().isBookmarked(cid) ? 0 : 1);
        notifyDataSetChanged();
    }

    /**
     * In bookmark mode an unbookmarked card leaves the list.
     */
    public void removeBookmark(int position) {
        // Outside bookmark mode the card stays and the call changes nothing.
        if (CmsListActivity.bookmarkMode) {
            items.remove(position);
            notifyDataSetChanged();
            // When the last bookmarked card leaves, the activity shows its empty message instead
            // of a blank list.
            if (items.size() == 0) {
                activity.showStatusMessage(activity.getResources().getString(R.string.no_bookmarkedContents_available));
            }
        }
    }

    /**
     * A deleted feed card leaves the inbox cache and the list.
     */
    public void removeItem(int position) {
        // The cache row is found by the item's inbox id in the _cid column and deleted before the
        // item leaves the list, since after the removal position points at another item.
        DbManager.getInstance().deleteRowByColumn(((DataVO) items.get(position)).getInbox_id(), "inbox_cache_table", "_cid");
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces cards by their updated copies, drops cards no longer in newItems and appends new
     * cids that were not reported deleted.
     */
    public void updateItems(LinkedList newItems, LinkedList deletedCids) {
        // Cards missing from newItems are gathered first and removed after the loop, so the
        // indexes used by set stay valid while iterating.
        LinkedList<DataVO> gone = new LinkedList<>();
        for (int i = 0; i < items.size(); i++) {
            DataVO item = (DataVO) items.get(i);
            if (!Utils.containsCid(newItems, item.getCid())) {
                gone.add(item);
            } else {
                for (int j = 0; j < newItems.size(); j++) {
                    if (((DataVO) newItems.get(j)).getCid().equals(item.getCid())) {
                        // Same cid: the card keeps its place in the list but takes the new object.
                        items.set(i, newItems.get(j));
                        break;
                    }
                }
            }
        }
        items.removeAll(gone);
        // Second pass: each cid of newItems not yet shown is appended at the end unless
        // deletedCids lists it; e.g. items [A,B], newItems [B',C] and no deletions give [B',C].
        for (int i = 0; i < newItems.size(); i++) {
            String cid = ((DataVO) newItems.get(i)).getCid();
            if (!Utils.containsCid(items, cid) && !Utils.containsCid(deletedCids, cid)) {
                items.add(newItems.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * After a reshare the current user joins the card's reshare authors (once); the stored list
     * and the shown count follow.
     */
    public void updateSeenByCount(int position, boolean isReshared) {
        DataVO item = (DataVO) items.get(position);
        // The page title holds the signed-in user's id here, since ApiClient.initialize sets it to
        // the stored uid.
        String userId = SessionState.getInstance().getPageTitle();
        // A reshare by the card's own author changes nothing, not even the stored list.
        if (item.getFeedAuthorUserId().equals(userId)) {
            return;
        }
        List<KnowledgeFeedReshareAuthors> reshareAuthors = DbManager.getInstance().getReshareAuthorList(item.getCid());
        if (isReshared) {
            boolean listed = false;
            // listed stays true once any author matches, so a user already in the list is not
            // added twice.
            for (KnowledgeFeedReshareAuthors author : reshareAuthors) {
                if (author.getUserId().equals(userId)) {
                    listed = true;
                }
            }
            if (!listed) {
                KnowledgeFeedReshareAuthors author = new KnowledgeFeedReshareAuthors();
                author.setUserId(userId);
                author.setUserName(SessionState.getInstance().getMeta().getUserVO().getName());
                author.setUserProfileUrl(SessionState.getInstance().getMeta().getUserVO().getUser_profile_image());
                reshareAuthors.add(author);
            }
        }
        // Saved even when isReshared is false, so the stored list and the shown count are
        // rewritten from what the database holds.
        DbManager.getInstance().saveReshareAuthorList(item.getFeed_id(), item.getCid(), reshareAuthors);
        // The count is kept as text: three authors give "3".
        item.setUserPlusCount(reshareAuthors.size() + "");
        notifyDataSetChanged();
    }
}
