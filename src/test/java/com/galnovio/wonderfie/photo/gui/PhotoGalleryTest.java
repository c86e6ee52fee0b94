/*
 * Runs the photo gallery end to end under Robolectric. Three JPEGs with chosen capture times go
 * into the media store, and the gallery is opened from the home screen's photos entry. The test
 * then checks the day-grouped grid, the column toggle and its saved preference, and deletion after
 * a confirmation dialog. addPhoto seeds the media store; waitForGrid runs the main looper until
 * the adapter shows the expected number of photo cells, which countPhotos counts. The steps build
 * on each other: the column cycle ends back at 4 so the deletion step can use the 4-column
 * positions.
 */
package com.galnovio.wonderfie.photo.gui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.gui.HomeActivity;
import com.galnovio.wonderfie.photo.adapter.GridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    /**
     * Capture time in epoch milliseconds for the first photo. DAY2 is 3 × 24 × 3600 × 1000 =
     * 259,200,000 ms later, far enough apart that the two photos land in separate day groups.
     */
    private static final long DAY1 = 1700000000000L;
    private static final long DAY2 = DAY1 + 3L * 24 * 3600 * 1000;

    /**
     * Adds a photo the way an app does (row, then the JPEG through the row's stream).
     * @return the row and the file path the media store gave it
     */
    private static String[] addPhoto(String name, long dateTaken) throws Exception {
        // The row is inserted first and the JPEG is then written through openOutputStream, so the
        // media store picks the file location. The later DATA query reads that location back.
        ContentResolver resolver = WFApp.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = resolver.openOutputStream(uri);
        // An 8×8 bitmap is enough to give a valid JPEG; no assertion depends on its pixels.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The file path is read back from the store so the test can later check whether the file
        // exists on disk.
        Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        String path = row.getString(0);
        row.close();
        // Index 0 is the content URI string, used to query the row after deletion; index 1 is the
        // file path.
        return new String[] {uri.toString(), path};
    }

    /**
     * Polls for up to 10 seconds, because the grid may be filled only after setup. Each pass runs
     * pending main-looper tasks, then sleeps 20 ms. It returns once the adapter reports exactly
     * the wanted photo count, so it also serves to wait until a deletion shows.
     */
    private static GridAdapter waitForGrid(GridView grid, int photos) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            GridAdapter adapter = (GridAdapter) grid.getAdapter();
            if (adapter != null && countPhotos(adapter) == photos) {
                return adapter;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("grid never showed " + photos + " photos");
    }

    /**
     * Header and filler cells are disabled, so only enabled positions are counted; the 16-cell
     * layout asserted below gives 3.
     */
    private static int countPhotos(GridAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            n += adapter.isEnabled(i) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void homeOpensGalleryListingPhotosByDaySwitchingColumnsAndDeletingAfterConfirm() throws Exception {
        // c is one second after b, so both share DAY2 and c, being newer, sorts ahead of b within
        // that day.
        String a = addPhoto("a.jpg", DAY1)[1];
        String[] bRow = addPhoto("b.jpg", DAY2);
        String b = bRow[1];
        String c = addPhoto("c.jpg", DAY2 + 1000)[1];

        // The gallery is built from the intent the home button starts, which also checks that the
        // button targets it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_photos).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        PhotoGalleryActivity activity = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.photo_grid);
        GridAdapter adapter = waitForGrid(grid, 3);

        // Newest day first, each day under its header row; with 4 columns: header row, c and b,
        // header row, a.
        assertEquals(16, adapter.getCount());
        // With 4 columns the cells are: header at 0–3, c at 4, b at 5, fillers at 6–7, header at
        // 8–11, a at 12, fillers at 13–15, giving the 16 cells asserted.
        assertEquals(c, ((com.galnovio.wonderfie.photo.object.ImageItem) adapter.getItem(4)).getUri());
        assertEquals(b, ((com.galnovio.wonderfie.photo.object.ImageItem) adapter.getItem(5)).getUri());
        assertEquals(a, ((com.galnovio.wonderfie.photo.object.ImageItem) adapter.getItem(12)).getUri());
        // Position 0 is a header cell, and countPhotos relies on headers being disabled.
        assertFalse(adapter.isEnabled(0));

        // The columns menu item cycles 4 -> 6 -> 8 -> 4 and remembers the choice.
        activity.findViewById(0).performClick();
        // Idling runs the click's posted work before the column count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(6, grid.getNumColumns());
        assertEquals(6, adapter.getColumnCount());
        activity.findViewById(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(8, grid.getNumColumns());
        // The choice is stored under photolist_display_cols in the "data" preferences, read here
        // after the second click.
        assertEquals(8, activity.getSharedPreferences("data", 0).getInt("photolist_display_cols", 0));
        activity.findViewById(0).performClick();
        ShadowLooper.idleMainLooper();
        // The third click wraps back to 4, so the positions traced above hold again for the
        // deletion step.
        assertEquals(4, grid.getNumColumns());

        // Select b, delete after confirming: the file and its media row go, the gallery reloads.
        adapter.getView(5, null, grid).performClick();
        assertEquals(1, adapter.getSelectedCount());
        activity.findViewById(R.id.photo_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The file still exists while the dialog is showing, so nothing is removed before
        // confirmation.
        assertTrue(new File(b).exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(b).exists());
        // A deleted row may come back as a null cursor or an empty one; both count as gone.
        Cursor left = activity.getContentResolver().query(Uri.parse(bRow[0]), null, null, null, null);
        assertTrue(left == null || left.getCount() == 0);
        // Waiting for 2 photos shows the gallery reloaded after the delete.
        waitForGrid(grid, 2);
        assertTrue(new File(a).exists() && new File(c).exists());
    }
}
