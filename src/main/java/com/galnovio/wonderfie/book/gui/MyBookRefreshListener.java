package com.galnovio.wonderfie.book.gui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on the shelf: loads the tag's books again.
 */
final class MyBookRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MyBookFragment fragment;

    MyBookRefreshListener(MyBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // The pull itself turned the spinner on, so only the load is asked for.
        fragment.loadBooks();
    }
}
