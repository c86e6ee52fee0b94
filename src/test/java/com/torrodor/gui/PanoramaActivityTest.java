/*
 * Exercises PanoramaActivity under Robolectric's native graphics. A seeded block scene is cut into
 * NV21 preview frames and fed through the shadow camera's preview callback between advanceCapture
 * calls; the saved JPEG is then decoded and checked for size and content. ShadowYuvImage supplies
 * the JPEG step for frames, and ShadowBusyCamera makes opening the camera fail for one test. start
 * opens the screen on a back camera with view angles set and a three-step plan put in place by
 * hand. A pan with no frames must show the retry dialog instead of finishing.
 */
package com.torrodor.gui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.android.camera.panorama.CameraFactory;
import com.android.camera.panorama.CameraSession;
import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.image.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live mosaic panorama: preview frames taken while the dock pans become one saved panorama.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PanoramaActivityTest.ShadowYuvImage.class)
public class PanoramaActivityTest {

    /** Robolectric has no JPEG encoder for YuvImage: NV21 is turned into a bitmap and that compressed. */
    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        /**
         * The YuvImage being shadowed, whose width, height and NV21 bytes are read.
         */
        @RealObject
        private YuvImage real;

        /**
         * Turns each pixel back to RGB, then JPEG-compresses only the rect part at the caller's
         * quality, so the stream gets real JPEG bytes.
         */
        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            int w = real.getWidth();
            int h = real.getHeight();
            byte[] yuv = real.getYuvData();
            int[] argb = new int[w * h];
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    // Y loses its offset of 16 and V and U their 128; each 2x2 block shares one
                    // V,U pair at w*h plus (j/2)*w plus the even column i & ~1, V first.
                    int y = (yuv[j * w + i] & 0xFF) - 16;
                    int uv = w * h + (j / 2) * w + (i & ~1);
                    int v = (yuv[uv] & 0xFF) - 128;
                    int u = (yuv[uv + 1] & 0xFF) - 128;
                    // Fixed-point multiply with +128 and >>8 for a rounded division by 256; for
                    // white, Y=235 and U=V=128 give y=219, r=(298*219+128)>>8=255, and g and b
                    // also come out 255.
                    int r = (298 * y + 409 * v + 128) >> 8;
                    int g = (298 * y - 100 * u - 208 * v + 128) >> 8;
                    int b = (298 * y + 516 * u + 128) >> 8;
                    // Each channel is clamped to 0..255, since the sums can pass either end.
                    argb[j * w + i] = Color.rgb(Math.max(0, Math.min(255, r)), Math.max(0, Math.min(255, g)),
                            Math.max(0, Math.min(255, b)));
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
            Bitmap part = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            return part.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    /** A camera that another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open call fails, so the screen never gets a Camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A scene wider than one frame: coarse coloured blocks. */
    private static Bitmap scene(int width, int height) {
        // Fills 20-pixel squares with colours from a Random seeded with 5, so every run draws the
        // same scene; each channel lies in 20..249.
        Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        Random random = new Random(5);
        Paint paint = new Paint();
        for (int y = 0; y < height; y += 20) {
            for (int x = 0; x < width; x += 20) {
                paint.setColor(Color.rgb(20 + random.nextInt(230), 20 + random.nextInt(230), 20 + random.nextInt(230)));
                canvas.drawRect(x, y, x + 20, y + 20, paint);
            }
        }
        return scene;
    }

