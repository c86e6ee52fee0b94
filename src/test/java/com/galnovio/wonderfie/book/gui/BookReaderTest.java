/*
 * Covers the reader screen for one public three-page book by Anna. The book is reached through
 * openFromGrid. The tests check that opening downloads the book and stores its page files locally,
 * that a swipe flips to the next page, and that the bottom bar's like reaches the backend. They
 * also check that the owner can edit the title and public flag through the menu dialog and save
 * the pages to the pictures folder. fling builds touch gestures and chooseMenu picks popup menu
 * entries by their "name".
 */
package com.galnovio.wonderfie.book.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.backend.BookBackend;
import com.galnovio.wonderfie.book.data.LikeQuery;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.view.bookview.BookView;
import com.galnovio.wonderfie.view.curl.CurlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static com.galnovio.wonderfie.book.BookTestSupport.openFromGrid;
import static com.galnovio.wonderfie.book.BookTestSupport.settle;
import static com.galnovio.wonderfie.book.BookTestSupport.signIn;
import static com.galnovio.wonderfie.book.BookTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {

    private BookBackend backend;
    private String nbr;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        // openFromGrid needs exactly one public book, so this is the only one added.
        nbr = backend.addBook("u2", "Summer", 3, true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sends down, move to the midpoint and up, 20 ms apart, at a fixed y of 200. A fromX larger
     * than toX is a right-to-left swipe.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void openingAServedBookDownloadsItAndFlipsItsPages() throws Exception {
        BookActivity activity = openFromGrid();
        // The reader has already shown its pages, so the download has finished: the book is marked
        // downloaded and holds 3 local image paths.
        MyBook stored = new BookQuery().findByNumber(nbr);
        assertTrue(stored.isDownloaded());
        assertEquals(3, stored.getImages().length());
        assertTrue(new File(stored.getImages().getString(0)).isFile());

        BookView bookView = (BookView) activity.findViewById(R.id.h);
        CurlView curl = bookView.getCurlView();
        // Draws onto a bitmap of at least 1×1, because Bitmap.createBitmap rejects a zero width or
        // height when the view has no size yet.
        curl.draw(new Canvas(Bitmap.createBitmap(Math.max(1, curl.getWidth()), Math.max(1, curl.getHeight()), Bitmap.Config.ARGB_8888)));
        assertNotNull(curl.getPage().getBitmap());
        assertEquals(0, bookView.getCurrentPage());

        // A swipe from 90% to 10% of the width moves forward one page, from 0 to 1. The activity's
        // currentPos follows the view.
        fling(curl, curl.getWidth() * 0.9f, curl.getWidth() * 0.1f);
        assertEquals(1, bookView.getCurrentPage());
        assertEquals(1, activity.currentPos);
    }

    @Test
    public void aMemberLikesTheBookFromTheReadersBar() throws Exception {
        // Sign-in must happen before opening, so that the like is sent for u1.
        signIn("u1");
        BookActivity activity = openFromGrid();
        activity.findViewById(R.id.book_bottom_like).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the local like record, then checks below that the backend also lists
                // u1 for the book.
                return new LikeQuery().isLiked(nbr);
            }
        });
        assertTrue(backend.getLikes(nbr).contains("u1"));
    }

    /**
     * Opens the popup menu, scans its ListView items (maps with a "name" key) and clicks the first
     * match by position. It throws if no entry has that name.
     */
    private static void chooseMenu(BookActivity activity, String name) {
        activity.findViewById(R.id.bC).performClick();
        // Takes the latest popup window of the application, which is the one the click just
        // opened.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu " + name);
    }

    @Test
    public void ownerEditsTitleAndPublicFlagAndSavesPagesToTheGallery() throws Exception {
        // u2 is the book's author, so the owner's menu entries apply.
        signIn("u2");
        final BookActivity activity = openFromGrid();
        // The member's own published book.
        MyBook book = new BookQuery().findByNumber(nbr);
        book.setUploaded(true);
        new BookQuery().save(book);

        chooseMenu(activity, activity.getString(R.string.wf_book_shelf_edit_titleAndPms));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.A)).setText("Autumn");
        ((CheckBox) dialog.findViewById(R.id.v)).setChecked(false);
        // The title field is set to "Autumn" and the check box is cleared before confirming.
        // Afterwards the backend reports the new title and the book as not public.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Autumn".equals(backend.getTitle(nbr));
            }
        });
        assertFalse(backend.isPublic(nbr));
        // The local copy takes the new title too, not only the backend.
        assertEquals("Autumn", new BookQuery().findByNumber(nbr).getTitle());

        chooseMenu(activity, activity.getString(R.string.wf_book_shelf_save_to_system));
        // Saved pages go to a "wonderfie" folder under the public pictures directory.
        final File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "wonderfie");
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String[] files = dir.list();
                // Waits for exactly 3 files, one per page of the book.
                return files != null && files.length == 3;
            }
        });
    }
}
