/*
 * Runs each upload on a new thread in three steps: zip and Base64-encode the pages, post them to
 * "book/upload", then store the returned number, link and code and broadcast. The cancelled set is
 * shared between cancel() and the upload threads, so it is only touched under this object's lock.
 * Progress is reported at 10 after starting, 50 after zipping and 100 with the book as data.
 */
package com.galnovio.wonderfie.book.service;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.task.TaskResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Publishes a local book: zips its page files and sends them with title and public flag to the
 * backend, which gives the album number and share link and code; these are stored in book_mstr
 * and "com.galnovio.wonderfie.action.book.upload.done" is broadcast with the book. Progress goes to
 * the callback: arg1 percent (100 when done), obj a TaskResult (an error result on failure).
 */
public final class BookUploadManager {

    public static final String ACTION_UPLOAD_DONE = "com.galnovio.wonderfie.action.book.upload.done";

    private static final BookUploadManager instance = new BookUploadManager();

    /**
     * Holds book seqs; a seq stays here after a cancel until the next upload of that book clears
     * it.
     */
    private final Set<Integer> cancelled = new HashSet<Integer>();

    private BookUploadManager() {
    }

    public static BookUploadManager getInstance() {
        return instance;
    }

    /** A running upload of the book that has not sent the book yet stops there. */
    public synchronized void cancel(MyBook book) {
        if (book != null) {
            cancelled.add(book.getSeq());
        }
    }

    private synchronized boolean isCancelled(MyBook book) {
        return cancelled.contains(book.getSeq());
    }

    public void upload(final MyBook book, final ActionCallback callback) {
        synchronized (this) {
            // Clears an older cancel so that it cannot stop this new upload.
            cancelled.remove(book.getSeq());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskResult result = new TaskResult();
                try {
                    // The callback runs on the upload thread, not the caller's, so a screen must
                    // move its work to its own thread.
                    report(callback, 10, result);
                    // NO_WRAP keeps the encoded zip free of line breaks.
                    String zip = Base64.encodeToString(zipPages(book.getImages()), Base64.NO_WRAP);
                    report(callback, 50, result);
                    // Cancel is checked only here, after zipping; once the request is sent, a
                    // cancel has no effect. A cancelled upload returns with no further report, so
                    // the callback last saw 50.
                    if (isCancelled(book)) {
                        return;
                    }
                    // The first object of the answer's content must carry "albumNbr", or a
                    // JSONException turns the upload into a failure; optString yields an empty
                    // share link or code when they are absent.
                    JSONObject answer = new ApiRequest("book/upload").put("userId", MemberManager.getInstance().getUserId())
                            .put("title", book.getTitle()).put("public", book.isPublic() ? 1 : 0).put("zip", zip)
                            .content().getJSONObject(0);
                    book.setNumber(answer.getString("albumNbr"));
                    book.setShareLink(answer.optString("shareLink"));
                    book.setShareCode(answer.optString("shareCode"));
                    book.setUploaded(true);
                    book.setSynced(true);
                    // The book is saved before the broadcast, so receivers that read book_mstr see
                    // the new number.
                    new BookQuery().save(book);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("book", book);
                    WFApp.getInstance().sendBroadcastAction(ACTION_UPLOAD_DONE, bundle);
                    result.setData(book);
                    report(callback, 100, result);
                } catch (ApiException | IOException | org.json.JSONException e) {
                    // Any failure is reported at 0 percent with a failure result; the book is not
                    // saved.
                    report(callback, 0, TaskResult.failure(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Entry names come from the page index and the file's extension: page 2 "photo.png" becomes
     * "p002.png". A name with no dot keeps its whole name, so "cover" becomes "p002cover". A null
     * array gives an empty zip, and a missing file throws, which fails the upload.
     */
    static byte[] zipPages(JSONArray pages) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        byte[] buffer = new byte[8192];
        for (int i = 0; pages != null && i < pages.length(); i++) {
            File page = new File(pages.optString(i));
            String name = page.getName();
            zip.putNextEntry(new ZipEntry(String.format("p%03d%s", i, name.substring(Math.max(0, name.lastIndexOf('.'))))));
            InputStream in = new FileInputStream(page);
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    zip.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * A new Message is built for each report, so messages already handed out are not changed
     * later.
     */
    private static void report(ActionCallback callback, int progress, TaskResult result) {
        Message msg = new Message();
        msg.arg1 = progress;
        msg.obj = result;
        callback.onAction(msg);
    }
}
