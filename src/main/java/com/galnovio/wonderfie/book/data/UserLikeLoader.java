/*
 * Pages through the likes of one given member, who need not be the signed-in one, by passing that
 * id to a BookPager on book/like_list. Pages reach the callback as BookPager delivers them.
 */
package com.galnovio.wonderfie.book.data;

import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.callback.BookListCallback;

import java.util.Collections;
import java.util.Map;

/**
 * The books a member likes, from the backend, a page at a time.
 */
public class UserLikeLoader {

    private final String userId;
    /**
     * Each loader has its own pager, so the page position is kept per loader instance.
     */
    private final BookPager pager = new BookPager("book/like_list");

    public UserLikeLoader(String userId) {
        this.userId = userId;
    }

    private Map<String, String> params() {
        return Collections.singletonMap("userId", userId);
    }

    public void load(BookListCallback<Book> callback) {
        pager.load(params(), callback);
    }

    public void loadMore(BookListCallback<Book> callback) {
        pager.loadMore(params(), callback);
    }

    public boolean hasMore() {
        return pager.hasMore();
    }
}
