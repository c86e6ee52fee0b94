/*
 * Files local books under shelf tags. book_tag_mstr names the tags, and book_tag_det links a tag
 * seq to a book seq with a position (tag_byIndex) and a note. Each static call takes the shared
 * database from BookDatabase.
 */
package com.galnovio.wonderfie.book.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Shelf tags and the books filed under them (book_tag_det).
 */
public class BookTagQuery {

    public static void addBookToTag(int tagSeq, int index, String note, int bookSeq) {
        // Nothing here prevents duplicates: adding the same book to a tag twice gives two rows,
        // and BookQuery.getBooks then lists that book twice.
        ContentValues values = new ContentValues();
        values.put("tag_seq", tagSeq);
        values.put("book_seq", bookSeq);
        values.put("tag_byIndex", index);
        values.put("tag_note", note);
        BookDatabase.get().insert("book_tag_det", null, values);
    }

    /** The largest value of an integer column, 0 when the table is empty. */
    public static int getMaxValue(String table, String column) {
        Cursor c = BookDatabase.get().rawQuery("SELECT MAX(" + column + ") FROM " + table, null);
        try {
            // MAX over an empty table gives NULL, and getInt reads NULL as 0, so an empty table
            // returns 0 through the cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static int addTag(String name) {
        ContentValues values = new ContentValues();
        values.put("tag_name", name);
        // The returned row id is the new tag_seq, since tag_seq is the integer primary key.
        return (int) BookDatabase.get().insert("book_tag_mstr", null, values);
    }

    public static void removeBookFromTag(int tagSeq, int bookSeq) {
        BookDatabase.get().delete("book_tag_det", "tag_seq = ? AND book_seq = ?",
                new String[]{String.valueOf(tagSeq), String.valueOf(bookSeq)});
    }
}
