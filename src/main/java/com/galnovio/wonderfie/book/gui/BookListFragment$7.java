package com.galnovio.wonderfie.book.gui;

import com.galnovio.wonderfie.book.object.Book;

import java.util.List;

/**
 * After a load of a member's books: fetches the loaded books' counters, then ends the refresh and
 * load-more states and shows the counters.
 */
final class BookListFragment$7 extends BookCounterRefresh {

    BookListFragment$7(final BookListFragment fragment, List<Book> books) {
        // Here the finishing step ends the refresh and load-more states, so they stay on until the
        // counters arrive.
        super(books, new Runnable() {
            @Override
            public void run() {
                // Null when the fragment's views are gone; then nothing is updated.
                if (fragment.refreshLayout == null) {
                    return;
                }
                fragment.refreshLayout.setRefreshing(false);
                fragment.refreshLayout.setLoadingMore(false);
                fragment.refreshLayout.setCanLoadMore(fragment.bookService.hasMore());
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                if (fragment.getView() != null) {
                    // The empty-list view has its own refresh spinner, which must be stopped too.
                    android.view.View empty = fragment.getView().findViewById(com.galnovio.wonderfie.R.id.book_list_empty_refresh);
                    ((android.support.v4.widget.SwipeRefreshLayout) empty).setRefreshing(false);
                }
            }
        });
    }
}
