/*
 * Drives the shutter Main screen under Robolectric against shadowed cameras and checks the outcome
 * of each control: saved photos, video recording with its clock, zoom, flash, camera switching,
 * shutter sound, the gallery launch, screen brightness and the home-key broadcast. setUp grants
 * permissions and seeds two cameras before any test opens the screen. open() then builds the
 * activity and fires the surface callbacks by hand so that a camera gets opened. Photos are saved
 * off the main thread, so tests poll the media directories by file prefix and extension instead of
 * asserting right after a click.
 */
package com.torrodor.shutter;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnovio.wonderfie.image.FileUtils;
import com.torrodor.camera.CameraView;
import com.torrodor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shutter camera screen, each job through its own controls, on the shadowed camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    /**
     * Kept so a test can drive the lifecycle further after open(), as the brightness test does
     * with pause().
     */
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() {
        // Granted before any activity is built, since open() expects a camera to be open as soon
        // as the surface exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // the device: a back camera with flash and zoom, and a front camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Ids are registered so they equal the facing constants (back is 0, front is 1); the
        // switch test relies on this when it compares getCameraId() with those constants.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            // Each camera is opened once only to seed its parameters and is released again, so the
            // screen can open it later and read these lists.
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            // The values use the flattened Camera.Parameters format: comma-separated WxH sizes,
            // and fps ranges as parenthesised min,max pairs in thousandths, so (15000,30000) means
            // 15 to 30 fps.
            params.set("picture-size-values", "1920x1080,1280x720,640x360");
            params.set("preview-size-values", "1920x1080,1280x720,640x480");
            params.set("picture-format-values", "jpeg");
            params.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
            params.set("focus-mode-values", "auto,continuous-picture,continuous-video");
            // Only id 0 gets flash modes and zoom (max 30). That is why the flash and zoom tests
            // switch to the back camera first, and why the front camera shows the flash control
            // disabled.
            if (id == 0) {
                params.set("flash-mode-values", "auto,on,off,torch");
                params.set("zoom-supported", "true");
                params.set("max-zoom", "30");
                params.set("zoom", "0");
            }
            camera.setParameters(params);
            camera.release();
        }
    }

    /** Opens the screen as the dock chooser does and lets the preview surface come up. */
    private Main open() {
        // setup() takes the activity through create, start and resume before the surface is
        // brought up.
        controller = Robolectric.buildActivity(Main.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torrodor.shutter.Main")).setup();
        main = controller.get();
        SurfaceHolder holder = main.cameraView.getHolder();
        // The fake holder never creates a surface by itself, so every registered callback is
        // called directly. Idling the main looper afterwards runs whatever those callbacks posted,
        // before the camera is checked.
        for (SurfaceHolder.Callback callback : shadowOf(main.cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowLooper.idleMainLooper();
        assertNotNull(main.cameraView.camera);
        return main;
    }

    private static File[] media(String dir, String ext) {
        // Only files starting with fiebot_ and ending in the extension are counted. listFiles
        // returns null for a missing or unreadable directory, and that becomes an empty array.
        File[] files = new File(dir).listFiles((d, name) -> name.startsWith("fiebot_") && name.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    /** The photo is saved on a worker thread; waits for it and for the thumbnail it posts. */
    private static File[] awaitPhotos(int count) throws InterruptedException {
        // Polls at most 200 times at 20 ms, about four seconds, and stops as soon as count files
        // exist. A timeout does not fail here; the caller's assertion does.
        for (int i = 0; i < 200 && media(FileUtils.getPhotoDir(), ".jpg").length < count; i++) {
            Thread.sleep(20);
        }
        // The photo file can appear before the thumbnail is posted, so a further pause and a
        // looper idle let that post run.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return media(FileUtils.getPhotoDir(), ".jpg");
    }

    private void click(int id) {
        // Idling after the click runs any work the handler posted, so assertions see its effects.
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shutterButtonTakesAndSavesThePicture() throws Exception {
        open();
        click(R.c.an);
        File[] photos = awaitPhotos(1);
        assertEquals(1, photos.length);
        // written as the camera delivered it (the shadowed camera hands an empty picture)
        assertEquals(0, photos[0].length());
        // After a shot the preview must be running again for the next picture.
        assertTrue(main.cameraView.camera != null && shadowOf(main.cameraView.camera).isPreviewing());
    }

    @Test
    public void volumeKeyPressTakesOnePicture() throws Exception {
        open();
        // A press is a down followed by an up. Exactly one photo must result, so the pair must not
        // capture twice.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, awaitPhotos(1).length);
    }

    @Test
    public void recordsVideoWithClockAndKeepsTheFile() throws Exception {
        open();
        // The first click selects this control, as asserted. The click that follows starts
        // recording, and idling 600 ms of looper time lets delayed start-up work run.
        click(R.c.bb);
        assertTrue(main.findViewById(R.c.bb).isSelected());
        click(R.c.an);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(main.cameraView.recording);
        // The recorder is a private field, read by reflection to reach its shadow.
        MediaRecorder recorder = ReflectionHelpers.getField(main.cameraView, "mediaRecorder");
        ShadowMediaRecorder shadowRecorder = Shadow.extract(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        // the shadowed recorder writes nothing: the encoder's output stands in here
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // Writing these eight bytes to the recorder's output path lets the test check, after the
        // stop, that exactly this file was kept.
        FileOutputStream out = new FileOutputStream(shadowRecorder.getOutputPath());
        out.write(video);
        out.close();
        // a stop within the first two seconds is ignored
        click(R.c.an);
        assertTrue(main.cameraView.recording);

        // the clock and the two-second minimum run on the wall clock
        Thread.sleep(2100);
        // After 2100 ms of real time, idling one second of looper time lets the clock's periodic
        // update run, and it shows whole seconds as 00:00:02.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("00:00:02", ((TextView) main.findViewById(R.c.dl)).getText().toString());
        click(R.c.an);
        assertFalse(main.cameraView.recording);
        File[] videos = media(FileUtils.getVideoDir(), ".mp4");
        assertEquals(1, videos.length);
        assertEquals(video.length, videos[0].length());
        // The last insert statement is the one made for the finished video. Its URI and DATA
        // column must point at the single .mp4 file.
        ShadowContentResolver.InsertStatement insert = shadowOf(main.getContentResolver()).getInsertStatements()
                .get(shadowOf(main.getContentResolver()).getInsertStatements().size() - 1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(videos[0].getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Video.Media.DATA));
        // Stopping a recording keeps the camera open.
        assertNotNull(main.cameraView.camera);
    }

    @Test
    public void zoomFollowsSeekBarPinchAndKeys() {
        open();
        click(R.c.aY); // the back camera has the zoom
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        SeekBar bar = main.findViewById(R.c.cu);
        assertEquals(30, bar.getMax());

        // The zoom must reach both the view and the camera parameters even though the progress is
        // set in code rather than by a drag.
        bar.setProgress(10);
        assertEquals(10, main.cameraView.getZoom());
        assertEquals(10, main.cameraView.camera.getParameters().getZoom());

        // One ZOOM_IN press moves zoom from 10 to 12, a step of two, and the seek bar follows.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_IN));
        assertEquals(12, main.cameraView.getZoom());
        assertEquals(12, bar.getProgress());

        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // Pointer 0 is at y 100. Pointer 1 goes down at y 200 (span 100) and then moves to y 260
        // (span 160). That widening raises the zoom by one, from 12 to 13.
        main.cameraView.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, props, 100, 100));
        // The pointer index 1 is packed into the high bits of the action with
        // ACTION_POINTER_INDEX_SHIFT.
        main.cameraView.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 100, 200));
        main.cameraView.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, props, 100, 260));
        assertEquals(13, main.cameraView.getZoom());
        assertEquals(13, main.cameraView.camera.getParameters().getZoom());
    }

    private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] props, float y0, float y1) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        a.x = 100;
        a.y = y0;
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        b.x = 100;
        b.y = y1;
        // ACTION_DOWN carries only the first pointer. Later events carry both, although the
        // coordinate array always holds two.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        // The trailing arguments are metaState, buttonState, xPrecision, yPrecision, deviceId,
        // edgeFlags, source and flags; only the precisions are non-zero.
        return MotionEvent.obtain(time, time, action, count, props, new MotionEvent.PointerCoords[]{a, b},
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void flashCyclesAutoOnOff() {
        open();
        // The back camera starts at auto. Each click steps auto, on, off and back to auto, and on
        // shows the flash_on drawable.
        click(R.c.aY);
        ImageView flash = main.findViewById(R.c.aw);
        assertTrue(flash.isEnabled());
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, main.cameraView.camera.getParameters().getFlashMode());
        click(R.c.aw);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, main.cameraView.camera.getParameters().getFlashMode());
        assertEquals(com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        click(R.c.aw);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, main.cameraView.camera.getParameters().getFlashMode());
        click(R.c.aw);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, main.cameraView.camera.getParameters().getFlashMode());
    }

    @Test
    public void switchCameraTogglesFacingAndFlashButton() {
        open();
        // first opened on the front camera, which has no flash
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, main.cameraView.getCameraId());
        assertFalse(main.findViewById(R.c.aw).isEnabled());
        click(R.c.aY);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, main.cameraView.getCameraId());
        // The shadow records the id last opened, confirming the switch really reopened camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(main.findViewById(R.c.aw).isEnabled());
    }

    @Test
    public void soundButtonMutesTheShutterSound() throws Exception {
        open();
        ImageView sound = main.findViewById(R.c.bj);
        // The control starts selected, and a shot then plays R.e.b. The pool is reached by
        // reflection through the player field to check this.
        assertTrue(sound.isSelected());
        click(R.c.an);
        awaitPhotos(1);
        ShadowSoundPool pool = Shadow.extract(ReflectionHelpers.<SoundPool>getField(
                ReflectionHelpers.getField(main.cameraView, "shutterSoundPlayer"), "soundPool"));
        assertTrue(pool.wasResourcePlayed(R.e.b));
        // Clearing the record means the next check sees only the shot taken after muting.
        pool.clearPlayed();

        click(R.c.bj);
        assertFalse(sound.isSelected());
        click(R.c.an);
        // Two photos are awaited because the first one is still in the directory.
        awaitPhotos(2);
        assertFalse(pool.wasResourcePlayed(R.e.b));
    }

    @Test
    public void thumbnailOpensTheGallery() {
        open();
        click(R.c.aL);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getData());
    }

    @Test
    public void brightnessIsRaisedWhileShownAndRestoredAfter() {
        // Brightness is seeded at 80 in automatic mode before opening, so that restoring these
        // exact values can be checked after pause.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        open();
        // While the screen is shown, brightness is forced to the maximum of 255 in manual mode.
        assertEquals(255, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        controller.pause();
        assertEquals(80, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void homeKeyLeavesTheScreen() {
        open();
        // This is the broadcast the system sends on a Home press, with reason homekey.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        // the exit policy ("Gw"/"isExitApp") is off: the screen closes, the process stays
        assertTrue(main.isFinishing());
    }
}
