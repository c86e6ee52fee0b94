package com.galnovio.wonderfie.view;

/**
 * Told when a list is scrolled to its end and more may be loaded.
 */
public interface LoadMoreListener {

    /**
     * Called from a list's onScroll, on the main thread.
     */
    void onLoadMore();
}
