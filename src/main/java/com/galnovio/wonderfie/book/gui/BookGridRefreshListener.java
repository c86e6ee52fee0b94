package com.galnovio.wonderfie.book.gui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on BookGridFragment: loads the first page again.
 */
final class BookGridRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final BookGridFragment fragment;

    BookGridRefreshListener(BookGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // The first argument is true, as in the first load; load more passes false.
        fragment.loadBooks(true, true);
    }
}
