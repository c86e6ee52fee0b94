/*
 * Keeps the signed-in member's liked album numbers in the local book_like table, one row per album
 * number with the member's id beside it. A missing member id is stored and matched as an empty
 * string. replaceAll swaps in the backend's list inside one transaction, so an exception part way
 * through leaves the old likes in place.
 */
package com.galnovio.wonderfie.book.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovio.wonderfie.book.db.BookDatabase;
import com.galnovio.wonderfie.member.MemberManager;

import java.util.List;

/**
 * The signed-in member's liked books (book_like), as last heard from the backend or changed here.
 */
public class LikeQuery {

    private static String userId() {
        String id = MemberManager.getInstance().getUserId();
        return id == null ? "" : id;
    }

    public boolean isLiked(String albumNbr) {
        // The row must match both the album and the member, so a like stored under another member
        // id reads as not liked.
        Cursor c = BookDatabase.get().rawQuery("SELECT 1 FROM book_like WHERE album_nbr = ? AND user_id = ?",
                new String[]{albumNbr, userId()});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void setLiked(String albumNbr, boolean liked) {
        SQLiteDatabase db = BookDatabase.get();
        // The delete goes by album only. album_nbr is the primary key, so this clears any existing
        // row for the album and the insert below cannot collide with it.
        db.delete("book_like", "album_nbr = ?", new String[]{albumNbr});
        if (liked) {
            ContentValues values = new ContentValues();
            values.put("album_nbr", albumNbr);
            values.put("user_id", userId());
            db.insert("book_like", null, values);
        }
    }

    /** Replaces the member's likes with the backend's list. */
    public void replaceAll(List<String> albumNbrs) {
        SQLiteDatabase db = BookDatabase.get();
        db.beginTransaction();
        try {
            db.delete("book_like", "user_id = ?", new String[]{userId()});
            // setLiked opens the same shared database and so runs inside this transaction. A
            // number that appears twice in the list simply replaces its own row.
            for (String nbr : albumNbrs) {
                setLiked(nbr, true);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
