/*
 * Runs the dock camera screen with native graphics and feeds it made-up NV21 preview frames
 * through the shadowed camera's preview callback, to test object tracking and hand-gesture
 * detection. setUp registers two cameras with sizes and modes, starts the screen and fires its
 * surface callbacks. It idles a second so the preview callback is installed, then reads the
 * preview size that frame() builds buffers for. The object tests find the tracking worker thread
 * by its stack and pass each frame only once that worker is waiting, to keep frames in step with
 * it. tearDown quits the screen's work looper and joins its thread so it does not outlive a test.
 */
package com.torrodor.camare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.torrodor.ble.DockManager;
import com.torrodor.camera.CameraView;
import com.torrodor.integration.Main;
import com.torrodor.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Object and gesture tracking on the dock camera screen's own camera view; preview frames come in
 * through the shadowed camera's preview callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingTest {
    private Activity main;
    private CameraView cameraView;
    /**
     * Preview size read back from the camera in setUp; frame() uses it to size and index every
     * NV21 buffer.
     */
    private int width;
    private int height;

    /** A dock whose direction commands are kept (the BLE link ends at BleManager's blank UUIDs). */
    static final class RecordingDock extends DockManager {
        /**
         * Every direction key sent, in order; the object test checks only that at least one
         * arrived.
         */
        final List<Byte> keys = new ArrayList<>();

        RecordingDock(Activity activity) {
            super(activity);
        }

        @Override
        public boolean sendDirection(byte key, int x, int y) {
            keys.add(key);
            return true;
        }
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Two cameras: id 0 facing back (facing value 0) with orientation 90, and id 1 facing
        // front (value 1) with orientation 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // Parameters are set on an opened instance, which is then released so the screen can
            // open the camera itself.
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            params.set("picture-size-values", "1280x720,640x480");
            params.set("preview-size-values", "640x480");
            // The 640×480 preview size is what setUp later reads back as width and height.
            params.setPreviewSize(640, 480);
            params.set("picture-format-values", "jpeg");
            params.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
            params.set("focus-mode-values", "auto,continuous-picture");
            camera.setParameters(params);
            camera.release();
        }
        main = Robolectric.buildActivity(Main.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torrodor.integration.Main")).setup().get();
        cameraView = main.findViewById(R.id.camera_view);
        // surfaceCreated is called by hand on each callback registered with the fake holder; this
        // is what starts the camera view's preview.
        for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(cameraView.getHolder());
        }
        // The camera view gives the camera its preview callback half a second after the preview starts.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The size is read from the camera the screen actually opened, so frames match its
        // preview.
        Camera.Size size = cameraView.camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
    }

    @After
    public void tearDown() throws InterruptedException {
        // workHandler is a private field of the screen. quitSafely lets queued work finish before
        // its looper stops, and join waits up to 5 seconds for the thread.
        android.os.Handler work = ReflectionHelpers.getField(main, "workHandler");
        work.getLooper().quitSafely();
        work.getLooper().getThread().join(5000);
    }

    /** An NV21 frame: grey, with a square of coarse random texture (10-pixel cells) at x, y. */
    private byte[] frame(int x, int y, int side) {
        // An NV21 buffer is width × height luma bytes followed by half as many interleaved chroma
        // bytes: 640 × 480 × 3 / 2 = 460,800. Filling it with 128 gives mid grey with neutral
        // chroma.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        // The fixed seed makes every call draw the same texture, so a square drawn at a new
        // position is the same pattern moved.
        Random random = new Random(7);
        for (int cy = 0; cy < side; cy += 10) {
            for (int cx = 0; cx < side; cx += 10) {
                byte v = (byte) random.nextInt(256);
                for (int r = cy; r < cy + 10; r++) {
                    // Only luma rows are written, one value per 10-pixel cell. The square, rounded
                    // up to whole cells, must lie inside the frame. Side 0 draws nothing, leaving
                    // plain grey.
                    Arrays.fill(data, (y + r) * width + x + cx, (y + r) * width + x + cx + 10, v);
                }
            }
        }
        return data;
    }

    /** Hands a frame to the camera's preview callback, once the worker waits for one. */
    private void preview(byte[] data, Thread worker) throws InterruptedException {
        // Waits up to 500 × 5 ms = 2.5 s for the worker to reach WAITING. With a null worker it
        // sends at once, and after the timeout it sends anyway.
        for (int i = 0; i < 500 && worker != null && worker.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(5);
        }
        // The callback runs on the calling test thread.
        shadowOf(cameraView.camera).invokePreviewCallback(data);
    }

    private static Thread thread(String simpleName) {
        // Returns the first thread, in map iteration order, whose stack has a frame from a class
        // whose name ends with the given text, or null if none does.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().endsWith(simpleName)) {
                    return t;
                }
            }
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no meta keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void objectTrackingFollowsTheDraggedBoxAndTurnsTheDock() throws InterruptedException {
        ObjectTrackView view = main.findViewById(R.id.object_track_view);
        RecordingDock dock = new RecordingDock(main);
        view.setCameraInfo(dock);
        // The screen's object tracking entry shows the view and starts tracking.
        main.findViewById(R.c.bb).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view.getVisibility());
        // The pause gives the tracking worker time to start before threads are searched.
        Thread.sleep(100);
        Thread worker = thread("ObjectTrackView$TrackingWorker");
        assertNotNull(worker);

        // The patch at (100, 100) in the frame, 120 pixels square; the box is dragged over it where
        // the preview shows it (mirrored for the front camera).
        float sx = cameraView.getWidth() / (float) width;
        float sy = cameraView.getHeight() / (float) height;
        boolean front = cameraView.getCameraId() == 1;
        // The patch spans x 100–220 of the frame. On the front camera the preview is mirrored, so
        // it shows from 640 − 220 = 420; on the back camera it starts at 100.
        float left = front ? width - 220 : 100;
        preview(frame(100, 100, 120), worker);
        // The drag runs from the box's top-left to its bottom-right in view coordinates, 120 frame
        // pixels each way, passing through the middle.
        touch(view, MotionEvent.ACTION_DOWN, left * sx, 100 * sy);
        touch(view, MotionEvent.ACTION_MOVE, (left + 60) * sx, 160 * sy);
        touch(view, MotionEvent.ACTION_UP, (left + 120) * sx, 220 * sy);
        // This RectF is taken once and read after tracking, so the assertions see the view's later
        // changes to this same object.
        android.graphics.RectF shown = ReflectionHelpers.getField(view, "displayRect");
        // Three unchanged frames come first, before the patch moves.
        for (int i = 0; i < 3; i++) {
            preview(frame(100, 100, 120), worker);
        }
        // The patch moves 60 pixels along and 40 down; the box follows it.
        for (int i = 0; i < 5; i++) {
            preview(frame(160, 140, 120), worker);
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        // Expected left edge: back camera 100 + 60 = 160; front, mirrored, 420 − 60 = 360. Both
        // are scaled to view pixels, with a tolerance of 10 preview pixels plus 1.
        assertEquals((left + (front ? -60 : 60)) * sx, shown.left, 10 * sx + 1);
        // The top edge moves from 100 to 100 + 40 = 140 preview pixels.
        assertEquals(140 * sy, shown.top, 10 * sy + 1);
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "targetFound"));

        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects zero sizes from a
        // view that was never laid out.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        assertFalse(dock.keys.isEmpty());
        view.stopTracking();
        // One more frame after stopTracking wakes a worker that is waiting for a frame, so it can
        // see the stop; join then waits up to 2 seconds.
        preview(frame(160, 140, 120), worker);
        worker.join(2000);
    }

    @Test
    public void stoppingObjectTrackingEndsItsWorker() throws InterruptedException {
        ObjectTrackView view = main.findViewById(R.id.object_track_view);
        main.findViewById(R.c.bb).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        Thread worker = thread("ObjectTrackView$TrackingWorker");
        assertNotNull(worker);
        view.stopTracking();
        // No frame is fed here, so the worker must end from stopTracking alone within 2 seconds.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void gestureOnThePreviewShowsTheToast() throws InterruptedException {
        // The screen's gesture entry starts detection on its camera view and gesture view.
        main.findViewById(R.c.dE).performClick();
        GestureRecognitionView gestureView = main.findViewById(R.id.gesture_view);
        // The controller is a shared instance; stop() is called before the assertions, so a
        // failing check does not leave detection running.
        GestureTrackController controller = GestureTrackController.getInstance();
        assertTrue(controller.isActive());
        assertEquals(View.VISIBLE, gestureView.getVisibility());

        // A skin-coloured hand (Y 150, Cr 150, Cb 110) over a grey background.
        byte[] data = frame(0, 0, 0);
        // Luma rows 120–359 and columns 200–399: a 200 × 240 block centred at (300, 240).
        for (int r = 120; r < 360; r++) {
            Arrays.fill(data, r * width + 200, r * width + 400, (byte) 150);
        }
        // Chroma row r covers luma rows 2r and 2r + 1, and pair c covers columns 2c and 2c + 1, so
        // rows 60–179 and pairs 100–199 match the luma block. NV21 stores V before U in each pair.
        for (int r = 60; r < 180; r++) {
            for (int c = 100; c < 200; c++) {
                data[width * height + r * width + 2 * c] = (byte) 150;
                data[width * height + r * width + 2 * c + 1] = (byte) 110;
            }
        }
        // Sends the same frame up to 100 times, 20 ms apart, and idles the main looper each pass
        // so a toast posted by detection appears; the loop ends as soon as one does.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(cameraView.camera).invokePreviewCallback(data);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Stopping comes before the assertions so detection ends even when one of them fails.
        controller.stop();
        assertEquals(main.getString(R.string.Challenge_hand_gesture_detected_foro), ShadowToast.getTextOfLatestToast());
        // results is a private field of the gesture view; the single skin block must give exactly
        // one entry.
        org.opencv.core.c[] results = ReflectionHelpers.getField(gestureView, "results");
        assertEquals(1, results.length);
        assertEquals(200, results[0].c, 2);
        assertEquals(240, results[0].d, 2);
    }
}
