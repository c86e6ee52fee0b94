/*
 * Fetches a member's follower list one page at a time from the backend and hands the users to a
 * BookListCallback. Each load runs the request and the JSON parsing on a new thread, records the
 * next page and whether more may follow, then posts the outcome to the callback's handler.
 * FollowingLoader reuses this flow with a different action.
 */
package com.galnovio.wonderfie.member.loader;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.callback.BookListCallback;
import com.galnovio.wonderfie.member.object.User;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a member's followers from the backend page by page on a worker thread; the callback hears
 * on its handler.
 */
public class FollowerLoader {

    static final int PAGE_SIZE = 20;

    private final String action;
    private final String userId;
    /**
     * The page that loadMore asks for; it becomes page + 1 only after a page loads, so a failed
     * loadMore retries the same page.
     */
    private int nextPage = 1;
    private boolean hasMore = true;

    public FollowerLoader(String userId) {
        this("member/followers", userId);
    }

    FollowerLoader(String action, String userId) {
        this.action = action;
        this.userId = userId;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /** Loads the first page again. */
    public void refresh(BookListCallback<User> callback) {
        load(1, callback);
    }

    public void loadMore(BookListCallback<User> callback) {
        load(nextPage, callback);
    }

    private void load(final int page, final BookListCallback<User> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray content = new ApiRequest(action).put("userId", userId).put("page", page)
                            .put("size", PAGE_SIZE).content();
                    final List<User> users = new ArrayList<User>();
                    for (int i = 0; i < content.length(); i++) {
                        users.add(User.parse(content.getJSONObject(i)));
                    }
                    nextPage = page + 1;
                    // A full page suggests more may follow: 20 users gives hasMore true and
                    // nextPage 2, while 19 users ends the list; when the total is an exact
                    // multiple of 20, one extra empty request finds the end.
                    hasMore = users.size() >= PAGE_SIZE;
                    callback.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadedList(users);
                            callback.onFinish();
                        }
                    });
                } catch (ApiException | org.json.JSONException e) {
                    // On both paths onFinish comes last, after onLoadedList or onFailure, so the
                    // caller can end its loading state in one place.
                    callback.getHandler().post(new Runnable() {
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
}
