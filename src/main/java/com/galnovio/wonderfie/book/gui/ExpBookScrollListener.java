package com.galnovio.wonderfie.book.gui;

import android.widget.AbsListView;

/**
 * Load more on ExpBookListFragment: at the grid's end, while more can be loaded and nothing is loading, asks for
 * the next page.
 */
final class ExpBookScrollListener implements AbsListView.OnScrollListener {

    private final ExpBookListFragment fragment;

    ExpBookScrollListener(ExpBookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a true answer asks for the next page, so scroll events alone do not start repeated
        // loads.
        if (fragment.refreshLayout.startLoadMoreAtEnd(firstVisibleItem, visibleItemCount, totalItemCount)) {
            fragment.loadBooks(false, false);
        }
    }
}
