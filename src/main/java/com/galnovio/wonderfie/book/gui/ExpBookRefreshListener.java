package com.galnovio.wonderfie.book.gui;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh on ExpBookListFragment: loads the first page again.
 */
final class ExpBookRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final ExpBookListFragment fragment;

    ExpBookRefreshListener(ExpBookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Set before the load starts; ExpBookResultListener clears it when the page arrives.
        fragment.refreshPending = true;
        fragment.loadBooks(true, true);
    }
}
