package com.galnovio.wonderfie.book.gui;

import android.os.Handler;
import android.os.Looper;

import com.galnovio.wonderfie.book.data.BookCounterFetcher;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.book.object.BookCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Worker step after a list load: asks the backend for the loaded books' counters, sets them on
 * the books, then runs the screen's finishing step on the main thread.
 */
class BookCounterRefresh implements Runnable {

    private final List<Book> books;
    private final Runnable done;

    BookCounterRefresh(List<Book> books, Runnable done) {
        this.books = books;
        this.done = done;
    }

    @Override
    public void run() {
        // With a null or empty list nothing is asked, but done still runs, so callers always get
        // their finishing step.
        if (books != null && !books.isEmpty()) {
            List<String> nbrs = new ArrayList<String>();
            for (Book book : books) {
                nbrs.add(book.getAlbumNbr());
            }
            // One request for all the numbers; a book missing from the answer keeps the counter it
            // had.
            Map<String, BookCounter> counters = new BookCounterFetcher().getCounters(nbrs, true);
            for (Book book : books) {
                BookCounter counter = counters.get(book.getAlbumNbr());
                if (counter != null) {
                    book.setCounter(counter);
                }
            }
        }
        // run is called on a worker thread, and done touches views, so it goes to the main looper.
        new Handler(Looper.getMainLooper()).post(done);
    }
}
