/*
 * Holds a book's like, view and comment counts, fixed at construction. parse takes them from the
 * likes, views and comments keys, and each is 0 when its key is absent.
 */
package com.galnovio.wonderfie.book.object;

import org.json.JSONObject;

/**
 * A published book's counters as the backend counts them.
 */
public class BookCounter {

    private int likeCount;
    private int viewCount;
    private int commentCount;

    public BookCounter(int likeCount, int viewCount, int commentCount) {
        this.likeCount = likeCount;
        this.viewCount = viewCount;
        this.commentCount = commentCount;
    }

    public static BookCounter parse(JSONObject json) {
        return new BookCounter(json.optInt("likes"), json.optInt("views"), json.optInt("comments"));
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
