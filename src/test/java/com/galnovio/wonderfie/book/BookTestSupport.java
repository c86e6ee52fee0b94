/*
 * Shared helpers that the book screen tests build on. startBackend resets the local book database
 * and starts the book backend with three members. signIn stores a member id in the app's
 * preferences. settle advances the main looper and polls a condition until it holds. openFromGrid
 * uses settle and count to walk from the public grid to the detail screen and then into the
 * reader. Tests call startBackend first, then signIn if a member is needed, before building
 * activities that read either one.
 */
package com.galnovio.wonderfie.book;

import android.view.View;
import android.widget.GridView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.db.BookDatabase;
import com.galnovio.wonderfie.book.gui.BookActivity;
import com.galnovio.wonderfie.book.gui.BookExploreDetailActivity;
import com.galnovio.wonderfie.book.gui.BookListMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers for the books screens: a fresh book backend, waiting for worker threads, a
 * signed-in member, the way from the public grid into the reader.
 */
public final class BookTestSupport {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private BookTestSupport() {
    }

    /**
     * Resets the local database before the backend starts, so no rows from an earlier test are
     * left behind.
     */
    public static BookBackend startBackend() throws Exception {
        BookDatabase.reset();
        BookBackend backend = BookBackend.start();
        // Members u1 (Mia), u2 (Anna) and u3 (Ben) are created in this order; tests refer to them
        // by these ids.
        backend.addUser("u1", "Mia");
        backend.addUser("u2", "Anna");
        backend.addUser("u3", "Ben");
        return backend;
    }

    public static void signIn(String userId) {
        // commit writes synchronously, so an activity built on the next line already reads this
        // member id.
        WFApp.getInstance().getSharedPreferences("member", 0).edit().putString("memberId", userId).commit();
    }

    /** Runs the main looper (its clock too) until the condition holds (fails after 10 s). */
    public static void settle(Callable<Boolean> condition) throws Exception {
        // Deadline of 10 s on the wall clock. The looper clock is advanced separately by
        // idleMainLooper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs 50 ms of main-looper time, so posted and delayed UI work runs before
            // the check. The 20 ms sleep below gives worker threads real time to post their
            // results.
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

    /** The grid shows n books. */
    public static Callable<Boolean> count(final GridView grid, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter stays null until the first load sets it, so that case counts as "not
                // yet". Only an exact count passes.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == n;
            }
        };
    }

    /** Opens the only book of the public grid: its detail screen, then Read, until its pages show. */
    public static BookActivity openFromGrid() throws Exception {
        BookListMainActivity books = Robolectric.buildActivity(BookListMainActivity.class).setup().get();
        GridView grid = (GridView) books.findViewById(R.id.F);
        // Waits for exactly one book; with more or fewer public books this times out.
        settle(count(grid, 1));
        // Clicks the first child view, which exists once the grid has laid out its rows.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final BookExploreDetailActivity detail = Robolectric.buildActivity(BookExploreDetailActivity.class,
                shadowOf(books).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.book_detail_read).performClick();
        // Read starts the reader only after some asynchronous work, so this waits for a queued
        // intent. peek leaves the intent queued for getNextStartedActivity below.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        final BookActivity reader = Robolectric.buildActivity(BookActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page view turns visible only once the book's pages are ready, so the
                // returned reader can be used right away.
                return reader.findViewById(R.id.h).getVisibility() == View.VISIBLE;
            }
        });
        return reader;
    }
}
