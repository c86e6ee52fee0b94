package com.galnovio.wonderfie.book.shelf;

import android.content.Intent;

import com.galnovio.wonderfie.WFApp;

/**
 * Tells the open shelf screens that the books of a shelf tag (-1: untagged) changed.
 */
public final class ShelfNotifier {

    public static final String ACTION_SHELF_CHANGED = "com.galnovio.wonderfie.action.book.shelf.changed";

    private ShelfNotifier() {
    }

    /**
     * Sent app-wide. Receivers read the tag from the "tag_seq" extra, where -1 means untagged
     * books.
     */
    public static void notifyShelfChanged(int tagSeq) {
        Intent intent = new Intent(ACTION_SHELF_CHANGED);
        intent.putExtra("tag_seq", tagSeq);
        WFApp.getInstance().sendBroadcast(intent);
    }
}
