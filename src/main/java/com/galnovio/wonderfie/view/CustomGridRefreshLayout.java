package com.galnovio.wonderfie.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull to refresh around a grid, with load more: when the grid is scrolled to its last item while
 * more can be loaded and nothing is loading or refreshing, the load-more listener is told and the
 * layout counts as loading until setLoadingMore(false). Scroll listeners added here all hear the
 * grid's scrolling.
 */
public class CustomGridRefreshLayout extends SwipeRefreshLayout {

    private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<AbsListView.OnScrollListener>();
    private GridView gridView;
    private LoadMoreListener loadMoreListener;
    /**
     * Starts true: the grid may load more until told otherwise.
     */
    private boolean canLoadMore = true;
    private boolean loadingMore;

    public CustomGridRefreshLayout(Context context) {
        super(context);
    }

    public CustomGridRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridView(GridView grid) {
        gridView = grid;
        // This replaces any scroll listener already on the grid; add others through
        // addScrollListener.
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The list is copied before the loop, so a listener may add another while being
                // told without a ConcurrentModificationException.
                for (AbsListView.OnScrollListener l : new ArrayList<AbsListView.OnScrollListener>(scrollListeners)) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (AbsListView.OnScrollListener l : new ArrayList<AbsListView.OnScrollListener>(scrollListeners)) {
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Scroll listeners hear each scroll before the load-more check.
                if (loadMoreListener != null && startLoadMoreAtEnd(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public GridView getGridView() {
        return gridView;
    }

    public void addScrollListener(AbsListView.OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * At the grid's end, while more can be loaded and nothing is loading or refreshing, marks a
     * load as started.
     *
     * @return true when the caller is to load the next page
     */
    public boolean startLoadMoreAtEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount > 0 keeps an empty grid from asking for a page. E.g. first 18 plus 6
        // visible reaches 24 total, which is the end.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && canLoadMore && !loadingMore && !isRefreshing()) {
            // Set before returning, so further scrolls at the end start nothing until
            // setLoadingMore(false).
            loadingMore = true;
            return true;
        }
        return false;
    }
}
