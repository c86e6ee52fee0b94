package com.galnovio.wonderfie.book;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.db.BookDatabase;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers for the books screens: a fresh book backend, waiting for worker threads, a
 * signed-in member.
 */
public final class BookTestSupport {

    private BookTestSupport() {
    }

    public static BookBackend startBackend() throws Exception {
        BookDatabase.reset();
        BookBackend backend = BookBackend.start();
        backend.addUser("u1", "Mia");
        backend.addUser("u2", "Anna");
        backend.addUser("u3", "Ben");
        return backend;
    }

    public static void signIn(String userId) {
        WFApp.getInstance().getSharedPreferences("member", 0).edit().putString("memberId", userId).commit();
    }

    /** Runs the main looper (its clock too) until the condition holds (fails after 10 s). */
    public static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
