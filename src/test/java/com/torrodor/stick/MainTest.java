/*
 * Tests the selfie-stick camera screen on Robolectric's shadowed camera, sensors and looper. setUp
 * registers two cameras with their parameter lists. open() builds the screen and fires the fake
 * surface's callbacks so the camera opens, and click() taps a view and then runs the posted work.
 * Photos are written on a worker thread, so photos() and awaitPhotos() poll the photo folder.
 * Tests drive buttons, hardware face callbacks, preview frames and the round trip through Setting.
 * Stored settings, the config store, the image processor and the accelerometer's static direction
 * are shared state, so the tests that change them put them back or clear them.
 */
package com.torrodor.stick;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.processing.ImageProcessor;
import com.iflytek.cloud.util.Accelerometer;
import com.torrodor.camera.CameraView;
import com.torrodor.camera.FaceFrames;
import com.torrodor.lib.SettingsStore;
import com.torrodor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The selfie-stick camera screen, each job through its own controls, on the shadowed camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    /**
     * Set by open(); click(), preview() and throughSetting() all read it, so every test calls
     * open() first.
     */
    private Main main;

    @Before
    public void setUp() {
        // Permissions are granted on the app before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // a back camera with flash, zoom and hardware face detection, and a front camera
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Facing takes the loop index, so camera 0 faces back and camera 1 faces front.
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // Each camera is opened only to store its parameters, then released at the end of the
            // loop so the screen can open it later.
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            // Values are given as the camera's comma-separated parameter strings; frame-rate
            // ranges are in thousandths of a frame per second.
            params.set("picture-size-values", "1920x1080,1280x720,640x360");
            params.set("preview-size-values", "1920x1080,1280x720,640x480");
            params.set("picture-format-values", "jpeg");
            params.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
            params.set("focus-mode-values", "auto,continuous-picture,continuous-video");
            params.set("max-num-detected-faces-hw", "5");
            // Only the back camera gets flash modes and zoom (0 to 30).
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

    /** Opens the screen as Connect does for the stick models and lets the preview come up. */
    private Main open() {
        // Builds the intent by class name, as the connect screen starts it.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torrodor.stick.Main");
        main = Robolectric.buildActivity(Main.class, intent).setup().get();
        SurfaceHolder holder = main.cameraView.getHolder();
        // The fake surface holder never creates a surface itself, so each registered callback gets
        // surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(main.cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs the work the screen posted to open the camera, which is why camera is non-null
        // afterwards.
        ShadowLooper.idleMainLooper();
        assertNotNull(main.cameraView.camera);
        return main;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static File[] photos() {
        // Counts only original shots named fiebot_*.jpg, leaving out their _beauty copies.
        File[] files = new File(FileUtils.getPhotoDir()).listFiles((d, name) -> name.startsWith("fiebot_") && name.endsWith(".jpg")
                && !name.endsWith("_beauty.jpg"));
        // listFiles returns null when the folder is missing, and that counts as no photos.
        return files == null ? new File[0] : files;
    }

    /** The photo is written on a worker thread. */
    private static int awaitPhotos(int count) throws InterruptedException {
        // Polls every 20 ms for up to 200 rounds, about 4 s, and returns whatever count it
        // reaches, so a slow write shows up as a failed equality check.
        for (int i = 0; i < 200 && photos().length < count; i++) {
            Thread.sleep(20);
        }
        return photos().length;
    }

    @Test
    public void timerButtonCyclesTheStoredSecondsAndTheShutterCountsDownThenShoots() throws Exception {
        open();
        // the shipped default is one second
        assertEquals(1, main.timerSeconds);
        click(R.id.btn_timer);
        // One click moves 1 to 2 and stores the new value at once.
        assertEquals(2, main.timerSeconds);
        assertEquals(2, SettingsStore.getTimerSecNew(main, 1));
        click(R.id.btn_timer);
        click(R.id.btn_timer);
        // Two more clicks bring it back to 1, so starting from 1 the cycle takes three steps.
        assertEquals(1, main.timerSeconds);

        click(R.id.btn_shutter);
        TextView hint = main.findViewById(R.id.hint_text);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // With a 1 s timer the hint shows "1" and nothing is taken yet.
        assertEquals("1", hint.getText().toString());
        assertEquals(0, photos().length);
        // Moves the clock 1100 ms, just past the 1 s countdown.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, awaitPhotos(1));
    }

    @Test
    public void pauseEndsARecordingInItsFirstTwoSeconds() {
        open();
        click(R.id.btn_video_mode);
        click(R.id.btn_shutter);
        // After 1.1 s recording has started, still inside its first two seconds.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(main.cameraView.recording);
        // onPause is called directly; the shutdown has to happen inside the call, with no looper
        // run after it.
        main.onPause();
        assertFalse(main.cameraView.recording);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_photo_mode).getVisibility());
    }

    @Test
    public void controlsSwitchCameraFlashSoundModeAndOpenGallery() {
        open();
        int first = main.cameraView.getCameraId();
        click(R.id.btn_secondary);
        // 1 - first flips between camera 0 and 1.
        assertEquals(1 - first, main.cameraView.getCameraId());
        // Returns to camera 0, since only the back camera has flash modes.
        if (main.cameraView.getCameraId() != 0) {
            click(R.id.btn_secondary);
        }
        ImageView flash = main.findViewById(R.id.btn_flash);
        click(R.id.btn_flash);
        // A single click from the default sets flash to on.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, main.cameraView.camera.getParameters().getFlashMode());
        assertEquals(com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());

        boolean muted = SettingsStore.isShutterSound(main);
        click(R.id.btn_sound);
        assertEquals(!muted, SettingsStore.isShutterSound(main));
        // The sound button's selected state is the reverse of the stored shutter-sound flag.
        assertEquals(muted, main.findViewById(R.id.btn_sound).isSelected());

        click(R.id.btn_video_mode);
        // Capture mode 2 is video and 1 is photo; face tracking is hidden in video.
        assertEquals(2, main.captureMode);
        assertEquals(View.GONE, main.findViewById(R.id.btn_face_track).getVisibility());
        click(R.id.btn_photo_mode);
        assertEquals(1, main.captureMode);

        click(R.id.btn_gallery);
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void singleFaceModeSteersThenShootsOnFacesFromTheCamera() throws Exception {
        open();
        click(R.id.btn_face_track);
        View option = main.findViewById(R.id.face_option_all);
        assertNotNull(option);
        click(R.id.face_option_all);
        assertTrue(option.isSelected());
        // Tracking starts after a delay, so the clock moves 800 ms before checking.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertTrue(main.isFaceTrackingActive());

        // faces come in through the camera's face detection callback
        Camera.FaceDetectionListener callback = ReflectionHelpers.getField(main.cameraView.camera, "mFaceListener");
        assertNotNull(callback);
        int w = main.stickFaceView.getWidth();
        int h = main.stickFaceView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // a face far below the stick's target: the overlay steers, nothing is taken
        callback.onFaceDetection(new Camera.Face[]{face(w, h, w / 2, h - 40)}, main.cameraView.camera);
        // Drawing into a bitmap runs the overlay's draw code, where the steer-or-shoot decision is
        // checked.
        main.stickFaceView.draw(new Canvas(bitmap));
        TextView count = main.findViewById(R.id.face_tip_text);
        assertEquals(View.GONE, count.getVisibility());

        // then on the target (centre of a third of the short side, 0.1 of it above the middle)
        int shortSide = Math.min(main.displayMetrics.widthPixels, main.displayMetrics.heightPixels);
        int longSide = Math.max(main.displayMetrics.widthPixels, main.displayMetrics.heightPixels);
        callback.onFaceDetection(new Camera.Face[]{face(w, h, longSide / 2, shortSide / 2 - shortSide / 10)},
                main.cameraView.camera);
        main.stickFaceView.draw(new Canvas(bitmap));
        assertEquals(View.VISIBLE, count.getVisibility());
        // Allows 2.5 s for the countdown before the shot.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, awaitPhotos(1));
    }

    @Test
    public void optionsPanelSwitchesAndStopsTrackingModes() {
        open();
        click(R.id.btn_face_track);
        click(R.id.face_option_all);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // another option replaces the running mode
        click(R.id.face_option_object);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertFalse(main.findViewById(R.id.face_option_all).isSelected());
        assertTrue(main.findViewById(R.id.face_option_object).isSelected());
        assertTrue(main.isFaceTrackingActive());
        // the same option again stops it
        click(R.id.face_option_object);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertFalse(main.isFaceTrackingActive());
        assertFalse(main.findViewById(R.id.face_option_object).isSelected());
    }

    /** A camera face of 40 px square centred at the view point, in the camera's -1000..1000. */
    private static Camera.Face face(int w, int h, int x, int y) {
        Camera.Face face = new Camera.Face();
        int cx = (x - w / 2) * 2000 / w;
        int cy = (y - h / 2) * 2000 / h;
        int rx = 20 * 2000 / w;
        int ry = 20 * 2000 / h;
        face.rect = new Rect(cx - rx, cy - ry, cx + rx, cy + ry);
        // 100 is the highest score a camera face can carry.
        face.score = 100;
        return face;
    }

    @Test
    public void doubleTapStartsSingleFaceTracking() {
        open();
        long t = SystemClock.uptimeMillis();
        // Two down-up taps at the same point 100 ms apart count as a double tap.
        main.cameraView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        main.cameraView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        main.cameraView.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        main.cameraView.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertTrue(main.isFaceTrackingActive());
        // A double tap starts the all-faces option, the same one the panel offers.
        assertTrue(main.findViewById(R.id.face_option_all).isSelected());
    }

    @Test
    public void deviceButtonShowsTheDevicePanelOrConnect() throws Exception {
        open();
        click(R.id.btn_face_mode);
        assertTrue(main.deviceConnector.isShowing());
        // Opening the device panel also creates the BLE scanner.
        assertNotNull(main.bleScanner);
        main.deviceConnector.hide();
        ShadowLooper.idleMainLooper();

        // without the panel setting the button opens the connect screen
        ConfigStore.getInstance().load(new ByteArrayInputStream("{\"Gw\": {\"isConnectPop\": \"false\"}}".getBytes()));
        try {
            click(R.id.btn_face_mode);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals("com.torrodor.device.Connect", started.getComponent().getClassName());
            // The From extra tells the connect screen which screen opened it.
            assertEquals("Main", started.getStringExtra("From"));
        } finally {
            ConfigStore.getInstance().refresh();
        }
    }

    @Test
    public void settingsOpenForResultAndTheTrackingPositionIsStored() {
        open();
        click(R.id.btn_mode);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Setting.class.getName(), started.intent.getComponent().getClassName());
        // Setting is started for result with request code 100.
        assertEquals(100, started.requestCode);

        // the settings' tracking position row returns 100: the position panel opens
        shadowOf(main).receiveResult(started.intent, 100, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_layout).getVisibility());
        // The shutter stays disabled while the position panel is open.
        assertFalse(main.findViewById(R.id.btn_shutter).isEnabled());
        float before = SettingsStore.getFaceTrackingMidpointStickHY(main);
        click(R.id.move_up);
        click(R.id.done);
        // Moving up lowers the stored vertical midpoint, so smaller values sit higher on the
        // screen.
        assertTrue(SettingsStore.getFaceTrackingMidpointStickHY(main) < before);
        assertTrue(main.findViewById(R.id.btn_shutter).isEnabled());
    }

    /** Opens Setting (request 100) and returns to the screen once the given change is made there. */
    private void throughSetting(Runnable change) {
        click(R.id.btn_mode);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The change runs while Setting counts as open, before the result comes back.
        change.run();
        // A cancelled result carries no code, so whatever the test checks next has to come from
        // the screen reading its stored settings on return.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    private void preview(byte[] frame) {
        // Delivers one frame to the camera's preview callback, then runs the work it posted.
        shadowOf(main.cameraView.camera).invokePreviewCallback(frame);
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(shadows = FaceFrames.DrawnSurface.class)
    public void softwareFaceModeFindsTheFaceInPreviewFramesSteersThenShoots() throws Exception {
        open();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adds an accelerometer for the screen to register with, so sensor events can reach it.
        shadowOf(sensors).addSensor(accelerometer);
        // Setting -> face mode -> Software stores the stick's software flag
        throughSetting(() -> CameraView.setSwStickFaceTracking(main, true));
        assertEquals(View.VISIBLE, main.faceSurfaceView.getVisibility());
        click(R.id.btn_face_track);
        click(R.id.face_option_all);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        FaceFrames.DrawnSurface surface = Shadow.extract(main.faceSurfaceView);
        TextView count = main.findViewById(R.id.face_tip_text);
        try {
            // the phone held upright: a quarter turn, which the front camera's mirrored frame takes
            // the other way round (3)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 9.8f, 0}).build());
            // a face high and to the left in the upright picture is found in its place in the frame
            // and boxed; it is off the stick's target, so the overlay steers
            preview(FaceFrames.nv21(640, 480, 160, 150, 160, 3));
            Rect face = ReflectionHelpers.getField(main.faceSurfaceView, "lastFaceRect");
            // The expected box centre is (490, 160), each within 20 px.
            assertEquals(640 - 150, face.centerX(), 20);
            assertEquals(160, face.centerY(), 20);
            assertTrue(FaceFrames.drawn(surface.bitmap));
            assertEquals(View.GONE, count.getVisibility());
            // a frame without a face gives none
            preview(FaceFrames.nv21(640, 480, 0, 0, 0, 0));
            // An empty frame clears the drawn box.
            assertFalse(FaceFrames.drawn(surface.bitmap));
            // on the target the countdown runs, then the photo is taken
            preview(FaceFrames.nv21(640, 480, 240, 450, 160, 3));
            assertEquals(View.VISIBLE, count.getVisibility());
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
            assertEquals(1, awaitPhotos(1));
        } finally {
            // The direction is static, so it is reset here to keep the upright turn from leaking
            // into later tests.
            ReflectionHelpers.setStaticField(Accelerometer.class, "direction", 0);
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land", shadows = FaceFrames.DrawnSurface.class)
    public void softwareTargetLiesOnTheScreenWhereTheHardwareOneDoes() {
        open();
        throughSetting(() -> CameraView.setSwStickFaceTracking(main, true));
        click(R.id.btn_face_track);
        click(R.id.face_option_all);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // the 640x480 preview fills the 540 high screen (720x540, 120 in from the left); the
        // tracking point lies on the screen at 480, 216 (frame 320, 192), 120 to its right is off it
        assertEquals(120, main.faceSurfaceView.getLeft());
        TextView count = main.findViewById(R.id.face_tip_text);
        preview(FaceFrames.nv21(640, 480, 427, 192, 160, 0));
        // Off target: no countdown.
        assertEquals(View.GONE, count.getVisibility());
        preview(FaceFrames.nv21(640, 480, 320, 192, 160, 0));
        assertEquals(View.VISIBLE, count.getVisibility());
        preview(FaceFrames.nv21(640, 480, 427, 192, 160, 0));
        // Leaving the target hides the countdown again.
        assertEquals(View.GONE, count.getVisibility());
        // The box still follows the face after it leaves the target.
        assertEquals(427, ((Rect) ReflectionHelpers.getField(main.faceSurfaceView, "lastFaceRect")).centerX(), 20);
    }

    @Test
    public void soundChangedInSettingShowsOnReturnAndAPhotoGetsItsBeautyCopy() throws Exception {
        open();
        boolean muted = SettingsStore.isShutterSound(main);
        throughSetting(() -> SettingsStore.setShutterSound(main, !muted));
        // The button shows the flag changed in Setting once the screen is back.
        assertEquals(muted, main.findViewById(R.id.btn_sound).isSelected());

        // the processor is one per process: a worker left by another test's app must be gone first
        Thread left = ReflectionHelpers.getField(ImageProcessor.getInstance(), "worker");
        if (left != null) {
            // a worker that died with its test's app never clears the field itself
            left.join(20000);
            ReflectionHelpers.setField(ImageProcessor.getInstance(), "worker", null);
        }
        // a shot handed to the camera view's picture callback, as the camera does (the shadowed
        // camera's own shot is empty)
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 320x240 JPEG at quality 90 stands in for the camera's image.
        Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Reads the screen's picture callback by reflection and feeds it the JPEG, as the camera
        // would.
        Camera.PictureCallback shot = ReflectionHelpers.getField(main.cameraView, "watermarkPictureCallback");
        shot.onPictureTaken(jpeg.toByteArray(), main.cameraView.camera);
        assertEquals(1, awaitPhotos(1));
        // The beauty copy's name is the original's with .jpg replaced by _beauty.jpg.
        File beauty = new File(photos()[0].getPath().replace(".jpg", "_beauty.jpg"));
        // Polls every 20 ms for up to 1000 rounds, about 20 s, since beauty processing runs after
        // the original has been saved.
        for (int i = 0; i < 1000 && !beauty.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(beauty.exists());
    }
}
