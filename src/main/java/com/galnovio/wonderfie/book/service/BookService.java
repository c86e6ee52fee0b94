/*
 * Fetches a member's published books through one BookPager on "book/user_list", always sending the
 * userId, with load for the first page, loadMore for the next and hasMore reporting on the same
 * pager.
 */
package com.galnovio.wonderfie.book.service;

import com.galnovio.wonderfie.book.data.BookPager;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.callback.BookListCallback;

import java.util.Collections;
import java.util.Map;

/**
 * A member's published books from the backend, a page at a time.
 */
public class BookService {

    /**
     * Both load calls share this pager, so hasMore reflects the last page loaded by this service,
     * whichever member it was for.
     */
    private final BookPager pager = new BookPager("book/user_list");

    private static Map<String, String> params(String userId) {
        return Collections.singletonMap("userId", userId);
    }

    public void loadBooks(String userId, BookListCallback<Book> callback) {
        pager.load(params(userId), callback);
    }

    public void loadMoreBooks(String userId, BookListCallback<Book> callback) {
        pager.loadMore(params(userId), callback);
    }

    public boolean hasMore() {
        return pager.hasMore();
    }
}
