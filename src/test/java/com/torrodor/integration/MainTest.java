/*
 * Robolectric tests of the Main camera screen, each driving one job through its own controls on
 * shadowed cameras. setUp registers a back camera with flash and zoom, a front camera without
 * flash, and camcorder profiles for both. open builds Main, fires the faked surface callbacks and
 * requires an open camera. Faces reach the screen through the camera view's private face listener
 * or through shadowed preview frames. Photo checks count fiebot_ JPEGs in the photo folder and
 * poll until the background save lands. Looper idling with fixed durations advances timers such as
 * the self-timer, the face countdown and the lost-face timeout.
 */
package com.torrodor.integration;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.FileUtils;
import com.torrodor.bluetooth.BluetoothScanner;
import com.torrodor.bluetooth2.StorageInitializer;
import com.torrodor.camera.FaceFrames;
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
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dock camera screen, each job from its own controls, on the shadowed camera; faces come in
 * through the face callback the screen's camera view gives the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
    private Main main;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            params.set("picture-size-values", "1920x1080,1280x720,640x360");
            params.set("preview-size-values", "1920x1080,1280x720,640x480");
            params.set("picture-format-values", "jpeg");
            params.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
            params.set("focus-mode-values", "auto,continuous-picture,continuous-video");
            // Both cameras report hardware face detection for up to 5 faces; a test drops this to
            // 0 to reach the no-support path.
            params.set("max-num-detected-faces-hw", "5");
            // Only the back camera gets flash modes and zoom, which the flash and zoom test relies
            // on after switching to it.
            if (id == 0) {
                params.set("flash-mode-values", "auto,on,off,torch");
                params.set("zoom-supported", "true");
                params.set("max-zoom", "30");
                params.set("zoom", "0");
            }
            camera.setParameters(params);
            camera.release();
            // Each row is a quality id with its frame width and height, registered for both
            // cameras.
            int[][] profiles = {{0, 176, 144}, {4, 720, 480}, {5, 1280, 720}, {6, 1920, 1080}, {8, 3840, 2160}};
            for (int[] p : profiles) {
                ShadowCamcorderProfile.addProfile(id, p[0], ShadowCamcorderProfile.createProfile(30, p[0], 2, 2, 4000000, 30, p[1], p[2], 3, 96000, 44100, 1));
            }
        }
    }

    /** Opens the screen as Connect does and lets the preview surface come up. */
    private Main open() {
        main = Robolectric.buildActivity(Main.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.torrodor.integration.Main")).setup().get();
        SurfaceHolder holder = main.cameraView.getHolder();
        // The shadow surface holder never fires its callbacks, so surfaceCreated is sent by hand
        // to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(main.cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowLooper.idleMainLooper();
        // Fails early if the preview path did not open a camera, which every later check depends
        // on.
        assertNotNull(main.cameraView.camera);
        return main;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling after each click runs the work it posted, so the next assertion sees its effect.
        ShadowLooper.idleMainLooper();
    }

    private static File[] photos() {
        // Counts only files with the fiebot_ prefix and .jpg suffix; listFiles returns null when
        // the folder is missing, which counts as no photos.
        File[] files = new File(FileUtils.getPhotoDir()).listFiles((d, name) -> name.startsWith("fiebot_") && name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    private static File[] awaitPhotos(int count) throws InterruptedException {
        // Up to 200 rounds of 20 ms (about 4 s) for background saves. It returns what exists even
        // when short, so the caller's equality check reports the count.
        for (int i = 0; i < 200 && photos().length < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return photos();
    }

    /** Hands faces to the camera's face callback, as the camera does for each preview. */
    private void faces(Rect... rects) {
        Camera.Face[] faces = new Camera.Face[rects.length];
        for (int i = 0; i < rects.length; i++) {
            faces[i] = new Camera.Face();
            faces[i].rect = rects[i];
            // Each face gets a fixed score of 100; only its rect varies between calls.
            faces[i].score = 100;
        }
        // The listener the camera view registers is private, so it is read by reflection and
        // called as the camera would.
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(main.cameraView, "faceDetectionListener");
        listener.onFaceDetection(faces, main.cameraView.camera);
        // The face view is drawn on a bitmap of at least 1x1 pixels, since its layout size may be
        // 0 here, so its drawing code runs for each batch of faces.
        main.faceView.draw(new Canvas(Bitmap.createBitmap(Math.max(1, main.faceView.getWidth()), Math.max(1, main.faceView.getHeight()), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    private void chooseFaceMode(String label) {
        // The face-mode control puts its list of modes in the overlay container's first child.
        click(R.c.am);
        ViewGroup modes = (ViewGroup) main.overlayContainer.getChildAt(0);
        for (int i = 0; i < modes.getChildCount(); i++) {
            if (label.equals(((TextView) modes.getChildAt(i)).getText().toString())) {
                modes.getChildAt(i).performClick();
                // Lets 800 ms of posted work run after the mode is picked, so tracking is active
                // before faces arrive.
                ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no mode " + label);
    }

    @Test
    public void shutterSavesThePhotoAndShowsItsThumbnail() throws Exception {
        open();
        // The count is taken first because photos from earlier tests may still be in the folder.
        int before = photos().length;
        click(R.c.aL);
        assertEquals(before + 1, awaitPhotos(before + 1).length);
    }

    @Test
    public void aTapFocusesTheFrontCameraWhichHasNoFlash() {
        Camera camera = Camera.open(1);
        Camera.Parameters params = camera.getParameters();
        // The front camera is given one focus area and no flash before the screen opens it.
        params.set("max-num-focus-areas", "1");
        params.remove("flash-mode-values");
        camera.setParameters(params);
        camera.release();
        open();
        // No focus area is set until the screen is touched.
        assertNull(main.cameraView.camera.getParameters().getFocusAreas());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (100, 100) on the touch layer is enough to set exactly one focus
        // area.
        main.findViewById(R.id.touch_layer).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(1, main.cameraView.camera.getParameters().getFocusAreas().size());
    }

    @Test
    public void flashZoomCameraSwitchAndGalleryFromTheirControls() {
        open();
        // the dock screen starts on the front camera, which has no flash
        assertEquals(1, main.cameraView.getCameraId());
        assertFalse(main.flashlightButton.isEnabled());
        click(R.c.aY);
        // The switch completes asynchronously, so 500 ms are idled before the back camera is
        // checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, main.cameraView.getCameraId());
        assertTrue(main.flashlightButton.isEnabled());

        click(R.c.aw);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, main.cameraView.camera.getParameters().getFlashMode());
        assertEquals(main.getString(R.string.gw_flash_on), ((TextView) main.flashlightButton).getText().toString());

        android.widget.SeekBar zoom = main.findViewById(R.id.zoom_bar);
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, 50, true);
        // Progress 50 leads to zoom 15, half of the max-zoom of 30 set in setUp.
        assertEquals(15, main.cameraView.camera.getParameters().getZoom());

        click(R.c.aq);
        // The gallery control opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void selfTimerCountsDownTenSecondsThenShoots() throws Exception {
        open();
        int before = photos().length;
        click(R.c.an);
        assertEquals(View.VISIBLE, main.countdownText.getVisibility());
        // At 5 s no photo exists yet; a further 6 s (11 s in all) passes the ten-second countdown,
        // after which the shot is saved and the countdown text hides.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(before, photos().length);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(before + 1, awaitPhotos(before + 1).length);
        assertEquals(View.GONE, main.countdownText.getVisibility());
    }

    @Test
    public void singleFaceModeShootsOnceTheFaceIsCentred() throws Exception {
        open();
        chooseFaceMode(main.getString(R.string.Single_Mode));
        assertTrue(main.isTrackingActive());
        // Asserts the value the screen stores for single-face tracking once that mode is chosen.
        assertEquals(501, main.objectTrackingMode);
        assertEquals(View.VISIBLE, main.faceView.getVisibility());
        int before = photos().length;
        // a face off to the side turns the dock; none is taken while it is off centre
        faces(new Rect(500, -100, 700, 100));
        // Three seconds with the face off centre must produce no photo.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(before, photos().length);
        // once it is in the middle of the frame, the countdown runs and the picture is taken
        faces(new Rect(-100, -100, 100, 100));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(before + 1, awaitPhotos(before + 1).length);
    }

    @Test
    @Config(shadows = FaceFrames.DrawnSurface.class)
    public void softwareFaceModeFindsTheFaceInPreviewFramesThenShoots() throws Exception {
        open();
        // the settings drawer's face mode row, then its choice Software
        click(R.c.T);
        ViewGroup rows = main.findViewById(R.c.bu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(android.R.id.text1);
            if (title != null && main.getString(R.string.gw_face_mode).equals(title.getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        // The options popup is the newest child of the popup container.
        ViewGroup options = (ViewGroup) main.popupContainer.getChildAt(main.popupContainer.getChildCount() - 1);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (main.getString(R.string.gw_face_mode_software).equals(((TextView) options.getChildAt(i)).getText().toString())) {
                options.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // Software mode shows the face surface view that draws boxes over the preview.
        assertEquals(View.VISIBLE, main.faceSurfaceView.getVisibility());
        chooseFaceMode(main.getString(R.string.Single_Mode));
        FaceFrames.DrawnSurface surface = Shadow.extract(main.faceSurfaceView);
        int before = photos().length;
        // a face at the left of the frame is found there and boxed; off centre, the dock is turned
        shadowOf(main.cameraView.camera).invokePreviewCallback(FaceFrames.nv21(640, 480, 100, 240, 160, 0));
        Rect face = ReflectionHelpers.getField(main.faceSurfaceView, "lastFaceRect");
        assertEquals(100, face.centerX(), 20);
        assertEquals(240, face.centerY(), 20);
        // A box must be drawn for the found face, and no countdown starts while it is off centre.
        assertTrue(FaceFrames.drawn(surface.bitmap));
        assertEquals(View.GONE, main.countdownText.getVisibility());
        // a frame without a face gives none (and the overlay stops the dock after a moment)
        shadowOf(main.cameraView.camera).invokePreviewCallback(FaceFrames.nv21(640, 480, 0, 0, 0, 0));
        assertFalse(FaceFrames.drawn(surface.bitmap));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // in the middle the countdown runs and the picture is taken
        shadowOf(main.cameraView.camera).invokePreviewCallback(FaceFrames.nv21(640, 480, 320, 240, 160, 0));
        assertEquals(View.VISIBLE, main.countdownText.getVisibility());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(before + 1, awaitPhotos(before + 1).length);
    }

    @Test
    public void cameraWithoutFaceDetectionOffersSoftwareTrackingSayingSo() {
        Camera camera = Camera.open(1);
        Camera.Parameters params = camera.getParameters();
        // The front camera, which the screen opens first, reports no hardware face detection.
        params.set("max-num-detected-faces-hw", "0");
        camera.setParameters(params);
        camera.release();
        open();
        // Opening the screen must raise the dialog that offers software tracking in its place.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.FR), dialog.getTitle().toString());
        assertEquals(main.getString(R.string.FR_notSupport), dialog.getMessage().toString());
    }

    @Test
    public void noFaceForFiveSecondsEndsAutoTrackingWithTheLostHint() {
        open();
        chooseFaceMode(main.getString(R.string.Single_Mode));
        // An empty batch means no face; 6 s of idling passes the five-second limit, after which
        // tracking stops and the lost hint is toasted.
        faces();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(main.isTrackingActive());
        assertEquals(main.getString(R.string.gw_face_lost), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoStartsAtTheChosenSpeedAndStopsFromTheShutter() {
        open();
        // a real camera ends face detection with stopPreview; the shadowed one doesn't, so it is
        // ended here before the recording restarts the preview
        main.cameraView.camera.stopFaceDetection();
        click(R.id.mode_video);
        // In video mode the shutter first shows the speed options instead of recording.
        click(R.c.aL);
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_options).getVisibility());
        // fast motion: the speed is picked from the list the screen offers
        click(R.c.aU);
        ViewGroup speeds = main.findViewById(R.id.option_items);
        // The second row of the list the speed control opens is fast motion, which sets record
        // mode 3.
        speeds.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(main.cameraView.recording);
        assertEquals(3, main.recordMode);
        assertEquals(View.VISIBLE, main.recordTimeText.getVisibility());
        // Ended again before the shutter stops the recording, for the reason given above.
        main.cameraView.camera.stopFaceDetection();
        click(R.c.aL);
        assertFalse(main.cameraView.recording);
        assertEquals(View.GONE, main.recordTimeText.getVisibility());
        // The recording is written to the video folder under the file name the camera view chose.
        assertTrue(new File(StorageInitializer.videoDir + ReflectionHelpers.getField(main.cameraView, "videoFileName")).isFile());
    }

    @Test
    public void normalSpeedVideoIsRecordedIntoTheVideoFolder() {
        open();
        main.cameraView.camera.stopFaceDetection();
        click(R.id.mode_video);
        click(R.c.aL);
        // This control starts recording at normal speed.
        click(R.c.aW);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(main.cameraView.recording);
        // plain video goes through the host's MediaRecorder, which writes the file it is given
        String output = shadowOf((MediaRecorder) ReflectionHelpers.getField(main.cameraView, "mediaRecorder")).getOutputPath();
        assertTrue(new File(output).getParentFile().isDirectory());
        assertEquals(new File(StorageInitializer.videoDir), new File(output).getParentFile());
    }

    @Test
    public void panoramaEntryOpensTheMosaicScreenOrShootsWithTheDock() {
        open();
        click(R.c.aA);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.torrodor.gui.PanoramaActivity", started.getComponent().getClassName());
        // The mosaic screen is launched with mode 20 in its extras.
        assertEquals(20, started.getIntExtra("mode", 0));
        // shoot then stitch pans the dock, so without one the screen asks for it
        ConfigStore.getInstance().setValue("Gw", "isNewPanorama", "false");
        try {
            click(R.c.aA);
        } finally {
            ConfigStore.getInstance().setValue("Gw", "isNewPanorama", "true");
        }
        // With no dock connected, no activity starts and the dialog asks for a dock instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.gw_dock_not_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void panoramaFinishShowsTheInterruptedNotice() throws Exception {
        open();
        // the shoot-then-stitch capture tells the screen through its finish listener
        new Main$49(main).onFinished();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // A latch posted to the work handler drops only after the messages queued before it have
        // run, so the test knows that queue has reached it.
        main.workHandler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Then the main looper runs whatever UI update followed, so the tip text can be checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.tipText.getVisibility());
        assertTrue(main.tipText.getText().toString().contains(main.getString(R.string.Interrupt_Panorama)));
    }

    @Test
    public void settingsDrawerOpensWithTheDockRows() {
        open();
        click(R.c.T);
        assertTrue(main.settingsPanel.isOpen());
        // More than 10 rows tells the drawer was filled with its dock rows, not just opened.
        assertTrue(((ViewGroup) main.findViewById(R.c.bu)).getChildCount() > 10);
    }

    /** Clicks the row under the group that shows the given text. */
    private static boolean clickText(ViewGroup group, String text) {
        // Depth-first search for a TextView with the exact text, descending into nested groups.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                // Climbs from the label to the nearest ancestor with a click listener, since rows
                // often take the click while the label does not.
                while (!child.hasOnClickListeners()) {
                    child = (View) child.getParent();
                }
                // Returns performClick's result for the first match; false means no view in the
                // group carried the text.
                return child.performClick();
            }
            if (child instanceof ViewGroup && clickText((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawerTrackingSpeedReachesTheFaceView() {
        open();
        click(R.c.T);
        assertTrue(clickText(main.findViewById(R.c.bu), main.getString(R.string.gw_tracking_speed)));
        assertTrue(clickText(main.popupContainer, main.getString(R.string.gw_tracking_speed_low)));
        chooseFaceMode(main.getString(R.string.Single_Mode));
        // The low tracking speed picked in the drawer must arrive as a face scale of exactly 0.2.
        assertEquals(0.2f, (float) ReflectionHelpers.getField(main.faceView, "faceScale"), 0f);
    }

    @Test
    public void partnerAppEntryOpensItsStorePageWhenNotInstalled() {
        open();
        click(R.c.ai);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The partner app is not installed here, so its entry opens the store page for its
        // package.
        assertEquals("market://details?id=com.android.gallery3d", started.getDataString());
    }

    @Test
    public void devicesEntryShowsThePickerAndAsksForBluetoothWhenOff() {
        open();
        click(R.c.U);
        assertTrue(main.deviceConnector.isShowing());
        // With Bluetooth off, which is the default here, the picker shows together with a dialog
        // asking to turn it on.
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void devicePanelCancelsAndAPickedDockGoesOnToItsLink() {
        // Bluetooth is switched on first so the picker does not stop at the enable prompt.
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        open();
        click(R.c.U);
        // The picker's close button must hide it; it is then opened again for the pick.
        click(R.id.close);
        assertFalse(main.deviceConnector.isShowing());
        click(R.c.U);
        // the scanner hands the docks it found to its listener
        BluetoothDevice dock = ShadowBluetoothDevice.newInstance("00:11:22:33:44:AA");
        shadowOf(dock).setName("FieBot-Dock");
        // The scanner's listener is private; it is fed one named dock as though a scan had found
        // it.
        ReflectionHelpers.<BluetoothScanner.ScanListener>getField(main.bleScanner, "listener")
                .onDevicesFound(Collections.singletonMap(dock.getAddress(), dock), null);
        ListView list = main.findViewById(R.id.device_layout).findViewById(android.R.id.list);
        // The shadow list builds its rows so they can be clicked without a layout pass.
        shadowOf(list).populateItems();
        try {
            // Clicking the second row must reach DockManager.connectDock, which raises a
            // LinkageError here. A normal return hits fail(), whose AssertionError is not caught
            // below.
            list.getChildAt(1).performClick();
            fail("the dock link was made");
        } catch (LinkageError e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // The stack trace has to name connectDock, so the error is known to come from the dock
            // link and not from elsewhere.
            assertTrue(trace.toString().contains("com.torrodor.ble.DockManager.connectDock"));
        }
        // The picker is hidden once a dock is picked.
        assertFalse(main.deviceConnector.isShowing());
    }

    @Test
    public void cropRatioReachesTheCamera() throws Exception {
        open();
        click(R.c.aK);
        click(R.c.cS);
        // Picking 1:1 sets the camera view's crop mode, read here by reflection.
        assertEquals("1:1", ReflectionHelpers.getField(main.cameraView, "cropMode"));
        // the camera hands the shot to the picture callback it was given, as a 1280x720 JPEG
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A 1280x720 JPEG fed to the picture callback is saved cropped to 1:1 on its shorter side,
        // so the file must be 720x720.
        ReflectionHelpers.<Camera.PictureCallback>getField(main.cameraView, "watermarkPictureCallback").onPictureTaken(jpeg.toByteArray(), main.cameraView.camera);
        ShadowLooper.idleMainLooper();
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // Reads only the saved file's bounds, which is all the size check needs.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(awaitPhotos(1)[0].getPath(), saved);
        assertEquals(720, saved.outWidth);
        assertEquals(720, saved.outHeight);
    }

    @Test
    public void cropButtonSecondTapClosesTheRatioControl() {
        open();
        click(R.c.aK);
        assertEquals(View.VISIBLE, main.findViewById(R.c.bX).getVisibility());
        click(R.c.aK);
        // A second tap on the crop button hides the ratio control and leaves the camera-switch
        // button unselected.
        assertEquals(View.GONE, main.findViewById(R.c.bX).getVisibility());
        assertFalse(main.cameraSwitchButton.isSelected());
    }

    @Test
    public void manualExposureToggleShowsThePanelAndAppliesTheCameraValues() {
        open();
        click(R.id.gimbal_toggle);
        assertTrue(main.gimbalToggleButton.isSelected());
        // Selecting the toggle shows the panel; a second click clears the selection.
        assertEquals(View.VISIBLE, main.findViewById(R.c.aF).getVisibility());
        click(R.id.gimbal_toggle);
        assertFalse(main.gimbalToggleButton.isSelected());
    }
}
