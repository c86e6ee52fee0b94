/*
 * Handles the liked-books load for BookLikeListActivity. It stops both refresh indicators and
 * shows a toast on error. Otherwise it passes the books to the activity and starts a background
 * counter fetch that redraws the list on the main thread.
 */
package com.galnovio.wonderfie.book.gui;

import android.widget.Toast;

import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfiebook.R;

import java.util.List;

/**
 * The member's liked books arrived: shown in place of the old list, the refresh ends, and their
 * counters are fetched.
 */
final class BookLikeListActivity$4 implements ResultListener {

    private final BookLikeListActivity activity;

    BookLikeListActivity$4(BookLikeListActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(TaskResult result) {
        // A result for a finishing activity is dropped before any view is touched.
        if (activity.isFinishing()) {
            return;
        }
        // Both refresh layouts stop, on success and on error alike.
        activity.refreshLayout.setRefreshing(false);
        activity.swipeRefresh.setRefreshing(false);
        if (result.isError()) {
            Toast.makeText(activity, R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        List<Book> books = (List<Book>) result.getData();
        // The list is handed over before counters exist; they are filled in place later and appear
        // with the redraw.
        BookLikeListActivity.access$1200(activity, books);
        new Thread(new BookCounterRefresh(books, new Runnable() {
            @Override
            public void run() {
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
            }
        })).start();
    }
}
