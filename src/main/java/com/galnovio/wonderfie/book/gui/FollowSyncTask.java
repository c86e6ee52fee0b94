/*
 * Follow-feed subclass of BookCounterRefresh. The runnable it passes to the superclass stops both
 * spinners, sets load-more from followSync.hasMore() and redraws the adapter.
 */
package com.galnovio.wonderfie.book.gui;

import com.galnovio.wonderfie.book.object.Book;

import java.util.List;

/**
 * After a follow feed load: fetches the loaded books' counters, then ends the refresh and
 * load-more states and shows the counters.
 */
final class FollowSyncTask extends BookCounterRefresh {

    FollowSyncTask(final BookFollowFragment fragment, List<Book> books) {
        super(books, new Runnable() {
            @Override
            public void run() {
                // Skips all view work once the fragment's refresh layout is gone.
                if (fragment.refreshLayout == null) {
                    return;
                }
                fragment.refreshLayout.setRefreshing(false);
                fragment.refreshLayout.setLoadingMore(false);
                fragment.refreshLayout.setCanLoadMore(fragment.followSync.hasMore());
                // getView() is null when the fragment has no view, so the second refresh layout is
                // only looked up through a live view.
                if (fragment.getView() != null) {
                    ((android.support.v4.widget.SwipeRefreshLayout) fragment.getView().findViewById(com.galnovio.wonderfie.R.id.bk)).setRefreshing(false);
                }
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
