package com.galnovio.wonderfie.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull down to refresh the list inside, scroll to its end to load more. setup() joins the list
 * after the layout is set; the scroll listener given before is handed every scroll of the list.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener listener;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Starts false: load more stays off until setLoadMoreEnabled(true).
     */
    private boolean loadMoreEnabled;
    private boolean loadingMore;

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Joins the list view inside (the first AbsListView child). */
    public void setup() {
        // A pull reaches this class's listener through this wrapper. The listener is read at each
        // pull, so it may be set after setup.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        // Every AbsListView child gets this listener, replacing any scroll listener set on the
        // list itself.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int state) {
                        if (scrollListener != null) {
                            scrollListener.onScrollStateChanged(view, state);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        if (scrollListener != null) {
                            scrollListener.onScroll(view, first, visible, total);
                        }
                        // total > 0 skips an empty list. loadingMore is set before the call, so
                        // further scrolls at the end start nothing until finishLoadMore.
                        if (loadMoreEnabled && !loadingMore && !isRefreshing() && total > 0
                                && first + visible >= total && listener != null) {
                            loadingMore = true;
                            listener.onLoadMore();
                        }
                    }
                });
            }
        }
    }

    /** Shows the refresh state and asks the listener to refresh. */
    public void startRefresh() {
        // setRefreshing does not call the refresh listener as a pull does, so it is called here.
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** A load-more finished; the next scroll to the end may load again. */
    public void finishLoadMore() {
        loadingMore = false;
    }
}
