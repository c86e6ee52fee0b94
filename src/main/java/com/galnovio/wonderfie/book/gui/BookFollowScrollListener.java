package com.galnovio.wonderfie.book.gui;

import android.widget.AbsListView;

/**
 * Load more on BookFollowFragment: at the grid's end, while more can be loaded and nothing is loading, asks for
 * the next page.
 */
final class BookFollowScrollListener implements AbsListView.OnScrollListener {

    private final BookFollowFragment fragment;

    BookFollowScrollListener(BookFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll fires often while scrolling; a page is asked for only when startLoadMoreAtEnd
        // returns true for this position.
        if (fragment.refreshLayout.startLoadMoreAtEnd(firstVisibleItem, visibleItemCount, totalItemCount)) {
            fragment.loadMoreBooks();
        }
    }
}
