/*
 * Starts the explore grid's first load. It turns the refresh spinner on by hand, because no pull
 * started it, and then calls loadBooks(true, false).
 */
package com.galnovio.wonderfie.book.gui;

/**
 * The first load of ExpBookListFragment, once laid out.
 */
final class ExpBookInitRunnable implements Runnable {

    private final ExpBookListFragment fragment;

    ExpBookInitRunnable(ExpBookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(true);
        fragment.loadBooks(true, false);
    }
}
