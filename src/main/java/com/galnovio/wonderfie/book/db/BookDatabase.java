/*
 * Opens the app's local book SQLite store through one shared open helper built on the application
 * context, and creates its four tables when the file is first made. Callers ask get() for the
 * writable database on each query. reset() closes the helper so that the next get() builds a new
 * one.
 */
package com.galnovio.wonderfie.book.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovio.wonderfie.WFApp;

/**
 * The local book store: books (book_mstr), shelf tags and their books (book_tag_mstr,
 * book_tag_det) and the member's likes (book_like).
 */
public final class BookDatabase extends SQLiteOpenHelper {

    private static final String NAME = "wonderfie_book.db";
    /**
     * onCreate runs only when the file does not exist yet. An existing file at this version keeps
     * its tables unchanged, so edits to onCreate reach only fresh installs.
     */
    private static final int VERSION = 1;

    private static BookDatabase instance;

    private BookDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Synchronized so that two threads cannot each build a helper. getWritableDatabase opens the
     * file on first use and afterwards returns the connection that is already open.
     */
    public static synchronized SQLiteDatabase get() {
        if (instance == null) {
            instance = new BookDatabase(WFApp.getInstance());
        }
        return instance.getWritableDatabase();
    }

    /** Drops the open helper, so the next get() opens the store of the running app again. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The book_isSynced and book_isFrontSynced flags default to 1 and the other flags to 0.
        // book_mag_seq and book_type are written only by BookQuery.addBook.
        db.execSQL("CREATE TABLE book_mstr (book_seq INTEGER PRIMARY KEY AUTOINCREMENT, book_nbr TEXT,"
                + " book_title TEXT, book_front_pic TEXT, book_images TEXT, book_config TEXT, book_layers TEXT,"
                + " book_folder TEXT, book_res_map TEXT, book_share_link TEXT, book_share_code TEXT,"
                + " book_status INTEGER DEFAULT 0, book_edit_count INTEGER DEFAULT 0, book_create_time INTEGER DEFAULT 0,"
                + " book_read_time INTEGER DEFAULT 0, book_is_public INTEGER DEFAULT 0, book_isDownloaded INTEGER DEFAULT 0,"
                + " book_isSynced INTEGER DEFAULT 1, book_isFrontSynced INTEGER DEFAULT 1, book_isUploaded INTEGER DEFAULT 0,"
                + " book_mag_seq INTEGER DEFAULT 0, book_type INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE book_tag_mstr (tag_seq INTEGER PRIMARY KEY AUTOINCREMENT, tag_name TEXT)");
        db.execSQL("CREATE TABLE book_tag_det (tag_seq INTEGER, book_seq INTEGER, tag_byIndex INTEGER, tag_note TEXT)");
        // album_nbr is the primary key, so an album has at most one like row, whichever member it
        // belongs to.
        db.execSQL("CREATE TABLE book_like (album_nbr TEXT PRIMARY KEY, user_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
