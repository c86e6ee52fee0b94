package com.galnovio.wonderfie.book.data;

import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.callback.BookListCallback;
import com.galnovio.wonderfie.member.MemberManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The follow feed: books of the members the signed-in member follows. The last list is kept, so
 * after reset() a refresh shows it at once (onCachedList) while the backend is asked again.
 */
public class BookFollowSync {

    /**
     * Static, so it is shared by every instance, while each instance has its own pager. It holds
     * only the first page, because loadMore pages are never cached.
     */
    private static List<Book> cached;

    private final BookPager pager = new BookPager("book/follow_list");

    private static Map<String, String> params() {
        String userId = MemberManager.getInstance().getUserId();
        // A signed-out member is sent as an empty userId.
        return Collections.singletonMap("userId", userId == null ? "" : userId);
    }

    public void refresh(final BookListCallback<Book> callback) {
        List<Book> known = cached;
        if (known != null) {
            // Handed out as a copy, so the caller cannot change the kept list.
            callback.onCachedList(new ArrayList<Book>(known));
        }
        pager.load(params(), new BookListCallback<Book>() {
            @Override
            public android.os.Handler getHandler() {
                return callback.getHandler();
            }

            @Override
            public void onLoadedList(List<Book> list) {
                // Replaced only on success, so a failed refresh keeps the older list for the next
                // refresh.
                cached = new ArrayList<Book>(list);
                callback.onLoadedList(list);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    public void loadMore(BookListCallback<Book> callback) {
        if (pager.hasMore()) {
            pager.loadMore(params(), callback);
        } else {
            // With no more pages the caller gets only onFinish, without onLoadedList.
            callback.onFinish();
        }
    }

    /** Forgets the kept list (the followed members changed). */
    public void reset() {
        cached = null;
        pager.reset();
    }

    public boolean hasMore() {
        return pager.hasMore();
    }
}
