package com.galnovio.wonderfie.book.gui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on BookFollowFragment: loads the first page again.
 */
final class BookFollowRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final BookFollowFragment fragment;

    BookFollowRefreshListener(BookFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // A pull starts paging over, so an earlier end of the list must not block load more after
        // the first page.
        fragment.refreshLayout.setCanLoadMore(true);
        fragment.refreshBooks();
    }
}
