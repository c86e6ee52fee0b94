/*
 * Covers the reader for a book made only on this device: two generated page images, one article
 * layer, inserted locally by the signed-in member u1. open starts the reader by "album_seq" and
 * waits for its pages. share presses the share control and accepts the extra prompt if one shows.
 * The tests check that sharing uploads the book before showing share targets, and that closing the
 * reader while the test holds BookUploadManager's lock means nothing is sent. They also check that
 * a tap inside the article layer opens the article screen.
 */
package com.galnovio.wonderfie.book.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.book.service.BookUploadManager;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.view.bookview.BookView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.galnovio.wonderfie.book.BookTestSupport.settle;
import static com.galnovio.wonderfie.book.BookTestSupport.signIn;
import static com.galnovio.wonderfie.book.BookTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookUploadShareTest {

    private BookBackend backend;
    /**
     * A local-only book, not uploaded, which the share tests expect to upload or to leave unsent.
     */
    private MyBook book;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        signIn("u1");
        JSONArray pages = new JSONArray();
        for (int i = 0; i < 2; i++) {
            // Each page is a 64×96 PNG written under the app's root directory. Its absolute path
            // goes into the pages array.
            File file = new File(FileUtils.getRootDir(), "page" + i + ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            pages.put(file.getAbsolutePath());
        }
        book = new MyBook();
        book.setTitle("Mine");
        book.setPublic(true);
        book.setDownloaded(true);
        book.setImages(pages);
        // One article layer on page "0", spanning x 0–640 and y 0–4000. Its "extra" is itself a
        // JSON string carrying the url and title that the tap test expects in the started intent.
        book.setLayers("{\"0\":[{\"x\":0,\"y\":0,\"width\":640,\"height\":4000,\"type\":\"article\","
                + "\"extra\":\"{\\\"url\\\":\\\"http://127.0.0.1/article\\\",\\\"title\\\":\\\"Story\\\"}\"}]}");
        // insert gives the book the seq that open passes as "album_seq".
        new BookQuery().insert(book);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the controller rather than the activity so that a test can drive the lifecycle
     * itself (pause, stop, destroy).
     */
    private ActivityController<BookActivity> open() throws Exception {
        final ActivityController<BookActivity> controller = Robolectric.buildActivity(BookActivity.class,
                new Intent().putExtra("album_seq", book.getSeq())).setup();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().findViewById(R.id.h).getVisibility() == View.VISIBLE;
            }
        });
        return controller;
    }

    private static void share(BookActivity activity) {
        // The latest alert dialog is accepted only while it is showing, so one left over from
        // earlier is ignored. The looper is then idled once so the work posted by the click runs.
        activity.findViewById(R.id.bD).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()) {
            // Not on Wi-Fi: the member is asked first.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sharingAnUnpublishedBookUploadsItThenOffersTheShareTargets() throws Exception {
        share(open().get());
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for a showing dialog that contains the share list, which appears only
                // after the upload.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lv_share) != null;
            }
        });
        MyBook stored = new BookQuery().getBook(book.getSeq());
        assertTrue(stored.isUploaded());
        // After the upload the backend holds the book under the number now stored locally, with
        // its title "Mine".
        assertEquals("Mine", backend.getTitle(stored.getNumber()));
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_share);
        assertTrue(targets.getAdapter().getCount() > 0);
    }

    @Test
    public void closingTheReaderStopsItsUploadBeforeTheBookIsSent() throws Exception {
        ActivityController<BookActivity> reader = open();
        // The manager's lock holds the upload before it sends the book until the reader is closed.
        synchronized (BookUploadManager.getInstance()) {
            // Sharing, finishing and destroying all happen while the test holds the manager's
            // monitor, so the reader is gone before the upload can go on.
            share(reader.get());
            reader.get().finish();
            reader.pause().stop().destroy();
        }
        // A fixed wait, not settle: the expected outcome is that nothing changes, so there is no
        // condition to poll for. One second gives the upload thread time to run after the lock is
        // released.
        Thread.sleep(1000);
        assertFalse(new BookQuery().getBook(book.getSeq()).isUploaded());
        // The backend holds no book for u1, so nothing was sent.
        assertEquals(0, backend.countBooks("u1"));
    }

    @Test
    public void aTapOnAnArticleLayerOpensTheArticle() throws Exception {
        BookActivity activity = open().get();
        View curl = ((BookView) activity.findViewById(R.id.h)).getCurlView();
        // A down and an up at (50, 100), 10 ms apart with no move, count as a tap inside the
        // article layer on page 0.
        long t = SystemClock.uptimeMillis();
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 100, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The url comes from the layer's "extra" JSON.
        assertEquals("http://127.0.0.1/article", intent.getStringExtra("url"));
    }
}
