/*
 * Reads and writes the local books in book_mstr, turning rows into MyBook through
 * MyBook.fromCursor and books back into rows through toValues. Each query takes the shared
 * database from BookDatabase and closes its cursor before returning. Book files live under the
 * root dir's books folder: one folder per book from getBookPath, and page images of locally made
 * books in books/local. notifyBookChanged broadcasts a book's seq so that listening screens can
 * reload it.
 */
package com.galnovio.wonderfie.book.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.image.FileUtils;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local books in book_mstr.
 */
public class BookQuery {

    public static final String ACTION_BOOK_CHANGED = "com.galnovio.wonderfie.action.book.changed";

    /**
     * The result ends with a separator, so callers append a file name directly. For example,
     * folder "a1" gives root + "books/a1/".
     */
    public static String getBookPath(String folder) {
        return FileUtils.getRootDir() + "books" + File.separator + folder + File.separator;
    }

    /**
     * Takes over the cursor and closes it on every path. Only the first row is used when several
     * match.
     */
    private static MyBook first(Cursor c) {
        try {
            return c.moveToFirst() ? MyBook.fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    public MyBook getBook(int seq) {
        return first(BookDatabase.get().rawQuery("SELECT * FROM book_mstr WHERE book_seq = ?",
                new String[]{String.valueOf(seq)}));
    }

    public MyBook findByNumber(String number) {
        return first(BookDatabase.get().rawQuery("SELECT * FROM book_mstr WHERE book_nbr = ?", new String[]{number}));
    }

    public boolean hasBook(String number) {
        // A null number is answered false without a query, instead of being passed as a query
        // argument.
        return number != null && findByNumber(number) != null;
    }

    public boolean isUploaded(int seq) {
        MyBook book = getBook(seq);
        return book != null && book.isUploaded();
    }

    public void updateReadTime(int seq) {
        ContentValues values = new ContentValues();
        values.put("book_read_time", System.currentTimeMillis());
        BookDatabase.get().update("book_mstr", values, "book_seq = ?", new String[]{String.valueOf(seq)});
    }

    /** The books of a shelf tag in shelf order; tag -1 is every book, newest first. */
    public List<MyBook> getBooks(int tagSeq) {
        SQLiteDatabase db = BookDatabase.get();
        // Any negative tag selects every book. The join keeps only books filed under the tag, so a
        // book filed twice under it appears twice.
        Cursor c = tagSeq < 0
                ? db.rawQuery("SELECT * FROM book_mstr ORDER BY book_create_time DESC, book_seq DESC", null)
                : db.rawQuery("SELECT m.* FROM book_mstr m JOIN book_tag_det d ON d.book_seq = m.book_seq"
                + " WHERE d.tag_seq = ? ORDER BY d.tag_byIndex", new String[]{String.valueOf(tagSeq)});
        List<MyBook> books = new ArrayList<MyBook>();
        try {
            while (c.moveToNext()) {
                books.add(MyBook.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return books;
    }

    /**
     * book_seq, book_read_time, book_mag_seq and book_type are left out. save() therefore never
     * changes them, and insert() leaves them to autoincrement or their column defaults.
     */
    private static ContentValues toValues(MyBook book) {
        ContentValues values = new ContentValues();
        values.put("book_nbr", book.getNumber());
        values.put("book_title", book.getTitle());
        values.put("book_front_pic", book.getFrontPic());
        values.put("book_images", book.getImages() == null ? null : book.getImages().toString());
        values.put("book_config", book.getConfig());
        values.put("book_layers", book.getLayers());
        values.put("book_folder", book.getFolder());
        values.put("book_res_map", book.getResourceMap() == null ? null : book.getResourceMap().toString());
        values.put("book_share_link", book.getShareLink());
        values.put("book_share_code", book.getShareCode());
        values.put("book_status", book.getStatus());
        values.put("book_edit_count", book.getEditCount());
        values.put("book_create_time", book.getCreateTime());
        values.put("book_is_public", book.isPublic() ? 1 : 0);
        values.put("book_isDownloaded", book.isDownloaded() ? 1 : 0);
        values.put("book_isSynced", book.isSynced() ? 1 : 0);
        values.put("book_isFrontSynced", book.isFrontSynced() ? 1 : 0);
        values.put("book_isUploaded", book.isUploaded() ? 1 : 0);
        return values;
    }

    /** Adds the book and gives it its new seq. */
    public int insert(MyBook book) {
        // The row id returned by insert becomes the seq, because book_seq is the integer primary
        // key and so stands for the rowid.
        int seq = (int) BookDatabase.get().insert("book_mstr", null, toValues(book));
        book.setSeq(seq);
        return seq;
    }

    public void save(MyBook book) {
        // Matches by seq, so a seq that has no row updates nothing.
        BookDatabase.get().update("book_mstr", toValues(book), "book_seq = ?", new String[]{String.valueOf(book.getSeq())});
    }

    /** The folder that holds the page images of locally made books (type unused: one folder). */
    public static String getImageDir(int type) {
        String dir = FileUtils.getRootDir() + "books" + File.separator + "local" + File.separator;
        // mkdirs runs on each call so the folder exists before callers write into it. The same
        // path comes back whether or not the folder already existed.
        new File(dir).mkdirs();
        return dir;
    }

    public static int update(String table, ContentValues values, String where, String[] args) {
        return BookDatabase.get().update(table, values, where, args);
    }

    /** Tells the open book screens that the book was changed ("album_seq"). */
    public static void notifyBookChanged(MyBook book) {
        Intent intent = new Intent(ACTION_BOOK_CHANGED);
        // Sent through the application context. Receivers read the seq from "album_seq".
        intent.putExtra("album_seq", book.getSeq());
        WFApp.getInstance().sendBroadcast(intent);
    }

    /** Adds a locally made book with its page images and editor config; returns its seq. */
    public int addBook(String title, String frontPic, List<String> images, String config, String layers,
                       int magSeq, int type, boolean isPublic) {
        MyBook book = new MyBook();
        book.setTitle(title);
        book.setFrontPic(frontPic);
        book.setImages(new JSONArray(images));
        book.setConfig(config);
        book.setLayers(layers);
        book.setPublic(isPublic);
        book.setCreateTime(System.currentTimeMillis());
        book.setDownloaded(true);
        book.setSynced(false);
        book.setFrontSynced(false);
        // The values are built here rather than through insert() so that book_mag_seq and
        // book_type, which toValues leaves out, can be added. The new seq is only returned; the
        // MyBook object never gets it.
        ContentValues values = toValues(book);
        values.put("book_mag_seq", magSeq);
        values.put("book_type", type);
        return (int) BookDatabase.get().insert("book_mstr", null, values);
    }

    public void delete(int seq) {
        SQLiteDatabase db = BookDatabase.get();
        String[] args = {String.valueOf(seq)};
        // Tag links are deleted first so that no book_tag_det row keeps the removed seq. The two
        // deletes are not in a transaction.
        db.delete("book_tag_det", "book_seq = ?", args);
        db.delete("book_mstr", "book_seq = ?", args);
    }
}
