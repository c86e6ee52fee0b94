/*
 * Runs the photo editor end to end with native graphics, so real pixel work happens. It writes a
 * gradient JPEG into the photo directory, opens EditActivity on it and applies the gray filter. It
 * then hands the picture to BeautyCommonActivity for a reshape, feeds that result back and saves.
 * Finally it reads the written file from the preview intent. Each asynchronous step is awaited
 * with waitFor, and pictures are compared pixel by pixel with differing.
 */
package com.galnovio.wonderfie.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnovio.graphlibray.effect.filter.FilterType;
import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.gui.beauty.BeautyCommonActivity;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.photo.gui.PhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /**
     * Polls for up to 20 seconds, idling the main looper before each call so posted work runs; any
     * non-null value other than Boolean.FALSE ends the wait and is returned, so a Callable<Bitmap>
     * or Callable<Intent> can return null to mean not yet. On timeout it throws AssertionError.
     */
    private static <T> T waitFor(Callable<T> what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T value = what.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Casts the drawable to BitmapDrawable, so it throws if the view shows any other kind of
     * drawable.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Counts pixels whose colour values differ, walking a's width and height, so b must be at
     * least as large as a.
     */
    private static int differing(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void filterAndReshapeChangeThePixelsAndSaveOpensThePreview() throws Exception {
        // Every pixel gets red 200, green 40 + x and blue 30 + y, so the channels differ; at (60,
        // 45) that is 200, 100, 75.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                photo.setPixel(x, y, Color.rgb(200, 40 + x, 30 + y));
            }
        }
        String path = FileUtils.getPhotoDir() + "edit.jpg";
        FileOutputStream out = new FileOutputStream(path);
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();

        Intent intent = new Intent().putExtra("filepath", path);
        // The component is set explicitly with the package and class name before the intent is
        // handed to Robolectric.
        final EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent.setClassName(
                "com.galnovio.wonderfie", EditActivity.class.getName())).setup().get();
        final ImageView image = (ImageView) edit.findViewById(R.id.edit_image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the exitAllowed flag and a drawable before copying the first
                // picture.
                return edit.exitAllowed && image.getDrawable() != null;
            }
        });
        // A copy is kept because the image view's bitmap is replaced as tools are applied.
        final Bitmap original = shown(image).copy(Bitmap.Config.ARGB_8888, false);

        // Filter: the gray item turns the picture gray.
        edit.findViewById(R.id.edit_tab_filter).performClick();
        View gray = edit.findViewById(R.id.edit_tool_container).findViewWithTag(FilterType.Gray);
        gray.performClick();
        Bitmap filtered = waitFor(new Callable<Bitmap>() {
            public Bitmap call() {
                Bitmap b = shown(image);
                // A gray result has equal red and blue at (5, 5); until then the callable returns
                // null and waitFor keeps polling.
                return b != original && Color.red(b.getPixel(5, 5)) == Color.blue(b.getPixel(5, 5)) ? b : null;
            }
        });
        assertEquals(Color.green(filtered.getPixel(60, 45)), Color.red(filtered.getPixel(60, 45)));
        assertTrue(Color.red(original.getPixel(60, 45)) != Color.blue(original.getPixel(60, 45)));
        // Clicks the filter tab again and empties the tool container before the reshape tab is
        // used.
        edit.findViewById(R.id.edit_tab_filter).performClick();
        ((ViewGroup) edit.findViewById(R.id.edit_tool_container)).removeAllViews();

        // Reshape: the bust tool opens BeautyCommonActivity with the picture; applying its two
        // handles and returning hands back a changed picture.
        edit.findViewById(R.id.edit_tab_breast).performClick();
        // The bust tab starts an activity for result; this same intent is used to build
        // BeautyCommonActivity and later to deliver its result.
        Intent next = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(BeautyCommonActivity.class.getName(), next.getComponent().getClassName());
        final BeautyCommonActivity beauty = Robolectric.buildActivity(BeautyCommonActivity.class, next).setup().get();
        // The beauty view's result before applying is kept by reference for the wait below and
        // copied for the pixel comparison.
        final Bitmap handed = ((com.galnovio.graphlibray.view.beauty.BeautyView) beauty.findViewById(R.id.beauty_view)).getResult();
        Bitmap before = handed.copy(Bitmap.Config.ARGB_8888, false);
        beauty.findViewById(R.id.beauty_apply).performClick();
        // Applying is asynchronous; the wait ends once the beauty view returns a different bitmap
        // object.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((com.galnovio.graphlibray.view.beauty.BeautyView) beauty.findViewById(R.id.beauty_view)).getResult() != handed;
            }
        });
        beauty.findViewById(R.id.beauty_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(beauty).getResultCode());
        // The result is delivered with a null data intent, and the test still expects the edit
        // screen's picture to change.
        shadowOf(edit).receiveResult(next, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Bitmap reshaped = shown(image);
        // More than 50 pixels must differ from the picture handed to the reshape screen.
        assertTrue(differing(reshaped, before) > 50);

        // Save: the shown picture is written and the preview opens on it.
        shadowOf(edit).clearNextStartedActivities();
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // getNextStartedActivity returns null until the save has started the preview, so waitFor
        // keeps polling.
        Intent preview = waitFor(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(edit).getNextStartedActivity();
            }
        });
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("filepath"));
        assertTrue(saved.exists());
        Bitmap read = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(read);
        assertEquals(reshaped.getWidth(), read.getWidth());
        // The file written on save must decode to the same width and match the shown picture in
        // every pixel.
        assertFalse(differing(read, reshaped) > 0);
    }
}
