/*
 * Handles one finished page load of the public grid. It ends both loading indicators and shows a
 * toast on error. Otherwise it hands the page to the fragment, updates whether more pages remain,
 * and fetches that page's counters in the background before redrawing the grid.
 */
package com.galnovio.wonderfie.book.gui;

import android.widget.Toast;

import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.book.task.BookLoader;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfiebook.R;

import java.util.List;

/**
 * A page of BookGridFragment's books arrived: shown (replacing the list on reset), the refresh and load-more
 * states end, and the page's counters are fetched.
 */
final class BookGridResultListener implements ResultListener {

    private final BookGridFragment fragment;
    private final boolean reset;

    BookGridResultListener(BookGridFragment fragment, boolean reset) {
        this.fragment = fragment;
        this.reset = reset;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(TaskResult result) {
        // A result that arrives after the fragment has left its activity or lost its layout is
        // dropped.
        if (fragment.getActivity() == null || fragment.refreshLayout == null) {
            return;
        }
        // Both indicators stop on error too, so neither keeps spinning.
        fragment.refreshLayout.setRefreshing(false);
        fragment.refreshLayout.setLoadingMore(false);
        if (result.isError()) {
            Toast.makeText(fragment.getActivity(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        List<Book> page = (List<Book>) result.getData();
        fragment.updateBooks(page, reset);
        fragment.refreshLayout.setCanLoadMore(fragment.loader.hasMore(BookLoader.PUBLIC_GRID));
        // Only the new page's books get counters; BookCounterRefresh posts the redraw to the main
        // thread.
        new Thread(new BookCounterRefresh(page, new Runnable() {
            @Override
            public void run() {
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        })).start();
    }
}
