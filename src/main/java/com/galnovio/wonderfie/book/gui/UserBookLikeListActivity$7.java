package com.galnovio.wonderfie.book.gui;

import android.support.v4.widget.SwipeRefreshLayout;

import com.galnovio.wonderfie.book.object.Book;

import java.util.List;

/**
 * After a load of a member's liked books: fetches their counters, then ends the refresh and
 * load-more states and shows the counters.
 */
final class UserBookLikeListActivity$7 extends BookCounterRefresh {

    UserBookLikeListActivity$7(final UserBookLikeListActivity activity, List<Book> books) {
        super(books, new Runnable() {
            @Override
            public void run() {
                // A finishing activity is left untouched when the counters arrive late.
                if (activity.isFinishing()) {
                    return;
                }
                activity.refreshLayout.setRefreshing(false);
                activity.refreshLayout.setLoadingMore(false);
                // Load more stays on only while the loader reports more.
                activity.refreshLayout.setCanLoadMore(activity.loader.hasMore());
                ((SwipeRefreshLayout) activity.findViewById(com.galnovio.wonderfie.R.id.empty_refresh_layout)).setRefreshing(false);
                // The layout under R.id.empty_refresh_layout is stopped as well, so neither
                // spinner stays on.
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
