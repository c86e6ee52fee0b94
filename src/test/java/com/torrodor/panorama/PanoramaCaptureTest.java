package com.torrodor.panorama;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torrodor.ble.DockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Shoot then stitch: the pictures of a pan, saved as the camera hands them over, are stitched
 * into one panorama and cropped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaCaptureTest {

    /** A scene wider than one picture: coarse coloured blocks on a light ground. */
    private static Bitmap scene(int width, int height) {
        Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.rgb(200, 200, 200));
        // A fixed seed draws the same blocks on every run, so the expected size never changes
        // between runs.
        Random random = new Random(3);
        Paint paint = new Paint();
        for (int y = 0; y < height; y += 20) {
            for (int x = 0; x < width; x += 20) {
                // Each channel falls between 20 and 249, so no block is black.
                paint.setColor(Color.rgb(20 + random.nextInt(230), 20 + random.nextInt(230), 20 + random.nextInt(230)));
                canvas.drawRect(x, y, x + 20, y + 20, paint);
            }
        }
        return scene;
    }

    private static byte[] jpeg(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Test
    public void picturesOfAPanAreStitchedIntoOnePanorama() throws IOException, InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanoramaCapture capture = new PanoramaCapture(activity, null, new DockManager(activity));
        // Four 320x240 pictures, each 200 pixels further along a 920x260 scene and the third 20
        // lower, as a dock pans.
        Bitmap scene = scene(920, 260);
        // The pictures are saved under outputDir, so it has to exist before the first one is
        // written.
        capture.outputDir.mkdirs();
        for (int i = 0; i < 4; i++) {
            // Columns start at 0, 200, 400 and 600, so neighbours overlap by 120 pixels and the
            // last ends at 600 + 320 = 920. The third spans rows 20 to 260 and the others rows 0
            // to 240.
            Bitmap picture = Bitmap.createBitmap(scene, i * 200, i == 2 ? 20 : 0, 320, 240);
            capture.captureFiles.add(capture.savePicture(jpeg(picture), new File(capture.outputDir, i + ".jpg").getPath()));
        }
        // A one-element array lets the anonymous listener hand the bitmap back.
        final Bitmap[] result = new Bitmap[1];
        final CountDownLatch done = new CountDownLatch(1);
        capture.stitchSaved(new Stitcher.StitchListener() {
            @Override
            public void onFailed(boolean singlePass) {
                // A failure also releases the wait, so the test ends at once and the null check
                // below fails.
                done.countDown();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStitched(Bitmap bitmap) {
                result[0] = bitmap;
                done.countDown();
            }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertNotNull(result[0]);
        // 3 steps of 200 plus one picture wide; cropped to the 220 rows all four pictures cover.
        assertEquals(920, result[0].getWidth(), 4);
        assertEquals(220, result[0].getHeight(), 4);
    }
}