    /** The part of the scene at x as the camera's NV21 preview frame. */
    private static byte[] nv21(Bitmap scene, int x, int w, int h) {
        // Reads the w by h window starting at scene column x; the output holds w*h luma bytes,
        // then w*h/2 interleaved V,U bytes, 460800 in all for 640 by 480.
        int[] argb = new int[w * h];
        scene.getPixels(argb, 0, w, x, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                // Forward fixed-point conversion with luma offset 16; for white,
                // (220*255+128)>>8=219 plus 16 gives 235, and both chroma sums are 0, giving 128.
                out[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block and is stored V then U,
                // the layout ShadowYuvImage reads.
                if (j % 2 == 0 && i % 2 == 0) {
                    int uv = w * h + (j / 2) * w + i;
                    out[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    /** Opens the screen as the dock screen's Panorama entry does, on a back camera. */
    private static PanoramaActivity start() throws Exception {
        // Registers camera 0 as back-facing with orientation 90 before anything opens it.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Robolectric's camera reports no view angles, which a device camera does.
        Camera camera = CameraFactory.open(RuntimeEnvironment.getApplication(), 0);
        // Both angles are written into the opened camera's parameters as strings.
        Camera.Parameters params = camera.getParameters();
        params.set("horizontal-view-angle", "60");
        params.set("vertical-view-angle", "45");
        camera.setParameters(params);

        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torrodor.gui.PanoramaActivity");
        intent.putExtra("mode", 20);
        PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        // Idling the main looper runs work posted during setup before the test sets the activity's
        // fields.
        shadowOf(Looper.getMainLooper()).idle();
        // The step plan configureSteps makes asks for the dock link, which stops at BleManager's
        // class init; here three single-unit steps stand for it, each step reported done.
        activity.capturing = true;
        activity.stepSpeed = 1;
        activity.stepCount = 3;
        return activity;
    }

    @After
    public void releaseCamera() {
        // The camera session comes from getInstance, so it is released after every test, the
        // failing-camera one included.
        CameraSession.getInstance().release();
    }

    @Test
    public void framesOfAPanAreSavedAsOnePanorama() throws Exception {
        PanoramaActivity activity = start();
        // The scene is 880 wide: three 640-wide frames starting at x 0, 120 and 240 cover it, the
        // last ending at 240+640=880.
        Bitmap scene = scene(880, 480);
        // advanceCapture runs four times for the three steps; a frame follows each of the first
        // three calls, and none follows the fourth.
        for (int step = 0; step <= 3; step++) {
            activity.advanceCapture();
            if (step < 3) {
                shadowOf(activity.camera).invokePreviewCallback(nv21(scene, step * 120, 640, 480));
            }
        }
        // Idles the main looper every 20 ms and gives up after 60 seconds, so a panorama that
        // never completes fails the assertion below instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());

        File saved = null;
        // When several files match the name pattern, the last one in the listing is kept.
        for (File file : new File(FileUtils.getPhotoDir()).listFiles()) {
            if (file.getName().matches("fiebot_\\d+_pano\\.jpg")) {
                saved = file;
            }
        }
        assertNotNull(saved);
        Bitmap panorama = BitmapFactory.decodeFile(saved.getPath());
        // Three frames 120 pixels apart.
        assertEquals(880, panorama.getWidth(), 8);
        // The height stays the frame height, 480, while the width may differ from 880 by up to 8
        // pixels.
        assertEquals(480, panorama.getHeight());
        // In scene order: the last frame's right edge shows the scene's right edge.
        int expected = scene.getPixel(850, 250);
        // 30 pixels in from the right edge matches scene x 850 when the width is 880; each channel
        // may differ by 40 to allow for JPEG loss.
        int found = panorama.getPixel(panorama.getWidth() - 30, 250);
        assertEquals(Color.red(expected), Color.red(found), 40);
        assertEquals(Color.green(expected), Color.green(found), 40);
        assertEquals(Color.blue(expected), Color.blue(found), 40);
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aCameraHeldElsewhereClosesTheScreen() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torrodor.gui.PanoramaActivity");
        intent.putExtra("mode", 20);
        ActivityController<PanoramaActivity> controller = Robolectric.buildActivity(PanoramaActivity.class, intent).setup();
        // Opening the camera throws, so the screen is already finishing once setup returns.
        assertTrue(controller.get().isFinishing());
        // Pausing and idling afterwards runs the pause path of a screen that never got a camera.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPanWithoutFramesAsksToRetry() throws Exception {
        PanoramaActivity activity = start();
        for (int step = 0; step <= 3; step++) {
            activity.advanceCapture();
        }
        long end = System.currentTimeMillis() + 30000;
        // With no frames delivered, the loop waits up to 30 seconds for a dialog to appear.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.Stitch_fail_retry),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The screen stays open behind the retry dialog.
        assertFalse(activity.isFinishing());
    }
}
