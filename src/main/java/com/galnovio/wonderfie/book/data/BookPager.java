/*
 * Fetches one backend book list a page at a time, PAGE_SIZE books per page, and tracks which page
 * comes next and whether another may exist. load and loadMore each start a new thread that runs
 * fetchPage, then hands onLoadedList or onFailure, each followed by onFinish, to the callback's
 * handler. fetchPage can also be called directly for a blocking read on the caller's thread.
 * nextPage and hasMore are the state these threads share, and they are read and written under the
 * pager's lock.
 */
package com.galnovio.wonderfie.book.data;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.callback.BookListCallback;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages through one backend book list (PAGE_SIZE books a page) on a worker thread and hands each
 * page to a BookListCallback on its handler. A first load starts again at page 1; load more asks
 * for the page after the last one loaded.
 */
public class BookPager {

    public static final int PAGE_SIZE = 12;

    private final String action;
    /**
     * The page loadMore will ask for. It only moves to page + 1 after a page has arrived, so a
     * failed request leaves it as it was and the same page is asked for again.
     */
    private int nextPage = 1;
    private boolean hasMore = true;

    public BookPager(String action) {
        this.action = action;
    }

    public synchronized void reset() {
        nextPage = 1;
        hasMore = true;
    }

    public synchronized boolean hasMore() {
        return hasMore;
    }

    public void load(Map<String, String> params, BookListCallback<Book> callback) {
        fetch(params, callback, true);
    }

    public void loadMore(Map<String, String> params, BookListCallback<Book> callback) {
        fetch(params, callback, false);
    }

    /** Loads one page now, on the calling thread. */
    public List<Book> fetchPage(Map<String, String> params, boolean first) throws ApiException {
        int page;
        // The page number is read under the lock, but the request itself runs outside it, so no
        // thread waits on the lock during the network call.
        synchronized (this) {
            page = first ? 1 : nextPage;
        }
        ApiRequest request = new ApiRequest(action).put("page", page).put("size", PAGE_SIZE);
        for (Map.Entry<String, String> e : params.entrySet()) {
            request.put(e.getKey(), e.getValue());
        }
        JSONArray content = request.content();
        List<Book> books = new ArrayList<Book>();
        for (int i = 0; i < content.length(); i++) {
            books.add(Book.parse(content.optJSONObject(i)));
        }
        synchronized (this) {
            nextPage = page + 1;
            // A full page means more may follow. For example, 12 books keeps hasMore true and 7
            // sets it false. A last page of exactly 12 leads to one more request, which returns
            // empty and then sets it false.
            hasMore = books.size() >= PAGE_SIZE;
        }
        return books;
    }

    private void fetch(final Map<String, String> params, final BookListCallback<Book> callback, final boolean first) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Book> books = fetchPage(params, first);
                    post(callback, new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadedList(books);
                            callback.onFinish();
                        }
                    });
                } catch (ApiException e) {
                    post(callback, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                            callback.onFinish();
                        }
                    });
                }
            }
        }).start();
    }

    private static void post(BookListCallback<Book> callback, Runnable runnable) {
        // When the callback has no handler, its calls run on the worker thread, so callbacks that
        // touch views must supply a handler.
        if (callback.getHandler() != null) {
            callback.getHandler().post(runnable);
        } else {
            runnable.run();
        }
    }
}
