/*
 * A list that shows a footer with a label and spinner and asks an OnRefreshListener for more rows
 * when the user reaches the end. onScroll marks a pending load once the last row is visible, and
 * onScrollStateChanged turns that into a delayed call to RefreshListView when scrolling stops. A
 * list short enough to fit on one screen skips the wait and loads at once. While a load runs the
 * state stays REFRESHING, so no further load can start until the caller calls onRefreshComplete or
 * onRefreshError.
 */
package com.ralnevio.recommend.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomAppListView extends ListView implements OnScrollListener
{
    private RelativeLayout mFooterView;
    private TextView       mMore;
    private ProgressBar    mMoreProgress;
    /**
     * Last visible position that started a load, or -1 for none, so resting at the same end
     * position does not start a second load.
     */
    private int            mSavedLastVisibleIndex;

    /**
     * Only PULL_TO_REFRESH (idle) and REFRESHING are ever assigned to mRefreshState.
     */
    private static final int       PULL_TO_REFRESH         = 1;
    private static final int       REFRESHING              = 3;
    /**
     * Values passed to OnRefreshListener.onRefresh; this class itself only sends
     * LOADING_MORE_INFO.
     */
    public static final int        LOADING_LATEST_INFO     = 0;
    public static final int        LOADING_MORE_INFO       = 1;
    private static final int       DEFAULT_DELAY_TIMER     = 1500;
    private int                    mRefreshState;
    private Handler                mMoreHandler;
    private OnScrollListener       mOnScrollListener;
    private OnRefreshListener      mRefreshListener;
    /**
     * Set by onScroll when the end is reached, acted on when the scroll comes to rest, and cleared
     * by onRefreshComplete.
     */
    private boolean                needLoadMore;

    private final Runnable         mLoadMore               = new Runnable()
                                                           {

                                                               public void run()
                                                               {
                                                                   RefreshListView(LOADING_MORE_INFO);
                                                               }

                                                           };

    public CustomAppListView(Context context)
    {
        super(context);
        mFooterView = null;
        mMore = null;
        mMoreProgress = null;
        mSavedLastVisibleIndex = -1;
        mMoreHandler = new Handler();
        mOnScrollListener = null;
        mRefreshListener = null;
        needLoadMore = false;
        init(context);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The footer added in init makes getAdapter return a HeaderViewListAdapter, so the second
        // branch reaches the caller's adapter through getWrappedAdapter.
        if ((scrollState == 0) && (getAdapter() != null))
        {
            if (getAdapter() instanceof BaseAdapter)
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            else if (getAdapter() instanceof HeaderViewListAdapter)
                ((BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
        if (mOnScrollListener != null)
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        switch (scrollState)
        {
        case OnScrollListener.SCROLL_STATE_IDLE:
            // The REFRESHING check keeps a second idle event from posting another load while one
            // is pending or running.
            if (needLoadMore && mRefreshState != REFRESHING)
            {
                showLoadMoreContent();
                mRefreshState = REFRESHING;
                // The 1500 ms delay keeps the footer and spinner on screen before the listener is
                // called; RefreshListView removes the callback, so a direct call cancels this
                // post.
                mMoreHandler.postDelayed(mLoadMore, DEFAULT_DELAY_TIMER);
            }
            break;
        default:
            break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // All items fit on one screen, so no scroll to the end will ever happen; loading starts at
        // once with zero delay, again only once a load has changed the last visible position.
        if (visibleItemCount > 1 && getAdapter() != null && visibleItemCount >= getAdapter().getCount()
                && mRefreshState != REFRESHING && getLastVisiblePosition() != mSavedLastVisibleIndex)
        {
            mSavedLastVisibleIndex = getLastVisiblePosition();
            needLoadMore = true;
            showLoadMoreContent();
            mRefreshState = REFRESHING;
            mMoreHandler.postDelayed(mLoadMore, 0);
            return;
        }
        // Only marks the load as pending; nothing is posted until the scroll state returns to
        // idle.
        if (visibleItemCount > 0 && getLastVisiblePosition() == totalItemCount - 1) // 超过1屏则加载更多
        {
            // Positions 0 and 1 are excluded, so ending a scroll on a list of one or two rows
            // never marks a load.
            if ((getLastVisiblePosition() != mSavedLastVisibleIndex) && (mRefreshState != REFRESHING)
                    && (getLastVisiblePosition() > 1))
            {
                mSavedLastVisibleIndex = getLastVisiblePosition();
                needLoadMore = true;
            }

        }
        if (mOnScrollListener != null)
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * init registers this view as the list's own scroll listener, so a caller's listener is stored
     * and forwarded to instead of replacing it.
     */
    public void setOnScrollListener(OnScrollListener listener)
    {
        mOnScrollListener = listener;
    }

    public void SetOnRefreshListener(OnRefreshListener listener)
    {
        mRefreshListener = listener;
    }

    /**
     * Removing mLoadMore first means a direct call does not also fire a delayed load that is still
     * queued.
     */
    public void RefreshListView(int state)
    {
        if (mMoreHandler != null)
            mMoreHandler.removeCallbacks(mLoadMore);

        if (mRefreshListener != null)
            mRefreshListener.onRefresh(state);
    }

    private void showLoadMoreContent()
    {
        setFooterDividersEnabled(true);

        mFooterView.setVisibility(View.VISIBLE);
        mMore.setVisibility(View.VISIBLE);
        mMoreProgress.setVisibility(View.VISIBLE);
        mRefreshState = REFRESHING;
    }

    public void onRefreshComplete(int state)
    {
        // Does nothing unless a load is under way, so extra calls have no effect.
        if (mFooterView != null && mRefreshState == REFRESHING)
        {

            mRefreshState = PULL_TO_REFRESH;

            mMore.setVisibility(View.GONE);
            mMoreProgress.setVisibility(View.GONE);
            setFooterDividersEnabled(false);
            mFooterView.setVisibility(View.GONE);
            needLoadMore = false;

        }
    }

    /**
     * Clearing the saved index lets the same end position trigger another load; the footer is
     * hidden and the state leaves REFRESHING, as after a completed load.
     */
    public void onRefreshError()
    {
        resetLastVisibleIndex();
        onRefreshComplete(1);
    }

    public void resetLastVisibleIndex()
    {
        mSavedLastVisibleIndex = -1;
    }

    /**
     * Must run before any scrolling, since it registers the scroll listener and creates the footer
     * that showLoadMoreContent uses without a null check.
     */
    private void init(Context context)
    {
        mRefreshState = PULL_TO_REFRESH;
        super.setOnScrollListener(this);
        CustomListFooterView footerView = new CustomListFooterView(context);
        mMore = footerView.getFooterTextView();
        mMoreProgress = footerView.getFooterProgress();
        mFooterView = footerView;
        addFooterView(footerView);
        // The footer row exists from the start but stays hidden until a load begins.
        mFooterView.setVisibility(ListView.GONE);
        this.setDividerHeight(0);
    }

    /**
     * Receives LOADING_MORE_INFO from mLoadMore when more rows are needed.
     */
    public interface OnRefreshListener
    {
        void onRefresh(int type);
    }
}
