/*
 * Downloads published books through one shared instance, with each download call running on its
 * own thread. download clears any earlier cancel for the book and starts a thread that runs
 * fetchBook and reports the result code. fetchBook waits while paused, asks the book/detail API
 * for the zip URL, streams the zip to a temp file while reporting progress, unzips it into the
 * book's folder and saves the page paths through BookQuery. pause and resume share the paused flag
 * under the instance's lock, and cancel marks a book's seq so its fetch stops at the next read.
 */
package com.galnovio.wonderfie.book.service;

import android.os.Message;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches a published book's pages: asks the backend for the book's zip, downloads and unzips it
 * into the book's folder, and stores the local page files in book_mstr as downloaded. Progress
 * goes to the callback in arg1: 0..99 while loading, 100 when done, -1 download failed, -2 unzip
 * failed. While paused (an upload is running) a download waits before it starts.
 */
public final class BookDownloadManager {

    private static final BookDownloadManager instance = new BookDownloadManager();

    /**
     * Seqs of books whose download should stop; it is synchronized because cancel and the download
     * threads touch it from different threads. An entry stays until the next download of that book
     * removes it.
     */
    private final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Guarded by this instance's monitor and read only inside synchronized methods.
     */
    private boolean paused;

    private BookDownloadManager() {
    }

    public static BookDownloadManager getInstance() {
        return instance;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        // Wakes every download thread blocked in waitWhilePaused.
        notifyAll();
    }

    private synchronized void waitWhilePaused() throws InterruptedException {
        // Waits in a loop rather than once, so a spurious wakeup, or a pause set again before the
        // thread runs, keeps it waiting.
        while (paused) {
            wait();
        }
    }

    /**
     * Checked after each read in fetch: a book cancelled before its bytes arrive stops at the
     * first read, while one already unzipping is still saved.
     */
    public void cancel(MyBook book) {
        if (book != null) {
            cancelled.add(book.getSeq());
        }
    }

    public void download(final MyBook book, final ActionCallback callback) {
        // Removing the seq first lets a book cancelled earlier be downloaded again.
        cancelled.remove(book.getSeq());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result code from fetchBook is the last report, after any progress values.
                report(callback, fetchBook(book, callback));
            }
        }).start();
    }

    private int fetchBook(MyBook book, ActionCallback callback) {
        File zip;
        try {
            // The pause is checked only before starting, so a download already fetching keeps
            // going when pause is called.
            waitWhilePaused();
            JSONArray content = new ApiRequest("book/detail").put("albumNbr", book.getNumber()).content();
            // Uses the first element of the content array and its "zip" URL; an empty array throws
            // JSONException and reports -1.
            JSONObject detail = content.getJSONObject(0);
            zip = File.createTempFile("book", ".zip");
            fetch(detail.getString("zip"), zip, book, callback);
        } catch (ApiException | IOException | org.json.JSONException | InterruptedException e) {
            Logger.warn(getClass(), "download failed: " + e);
            return -1;
        }
        try {
            // A book with no folder takes its album number as the folder name, and the save below
            // stores that.
            if (book.getFolder() == null) {
                book.setFolder(book.getNumber());
            }
            List<String> pages = unzip(zip, new File(BookQuery.getBookPath(book.getFolder())));
            // A zip with no usable file entries counts as an unzip failure, and the book is not
            // saved.
            if (pages.isEmpty()) {
                return -2;
            }
            book.setImages(new JSONArray(pages));
            book.setDownloaded(true);
            new BookQuery().save(book);
            return 100;
        } catch (IOException e) {
            Logger.warn(getClass(), "unzip failed: " + e);
            return -2;
        } finally {
            // Deletes the temp zip after the unzip step, whatever its result.
            zip.delete();
        }
    }

    private void fetch(String url, File target, MyBook book, ActionCallback callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // This is -1 when the server sends no length, and then no progress is reported before
            // the final result.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Cancelling throws here, which fetchBook's IOException catch turns into -1.
                    if (cancelled.contains(book.getSeq())) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        // Capped at 99 so that 100 only ever means done; 5,000 of 20,000 bytes
                        // gives 25, and read is a long so read * 100 does not overflow an int.
                        report(callback, (int) Math.min(99, read * 100 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Unzips into dir; @return the page files in name order */
    static List<String> unzip(File zip, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        List<String> pages = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Skips directories and any entry whose canonical path does not start with dir's
                // canonical path, such as one named ../x. No subfolders are created, so an entry
                // like a/b.jpg makes FileOutputStream throw and the unzip fails with -2.
                if (entry.isDirectory() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    continue;
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // Reads only the current entry, because ZipInputStream signals end of data at
                    // the entry's end.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                pages.add(file.getAbsolutePath());
            }
        } finally {
            in.close();
        }
        // Sorted as strings, so page10 comes before page2 unless the names are zero-padded.
        Collections.sort(pages);
        return pages;
    }

    private static void report(ActionCallback callback, int progress) {
        if (callback != null) {
            // Each report is a new Message with the progress in arg1, passed to onAction directly
            // on the calling thread, which here is the download thread.
            Message msg = new Message();
            msg.arg1 = progress;
            callback.onAction(msg);
        }
    }
}
