package com.galnovio.wonderfie.book.service;

import android.text.TextUtils;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.MemberManager;

/**
 * Keeps a changed book: stores it in book_mstr and, for a published book of the signed-in member,
 * sends the title and public flag to the backend (marked synced once it answers). While paused (a
 * download is running) the backend call waits.
 */
public final class BookSyncManager {

    private static final BookSyncManager instance = new BookSyncManager();

    private boolean paused;

    private BookSyncManager() {
    }

    public static BookSyncManager getInstance() {
        return instance;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    private synchronized void waitWhilePaused() throws InterruptedException {
        // A loop rather than one wait, so a spurious wakeup, or a resume followed at once by
        // another pause, keeps the thread waiting.
        while (paused) {
            wait();
        }
    }

    public void sync(final MyBook book) {
        final BookQuery query = new BookQuery();
        // The book is marked unsynced and saved first, so the local change is kept even if the
        // backend call below never runs or fails.
        book.setSynced(false);
        query.save(book);
        // Unpublished books, books without an album number and signed-out members stop here, with
        // only the local save.
        if (!book.isUploaded() || TextUtils.isEmpty(book.getNumber()) || !MemberManager.getInstance().isLoggedIn()) {
            return;
        }
        // The backend call runs on its own thread so sync returns at once; while paused, that
        // thread waits in waitWhilePaused.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    waitWhilePaused();
                    new ApiRequest("book/update").put("userId", MemberManager.getInstance().getUserId())
                            .put("albumNbr", book.getNumber()).put("title", book.getTitle())
                            .put("public", book.isPublic() ? 1 : 0).send();
                    book.setSynced(true);
                    query.save(book);
                } catch (ApiException | InterruptedException e) {
                    // On failure the book stays unsynced in book_mstr.
                    Logger.warn(BookSyncManager.class, "sync failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
