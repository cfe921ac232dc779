/*
 * A ListView that asks for more rows when scrolled to the end and shows or hides a search bar
 * depending on scroll direction. It listens to its own scroll events. When the last visible
 * position reaches the item count and no load is running, it shows the footer, sets loading and
 * calls OnLoadMoreListener.onLoadMore. addRows appends rows that are not yet in the adapter, then
 * clears loading. Before scrolling starts, addLoadingFooter, setUserAdapter and
 * setLoadMoreListener must all have been called, because onScroll uses footerView and
 * loadMoreListener without null checks.
 */
package com.cysaro.dronalite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.vo.UserListRow;
import com.drona5.R;

import app.adapters.UserListAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 *  Override list to add endless scrolling support.
 */
public class EndlessUserListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Supplied by setLoadMoreListener and used only to load the slide-in animation.
     */
    public Context context;
    public GifImageView progressView;

    /**
     * @param context      - Context
     * @param attrs        - AttributeSet
     * @param defStyleAttr - int
     */
    public EndlessUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    /**
     * @see #EndlessUserListView(Context, AttributeSet, int)
     */
    public EndlessUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    /**
     * Inflated by addLoadingFooter. setUserAdapter and addRows remove it, and onScroll adds it
     * back when a load starts.
     */
    public View footerView;
    public OnLoadMoreListener loadMoreListener;
    public UserListAdapter adapter;

    /**
     * Add new rows to the list.
     */
    public void addRows(List rows) {
        // Takes away the footer added when the load began, so the new rows are not placed after a
        // spinner.
        removeFooterView(footerView);
        try {
            // This assumes adapter.users is an ArrayList of UserListRow. contains uses equals, so
            // rows equal to an existing one are skipped. If anything here throws, the exception is
            // logged and loading stays true.
            ArrayList<UserListRow> existingDownloads = (ArrayList<UserListRow>) adapter.users;
            for (Object vo : rows) {
                if(!existingDownloads.contains(vo)){
                    adapter.add((UserListRow) vo);
                }

            }
            adapter.notifyDataSetChanged();
            loading = false;
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Removing the footer after the adapter is set leaves a list with no footer until a load
     * starts. The adapter is kept because addRows appends to it.
     */
    public void setUserAdapter(UserListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        removeFooterView(footerView);
    }

    /**
     * Set the load more listener.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener, Context context) {
        this.loadMoreListener = loadMoreListener;
        this.context = context;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getAdapter() == null) {
            return;
        }
        if (getAdapter().getCount() == 0) {
            return;
        }

        // For example, first position 10 with 8 visible rows gives 18. With 18 items in total that
        // reaches the end and can start a load. totalItemCount counts header and footer views too.
        int l = visibleItemCount + firstVisibleItem;
        if (l >= totalItemCount && !loading) {
            // It is time to add new data. We call the listener
            if (footerView.getVisibility() == GONE) {
                footerView.setVisibility(VISIBLE);
                addFooterView(footerView);
                loading = true;
                loadMoreListener.onLoadMore();
            }
        } else {
            footerView.setVisibility(GONE);
        }
    }

    /**
     * loading blocks repeated onLoadMore calls until addRows finishes. scrolledUp records the
     * direction of the most recent scroll.
     */
    public boolean loading, scrolledUp;
    public int lastFirstVisible;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is AbsListView.SCROLL_STATE_IDLE.
        if (scrollState == 0) {
            Utils.logMessage("i", "a", "scrolling stopped...");
        }
        if (view.getId() == getId()) {
            final int currentFirstVisibleItem = getFirstVisiblePosition();
            // For example, a previous first position of 3 and a current one of 7 counts as
            // scrolling down, which collapses the search bar. Going from 7 back to 3 counts as
            // scrolling up, which slides it back in.
            if (currentFirstVisibleItem > lastFirstVisible) {
                scrolledUp = false;
                Utils.logMessage("i", "a", "scrolling down...");
                // UserListActivity.searchMainLayout is a static field, so it must already be set
                // when this list scrolls.
                if (UserListActivity.searchMainLayout.getVisibility() != View.GONE)
                    UserListActivity.collapse(UserListActivity.searchMainLayout);
            } else if (currentFirstVisibleItem < lastFirstVisible) {
                scrolledUp = true;
                Utils.logMessage("i", "a", "scrolling up...");
                if (UserListActivity.searchMainLayout.getVisibility() != View.VISIBLE) {
                    Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
                    UserListActivity.searchMainLayout.setAnimation(slide);
                    UserListActivity.searchMainLayout.setVisibility(View.VISIBLE);
                }
            }
            // Updated after each comparison, so the next scroll is measured from this position.
            lastFirstVisible = currentFirstVisibleItem;
        }
    }

    public void addLoadingFooter(int footerLayout) {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so addFooterView supplies the list's layout params.
        footerView = inflater.inflate(footerLayout, null);
        progressView = footerView.findViewById(R.id.ll_thumbnailprogress);
        addFooterView(footerView);
    }

    /**
     * Listener that will manage the endless scroll.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
