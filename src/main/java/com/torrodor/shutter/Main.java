/*
 * Runs a camera screen that ties a CameraView to on-screen buttons, hardware keys, swipe gestures
 * and the device's physical orientation. setupContent finds the views, wires their listeners and
 * registers capture callbacks. Those callbacks save photos and videos on background threads and
 * post new thumbnails back through runOnUiThread. Two integer fields drive the UI: captureMode (1
 * photo, 2 video) picks what the shutter does, and flashMode (1 auto, 2 on, 3 off) picks the flash
 * icon and camera setting. Video recording starts 500 ms after the request, timerHandler then
 * ticks a clock each second, and stopRecording ignores requests in the first 2 s. An orientation
 * listener snaps the device angle to quarter turns, and updateRotation counter-rotates the
 * controls so they stay upright.
 */
package com.torrodor.shutter;

import android.Manifest;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrodor.bluetooth.CameraIntentFactory;
import com.torrodor.bluetooth.KeyHandler;
import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.bluetooth2.HintPlayer;
import com.torrodor.bluetooth2.StorageInitializer;
import com.torrodor.camera.CameraHelper2;
import com.torrodor.camera.CameraView;
import com.torrodor.device.DeviceInfo;
import com.torrodor.gesture.GestureHandler;
import com.torrodor.gesture.TouchGestureListener;
import com.torrodor.lib.AddressPrefs;
import com.torrodor.lib.CustomActivity;
import com.torrodor.lib.SettingsStore;
import com.torrodor.rotate.ui.RotateLayout;
import com.torrodor.ui.R;
import com.torrodor.widget.ViewHelper;
import com.galnovio.util.permission.PermissionHelper;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.gui.LifecycleListener;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.image.ShutterSound;
import com.galnovio.wonderfie.photo.ImageSaver;
import com.galnovio.wonderfie.processing.ImageProcessor;
import com.galnovio.wonderfie.view.VerticalSeekBar;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Also receives the LifecycleListener callbacks; of these only onPrepareExit does work, resetting
 * the stored exposure value.
 */
public class Main extends CustomActivity implements LifecycleListener {

    /**
     * Screen metrics read once in setupContent; only the height is used, to size the side panels.
     */
    private DisplayMetrics displayMetrics;

    CameraView cameraView;

    LinearLayout leftPanel;
    ImageView soundButton;
    ImageView switchCameraButton;
    ImageView flashButton;

    ImageView shutterButton;
    ImageView thumbnailView;

    VerticalSeekBar zoomSeekBar;
    private TextView rotatedView;
    private HintPlayer orientationHelper;
    private GestureHandler gestureHandler;
    RotateLayout zoomLayout;
    private ImageView recIndicator;
    TextView timerText;

    private int sidePadding = 0;
    int thumbnailSize = 0;

    /**
     * 1 = auto, 2 = on, 3 = off, matching the icons in updateFlashIcon. Loaded from AddressPrefs
     * at setup and pushed to the camera on each flash tap.
     */
    int flashMode = 1;
    private int unusedCounter = 0;
    /**
     * Carries retry polls, auto-hide posts and toasts. onStop clears its queue and onDestroy sets
     * it to null, so code posting from other threads checks it first.
     */
    Handler mainHandler = new Handler();
    /**
     * Device orientation snapped to 0, 90, 180 or 270 by the orientation listener; changes only
     * when the device moves more than 60 degrees from it.
     */
    private int displayRotation = 0;
    private OrientationEventListener orientationListener = null;
    /**
     * Counter-rotation applied to individual control views, so they stay upright when the device
     * turns.
     */
    private int uiRotation = 0;

    /**
     * Display rotation plus device rotation, modulo 360; RotateLayout takes this angle directly,
     * while single views take its complement in uiRotation.
     */
    int rotationBase = 0;
    /**
     * 1 = photo, 2 = video. Flipped by the mode buttons, swipes and the mode key, always followed
     * by updateModeUi to refresh the icons.
     */
    int captureMode = 1;
    private LinearLayout rightPanel;

    ImageView photoModeButton;
    ImageView videoModeButton;


    /**
     * Views absent from the inflated layout are skipped, so this can be called for any id.
     */
    private void rotateViewById(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setRotation(uiRotation);
        }
    }

    /**
     * Combines the window's display rotation with the snapped device rotation, then rotates each
     * control by the opposite angle. Example: display at ROTATION_0 and device at 90 gives
     * rotationBase 90 and uiRotation (360 - 90) % 360 = 270. Display at ROTATION_90 and device at
     * 270 gives (90 + 270) % 360 = 0, so nothing rotates.
     */
    private void updateRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            case Surface.ROTATION_0:
            default:
                rotation = 0;
                break;
        }
        // The modulo keeps the sum in 0..359, e.g. 180 + 270 = 450 becomes 90.
        rotation = (rotation + displayRotation) % 360;
        rotationBase = rotation;
        // The outer modulo maps a base of 0 to 0 rather than 360.
        rotation = (360 - rotation) % 360;
        uiRotation = rotation;
        StringBuilder sb = new StringBuilder("ui_rotation:");
        sb.append(rotation);


        if (rotatedView != null) {
            rotatedView.setRotation(rotation);
        }
        rotateViewById(R.c.bj);
        rotateViewById(R.c.ba);
        rotateViewById(R.c.aY);
        rotateViewById(R.c.aw);

        rotateViewById(R.c.aJ);
        rotateViewById(R.c.an);
        rotateViewById(R.c.bb);

        rotateViewById(R.c.aL);

        // zoomLayout is assigned late in setupContent, so this guard covers any call that runs
        // before then.
        if(zoomLayout != null) {
            zoomLayout.setAngle(rotationBase);
        }
    }


    /**
     * Views whose layout params are not LinearLayout params are always set to GONE.
     */
    static void hideView(View view) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp != null && lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLp = (LinearLayout.LayoutParams) lp;
                // weighted views keep their space so the rest of the row does not shift
                if(linearLp.weight > 0) {
                    view.setVisibility(View.INVISIBLE);
                }else {
                    view.setVisibility(View.GONE);
                }
            }else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private Toast toast;

    /**
     * Cancels the previous toast first, so repeated zoom-key presses replace the message instead
     * of queueing a chain of toasts.
     */
    final void showZoomNotSupported() {
        if(toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, com.torrodor.ui.R.string.gw_zoom_not_support, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Re-syncs the zoom bar after the camera opens or switches. When zoom is supported, it shows
     * the bar and starts the auto-hide watcher. When zoom is not supported, it hides the bar
     * straight away.
     */
    final void scheduleZoomUpdate() {
        if(cameraView.zoomSupported) {
            mainHandler.postDelayed(new Runnable() {
                private int retry = 50;

                @Override
                public void run() {
                    // Waits up to 50 x 100 ms = 5 s for the camera to report a max zoom after it
                    // opens, reposting itself rather than sleeping on the main thread.
                    if (cameraView.getMaxZoom() == 0 && retry-- > 0) {
                        mainHandler.postDelayed(this, 100);
                        return;
                    }
                    // If all retries run out, the max is still 0 here and the bar gets a range of
                    // zero.
                    zoomSeekBar.setMax(cameraView.getMaxZoom());
                    zoomSeekBar.setProgress(cameraView.getZoom());
                    if (cameraView.zoomSupported) {
                        zoomSeekBar.setVisibility(View.VISIBLE);
                        lastTouchTime = System.currentTimeMillis();
                        // One watcher thread at most: it sleeps in 1 s steps until 3 s have passed
                        // since lastTouchTime, then posts the hide. Example: touched at t = 0 and
                        // again at 2.5 s, the loop sees 3.5 s elapsed at its 6 s check and hides
                        // the bar then. Every new touch just moves lastTouchTime forward.
                        if (autoHideThread == null) {
                            autoHideThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (System.currentTimeMillis() - lastTouchTime < 3000) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Cleared before the hide is posted, so a later zoom change
                                    // starts a fresh watcher.
                                    autoHideThread = null;
                                    if(!isFinishing()) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                zoomSeekBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            });
                            autoHideThread.start();
                        }
                    }
                }
            }, 100);
        }else {
            zoomSeekBar.setVisibility(View.GONE);
        }

    }

    ImageLoader imageLoader;

    /**
     * Any value other than 1, 2 or 3 leaves the current icon in place.
     */
    final void updateFlashIcon() {
        if(flashMode == 1) {
            flashButton.setImageResource(R.drawable.allproj_magicwand_flash_auto);
        }else if(flashMode == 2) {
            flashButton.setImageResource(R.drawable.allproj_magicwand_flash_on);
        }else if(flashMode == 3) {
            flashButton.setImageResource(R.drawable.allproj_magicwand_flash_off);
        }
    }


    /**
     * Picks the newest capture for the gallery button. It looks in the photo and video folders,
     * keeps only names containing the shared capture prefix, and takes the last entry each listing
     * returns. It then decodes that file at thumbnailSize square bounds. imageLoader and
     * thumbnailSize must be set before the first call.
     */
    private void refreshThumbnail() {
        Bitmap btmp = null;
        if(thumbnailView != null) {
            File vDir = new File(FileUtils.getVideoDir());
            File pDir = new File(FileUtils.getPhotoDir());
            FilenameFilter filter = new FilenameFilter() {
                private String prefix = "fiebot_";

                @Override
                public boolean accept(File dir, String name) {
                    return name.contains(this.prefix);
                }
            };
            File lastFile = null;
            File lastVideo = null;
            if (pDir.exists()) {
                File[] list = pDir.listFiles(filter);
                if (list.length > 0) {
                    lastFile = list[list.length - 1];
                }
            }

            if (vDir.exists()) {
                File[] vList = vDir.listFiles(filter);
                if (vList.length > 0) {
                    lastVideo = vList[vList.length - 1];
                }
            }

            // show whichever of the newest photo and the newest video was modified last
            if(lastFile != null && lastVideo != null) {
                if(lastFile.lastModified() < lastVideo.lastModified()) {
                    lastFile = lastVideo;
                }
            }else if(lastFile == null) {
                if(lastVideo != null) {
                    lastFile = lastVideo;
                }
            }


            // isFile keeps a matching directory from being handed to the bitmap loader.
            if(lastFile != null && lastFile.isFile()) {
                btmp = imageLoader.loadBitmap(lastFile, new com.c.a.b.a.e(thumbnailSize, thumbnailSize));
            }
            // Falls back to the gallery icon when no capture exists or the decode returns nothing.
            if (btmp == null) {
                thumbnailView.setImageResource(R.drawable.allproj_media_gallery);
            } else {
                thumbnailView.setImageBitmap(btmp);
            }
        }
    }

    /**
     * Plays the ViewHelper flash effect on the image view with id R.c.E, just before each capture.
     */
    final void hideThumbnailPreview() {
        ViewHelper.playFlash((ImageView) findViewById(R.c.E));
    }

    /**
     * Gets hardware key actions from KeyHandler.dispatch in dispatchKeyEvent, only on key-down.
     * Its record and shutter paths mirror the on-screen shutter button.
     */
    private KeyHandler.KeyListener volumeKeyListener = new KeyHandler.KeyListener() {
        @Override
        public void onModeKey() {
            // This toggles between photo and video mode when not recording.
            if (!cameraView.recording) {
                if (captureMode == 1) {
                    captureMode = 2;
                } else {
                    captureMode = 1;
                }
                updateModeUi();
            }
            // Checked after the toggle, so it only fires if recording was already on; in that case
            // the mode key acts as a stop key.
            if (cameraView.recording) {
                stopRecording();
            }
        }

        @Override
        public void onRecordKey() {
            // Same sequence as the shutter button in video mode: sound, stop icon, and hiding the
            // controls that must not be used mid-recording. Then the recorder itself starts 500 ms
            // later.
            if (cameraView.recording) {
                stopRecording();
            } else {
                ShutterSound.play();
                shutterButton.setImageResource(R.drawable.allproj_magicwand_record_stop);
                hideView(photoModeButton);
                hideView(videoModeButton);
                hideView(thumbnailView);
                hideView(leftPanel);
                hideView(soundButton);
                hideView(switchCameraButton);
                timerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zoomLayout.setVisibility(View.VISIBLE);
                        zoomLayout.setAngle(rotationBase);
                        timerText.setText("00:00:00");
                        cameraView.startRecorder();
                        // startTime is taken only when the recorder actually starts, so the 2 s
                        // minimum in stopRecording counts from here, not from the key press.
                        startTime = System.currentTimeMillis();
                        // Removing first ensures only one clock chain runs, even if a previous
                        // chain is still queued.
                        timerHandler.removeCallbacks(clockTask);
                        timerHandler.postDelayed(clockTask, 1000);
                    }
                }, 500);
            }
        }

        @Override
        public void onZoomOutKey() {
            if(cameraView.zoomSupported) {
                cameraView.zoomOut(true);
                // The camera's maximum can change after a switch, so the bar's range is refreshed
                // before its position.
                if (cameraView.getMaxZoom() != zoomSeekBar.getMax()) {
                    zoomSeekBar.setMax(cameraView.getMaxZoom());
                }
                zoomSeekBar.setProgress(cameraView.getZoom());
            }else {
                // Toasts are shown on the main thread; if the key arrives on another thread, the
                // call is posted through mainHandler unless the activity is finishing or has been
                // destroyed.
                if (ScreenUtils.isUiThread()) {
                    showZoomNotSupported();
                }else {
                    if (!isFinishing() && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showZoomNotSupported();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onZoomInKey() {
            if(cameraView.zoomSupported) {
                cameraView.zoomIn(true);
                if (cameraView.getMaxZoom() != zoomSeekBar.getMax()) {
                    zoomSeekBar.setMax(cameraView.getMaxZoom());
                }
                zoomSeekBar.setProgress(cameraView.getZoom());
            } else {
                if (ScreenUtils.isUiThread()) {
                    showZoomNotSupported();
                }else {
                    if (!isFinishing() && mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showZoomNotSupported();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onSwitchCameraKey() {
            // Camera switching is refused during recording; after a switch the zoom bar is
            // re-synced because the new camera may have a different range.
            if(!cameraView.recording) {
                cameraView.switchCamera();
                scheduleZoomUpdate();
            }
        }

        @Override
        public void onShutterKey() {
            if (cameraView.recording) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideThumbnailPreview();
                        cameraView.requestOneShotPreview();
                    }
                });
            }else {
                hideThumbnailPreview();
                cameraView.takePicture();
            }
        }
    };

    /**
     * Time of the last zoom interaction. Written on the main thread and polled by the auto-hide
     * thread to decide when 3 s of inactivity have passed.
     */
    long lastTouchTime;

    Thread autoHideThread;

    /**
     * Set when the recorder starts inside the delayed runnable; clockTask and stopRecording both
     * measure from it.
     */
    Long startTime;
    /**
     * Last elapsed time computed by clockTask, so when a video is saved it holds the duration up
     * to the last whole-second tick.
     */
    long elapsedTime;
    Handler timerHandler = new Handler();

    /**
     * Stored through SettingsStore.setShutterSound and read back at setup; the sound button shows
     * selected when this is false.
     */
    boolean soundMuted = false;
    /**
     * Updates the on-screen recording clock and blinks the record indicator, then reposts itself
     * every second. It stops when stopRecording or onDestroy removes it from timerHandler.
     */
    Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            Long l = System.currentTimeMillis() - startTime;
            elapsedTime = l;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            // shift by the zone offset so the elapsed time prints as a duration
            l = l.longValue() - TimeZone.getDefault().getRawOffset();
            // Example: 65,000 ms elapsed formats as 00:01:05. Readings of 24 hours or more wrap
            // back to 00.
            String res = sdf.format(new Date(l));
            timerText.setText(res);
            // Toggling on each tick makes the indicator show for one second and hide for the next.
            if (recIndicator.getVisibility() == View.VISIBLE) {
                recIndicator.setVisibility(View.INVISIBLE);
            }else {
                recIndicator.setVisibility(View.VISIBLE);
            }
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Stop requests in the first 2 s after startTime are ignored, so recording continues and the
     * controls stay hidden. Example: started at t = 0, a stop at 1.5 s returns here, while a stop
     * at 2.5 s stops the recorder. A real stop cancels the clock, restores every control hidden by
     * the record paths, and resets the shutter icon.
     */
    final void stopRecording() {
        Long l = System.currentTimeMillis() - startTime;
        if (l > 2000l) {
            cameraView.stopRecorder();
        }else {
            return;
        }
        timerHandler.removeCallbacks(clockTask);

        zoomLayout.setVisibility(View.GONE);
        photoModeButton.setVisibility(View.VISIBLE);
        videoModeButton.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        leftPanel.setVisibility(View.VISIBLE);
        // The sound button may be absent from the layout, unlike the other restored views.
        if (soundButton != null) {
            soundButton.setVisibility(View.VISIBLE);
        }
        switchCameraButton.setVisibility(View.VISIBLE);

        updateModeUi();
    }

    /**
     * Any captureMode other than 1 is treated as video. Only the photo branch re-shows the
     * thumbnail; the video branch leaves its visibility as it is.
     */
    final void updateModeUi() {
        if (captureMode == 1) {
            shutterButton.setImageResource(R.drawable.allproj_magicwand_take);
            thumbnailView.setVisibility(View.VISIBLE);
            photoModeButton.setSelected(true);
            videoModeButton.setSelected(false);
        }else {
            shutterButton.setImageResource(R.drawable.allproj_magicwand_record);
            photoModeButton.setSelected(false);
            videoModeButton.setSelected(true);
        }
    }

    @Override
    protected final void setupContent() {
        // Without camera permission, camera and microphone are requested together and the outcome
        // is handled in onRequestPermissionsResult. With it, only the microphone permission is
        // asked for.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                }
            });
        }else {
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO);
        }
        setContentView(R.d.x);

        StorageInitializer.getInstance();
        imageLoader = new ImageLoader();
        ActivityTracker.getInstance();
        ActivityTracker.addActivity(this);

        // Creates the storage folders before any capture or thumbnail scan touches them.
        StorageInitializer.createDirectories(Environment.getExternalStorageDirectory() + "/Fiedora", FileUtils.getMediaDir(), FileUtils.getWorkDir(), FileUtils.getPhotoDir(), FileUtils.getRootDir() + "ImageIcon", FileUtils.getRootDir() + "Capture", FileUtils.getPhotoDir());
        // Initialises the speech SDK with the app id held in a string resource.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.iflytek_cloud_app_id));


        displayMetrics = CameraHelper2.getDisplayMetrics2(this);


        // Registers two resources under keys 1 and 2 and is handed to the camera view as its
        // shutter sound player.
        orientationHelper = new HintPlayer(this);
        orientationHelper.addHint(1, R.e.b);
        orientationHelper.addHint(2, R.e.a);


        // half the width left over between a 16:9 and a 4:3 frame of the screen height
        sidePadding = (displayMetrics.heightPixels * 16/9 - (int)(displayMetrics.heightPixels * 1.33f))/2;
        // Example: heightPixels 1080 gives 1080 * 16 / 9 = 1920 and (int)(1080 * 1.33) = 1436, so
        // (1920 - 1436) / 2 = 242. The thumbnail bounds and both side panels share this width.
        thumbnailSize = sidePadding;
        cameraView = (CameraView) findViewById(R.c.l);
        cameraView.setShutterSoundPlayer(orientationHelper);
        cameraView.setCaptureListener(new CameraView.CaptureListener() {

            @Override
            public void onCameraOpened() {
                if(cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    flashButton.setEnabled(false);
                    flashButton.setAlpha(0.2f);
                    hideView(flashButton);
                }else {
                    flashButton.setEnabled(true);
                    flashButton.setAlpha(1f);
                    flashButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVideoSaved(String outPath, String imagePath) {
                File ori = new File(outPath);
                if (ori.isFile()) {
                    String ext = "";
                    if (outPath.lastIndexOf(".") >= 0) {
                        ext = outPath.substring(outPath.lastIndexOf(".") + 1);
                    } else {
                        ext = "mp4";
                    }

                    String vidUri;
                    vidUri = FileUtils.getVideoDir() + "fiebot_" + System.currentTimeMillis() + "." + ext;
                    ori.renameTo(new File(vidUri));

                    // Decoded on the calling thread and only set on the view through
                    // runOnUiThread, because views must be touched on the UI thread.
                    final Bitmap bMap = imageLoader.loadBitmap(imagePath, new com.c.a.b.a.e(thumbnailSize, thumbnailSize));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            thumbnailView.setImageBitmap(bMap);
                        }
                    });

                    // Records the video with the last clock reading as its duration.
                    ImageSaver.saveVideo(vidUri, elapsedTime);
                }
            }

            @Override
            public void onPhotoTaken(final byte[] data) {
                Thread saver = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String photoPath = FileUtils.getPhotoDir() + "fiebot_" + System.currentTimeMillis() + ".jpg";
                        cameraView.savePicture(data, photoPath);
                        try {
                            final Bitmap bMap = imageLoader.loadBitmap(photoPath, new com.c.a.b.a.e(thumbnailSize, thumbnailSize));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // onDestroy sets thumbnailView to null, and this save thread
                                    // can outlive it, so the late UI update is dropped.
                                    if (thumbnailView == null) {
                                        return;
                                    }
                                    thumbnailView.setImageBitmap(bMap);
                                    thumbnailView.setVisibility(View.VISIBLE);
                                }
                            });

                            ImageProcessor.getInstance().enqueue(photoPath, ScreenUtils.getScreenWidth(Main.this), ScreenUtils.getScreenHeight(Main.this));

                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                saver.start();

            }

            @Override
            public void onPreviewJpeg(final byte[] data) {
                Thread saver = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String photoPath = FileUtils.getPhotoDir() + "fiebot_" + System.currentTimeMillis() + ".jpg";
                        cameraView.savePicture(data, photoPath);
                        try {
                            final Bitmap bMap = imageLoader.loadBitmap(photoPath, new com.c.a.b.a.e(thumbnailSize, thumbnailSize));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (thumbnailView == null) {
                                        return;
                                    }
                                    thumbnailView.setImageBitmap(bMap);
                                    thumbnailView.setVisibility(View.VISIBLE);
                                }
                            });

                            ImageProcessor.getInstance().enqueue(photoPath, ScreenUtils.getScreenWidth(Main.this), ScreenUtils.getScreenHeight(Main.this));

                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                saver.start();
            }
        });

        leftPanel = (LinearLayout) findViewById(R.c.bl);
        // The left panel is sized to sidePadding, filling the space beside the 4:3 frame.
        leftPanel.getLayoutParams().width = sidePadding;

        soundButton = (ImageView) findViewById(R.c.bj);
        switchCameraButton = (ImageView) findViewById(R.c.aY);
        flashButton = (ImageView) findViewById(R.c.aw);
        // The button shows selected when the stored flag is false.
        soundMuted = SettingsStore.isShutterSound(this);
        if (soundButton != null) {
            soundButton.setSelected(!soundMuted);
        }
        // Loaded before updateFlashIcon so the first icon matches the saved mode.
        flashMode = AddressPrefs.getFlashMode(this);
        updateFlashIcon();

        // Shared by the switch and flash buttons and dispatched by view id. This switch path has
        // no recording check; the record paths hide the switch button while recording.
        View.OnClickListener topBarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vid = v.getId();
                if (vid == R.c.aY) {
                    cameraView.switchCamera();
                    scheduleZoomUpdate();
                }else if(vid == R.c.aw) {
                    // cycle auto -> on -> off -> auto
                    if(flashMode == 1) {
                        flashMode = 2;
                    }else if(flashMode == 2) {
                        flashMode = 3;
                    }else if(flashMode == 3) {
                        flashMode = 1;
                    }
                    updateFlashIcon();
                    cameraView.setFlashMode(flashMode);
                }
            }
        };

        if (soundButton != null) {
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder sb = new StringBuilder("taraIvVolume:");
                    sb.append(v.getId());
                    soundMuted = !soundMuted;
                    soundButton.setSelected(!soundMuted);
                    // The flag is stored at once, so it survives restarts; setup reads it back
                    // through isShutterSound.
                    SettingsStore.setShutterSound(Main.this, soundMuted);
                }
            });
        }
        switchCameraButton.setOnClickListener(topBarListener);
        flashButton.setOnClickListener(topBarListener);

        rightPanel = (LinearLayout) findViewById(R.c.ch);
        // The right panel takes the same width as the left one, through thumbnailSize.
        rightPanel.getLayoutParams().width = thumbnailSize;

        photoModeButton = (ImageView) findViewById(R.c.aJ);
        videoModeButton = (ImageView) findViewById(R.c.bb);
        shutterButton = (ImageView) findViewById(R.c.an);
        thumbnailView = (ImageView) findViewById(R.c.aL);
        // Initial icons match captureMode's starting value of 1 (photo).
        photoModeButton.setSelected(true);
        videoModeButton.setSelected(false);
        shutterButton.setImageResource(R.drawable.allproj_magicwand_take);
        refreshThumbnail();

        // Handles the shutter, thumbnail and mode buttons. The thumbnail opens the gallery. A mode
        // button only acts when it is not already the current mode, so tapping the selected mode
        // does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();

                if(id == R.c.an) {
                    // Whatever the mode, a shutter tap during recording means stop, which
                    // stopRecording may still ignore in its first 2 s.
                    if(cameraView.recording) {
                        stopRecording();
                    }else {
                        if (captureMode == 1) {
                            hideThumbnailPreview();
                            cameraView.takePicture();
                        }else {
                            ShutterSound.play();
                            shutterButton.setImageResource(R.drawable.allproj_magicwand_record_stop);
                            hideView(photoModeButton);
                            hideView(videoModeButton);
                            hideView(thumbnailView);
                            hideView(leftPanel);
                            hideView(soundButton);
                            hideView(switchCameraButton);
                            // The recorder starts 500 ms after the tap, once the sound has played
                            // and the controls are hidden. startTime and the clock are set only
                            // then.
                            timerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    zoomLayout.setVisibility(View.VISIBLE);
                                    zoomLayout.setAngle(rotationBase);
                                    timerText.setText("00:00:00");
                                    cameraView.startRecorder();
                                    startTime = System.currentTimeMillis();
                                    timerHandler.removeCallbacks(clockTask);
                                    timerHandler.postDelayed(clockTask, 1000);
                                }
                            }, 500);

                        }

                    }
                }else if(id == R.c.aL) {
                    startActivity(CameraIntentFactory.createGalleryIntent(Main.this));
                }else if(id == R.c.aJ) {
                    if(captureMode != 1) {
                        if (captureMode == 1) {
                            captureMode = 2;
                        }else {
                            captureMode = 1;
                        }
                        updateModeUi();
                    }
                }else if(id == R.c.bb) {
                    if(captureMode != 2) {
                        if (captureMode == 1) {
                            captureMode = 2;
                        }else {
                            captureMode = 1;
                        }
                        updateModeUi();
                    }
                }
            }
        };
        shutterButton.setOnClickListener(listener);
        thumbnailView.setOnClickListener(listener);
        photoModeButton.setOnClickListener(listener);
        videoModeButton.setOnClickListener(listener);

        // The camera may still report a maximum of 0 here; the scheduleZoomUpdate call below
        // corrects the range once the camera is ready.
        zoomSeekBar = (VerticalSeekBar) findViewById(R.c.cu);
        zoomSeekBar.setMax(cameraView.getMaxZoom());
        cameraView.setZoom(0);
        // Every progress change, from a drag or from setProgress in the key handlers, shows the
        // bar and pushes back the auto-hide deadline.
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(cameraView.zoomSupported) {
                    zoomSeekBar.setVisibility(View.VISIBLE);
                    lastTouchTime = System.currentTimeMillis();
                    if (autoHideThread == null) {
                        autoHideThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (System.currentTimeMillis() - lastTouchTime < 3000) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                autoHideThread = null;
                                if(!isFinishing()) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            zoomSeekBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                        autoHideThread.start();
                    }
                    // Only a value that differs from the camera's current zoom is applied. This
                    // makes the echo of setProgress from the key handlers a no-op. Both the view's
                    // zoom and the raw camera parameters are updated.
                    if (progress != cameraView.getZoom()) {
                        cameraView.setZoom(progress);
                        Camera.Parameters params = cameraView.camera.getParameters();
                        params.setZoom(progress);
                        cameraView.camera.setParameters(params);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Must come after zoomSeekBar is assigned, since both branches of scheduleZoomUpdate use
        // it.
        scheduleZoomUpdate();

        zoomLayout = (RotateLayout) findViewById(R.c.dp);
        recIndicator = (ImageView) findViewById(R.c.bd);
        timerText = (TextView) findViewById(R.c.dl);


        gestureHandler = new GestureHandler();
        // A swipe up selects photo and a swipe down selects video. Both are ignored during
        // recording and when already in the target mode.
        gestureHandler.setCallback(new GestureHandler.GestureCallback() {
            @Override
            public void onSwipeUp() {
                if(!cameraView.recording) {
                    if(captureMode != 1) {
                        if (captureMode == 1) {
                            captureMode = 2;
                        }else {
                            captureMode = 1;
                        }
                        updateModeUi();
                    }
                }
            }

            @Override
            public void onSwipeDown() {
                if(!cameraView.recording) {
                    if(captureMode != 2) {
                        if (captureMode == 1) {
                            captureMode = 2;
                        }else {
                            captureMode = 1;
                        }
                        updateModeUi();
                    }
                }
            }

            @Override
            public boolean onDownEvent(MotionEvent event) {
                return false;
            }

            @Override
            public void onLongPress2() {


            }
        });

        final GestureDetector gestureDetector = new GestureDetector(gestureHandler);
        // The detector is fed from the camera view's touches through TouchGestureListener.
        TouchGestureListener gestureListener = new TouchGestureListener(gestureDetector);
        cameraView.setOnTouchListener(gestureListener);

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int i) {
                if (i != -1) {
                    int r = Math.abs(i - displayRotation);
                    if (r > 180) {
                        r = 360 - r;
                    }

                    // snap to the nearest quarter turn once the device has moved far enough
                    if (r > 60) {
                        // Rounds to the nearest quarter turn: i = 100 gives 145 / 90 * 90 = 90,
                        // and i = 330 gives 360, which the modulo turns into 0.
                        int o = ((i + 45) / 90 * 90) % 360;
                        if (o != displayRotation) {
                            displayRotation = o;
                            updateRotation();
                        }
                    }

                }
                // Every event, including the unknown angle, is passed on to the camera view.
                cameraView.updateOrientation(i);
            }
        };

        DeviceInfo.init(this);

    }

    @Override
    public final void onShown() {
    }

    @Override
    public final void onPrepareExit() {
        SettingsStore.setExposureValue(this, 0);
    }

    @Override
    public final void onHidden() {
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Supported keys are consumed on both down and up, but acted on only on down, so each
        // press triggers one action. All other keys get default handling.
        if (KeyHandler.isSupportedKey(keyEvent.getKeyCode())) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                KeyHandler.dispatch(keyEvent.getKeyCode(), volumeKeyListener);
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Unregisters from ActivityTracker after the normal finish, matching the addActivity in
     * setupContent.
     */
    public void finish() {
        super.finish();
        ActivityTracker.getInstance();
        ActivityTracker.removeActivity(this);
    }

    public void onBackPressed() {
        // Back during recording goes through stopRecording, so in the first 2 s it is ignored and
        // the activity stays open.
        if(cameraView.recording) {
            stopRecording();
        }else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.stopLocation();
        }
        setContentView(new View(this));
        displayMetrics = null;
        cameraView = null;

        leftPanel = null;
        soundButton = null;
        switchCameraButton = null;
        flashButton = null;

        shutterButton = null;
        thumbnailView = null;

        rightPanel = null;

        rotatedView = null;

        mainHandler = null;
        timerHandler.removeCallbacksAndMessages(null);


        setContentView(new View(this));
        System.gc();
        System.runFinalization();
        // Resets the stored exposure value, as onPrepareExit does.
        SettingsStore.setExposureValue(this, 0);
    }

    protected void onPause() {
        // Brightness is restored here only when the remote flag is set, pairing with
        // saveBrightness in onResume. Orientation tracking is also turned off while the screen is
        // not in front.
        super.onPause();
        if(RemoteConfig.getInstance().isIncreaseScreenBrightness()) {
            restoreBrightness();
        }
        orientationListener.disable();
    }

    /**
     * Handles only PermissionHelper's request code. The camera opens once camera permission is
     * present; otherwise the activity finishes.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without camera permission, the activity closes.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                cameraView.openCamera();
            } else {
                finish();
            }
        }
    }

    public void onRestart() {
        super.onRestart();
        // Rescans the media folders, so changes made while the activity was stopped show in the
        // thumbnail.
        refreshThumbnail();
    }

    protected void onResume() {
        // Brightness is saved under the same remote flag checked in onPause. The orientation
        // listener is enabled only if the sensor can report orientation. updateRotation then
        // realigns the controls with the current display rotation, even before any orientation
        // event arrives.
        super.onResume();
        if(RemoteConfig.getInstance().isIncreaseScreenBrightness()) {
            saveBrightness();
        }
        String name = getString(R.string.ga_shutter);
        if (name != null) {
            Analytics.getInstance().trackScreen(this, name);
        }
        if(orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        updateRotation();
    }

    protected void onStart() {
        super.onStart();
    }


    protected void onStop() {
        // Clears all pending mainHandler work, including zoom retries, auto-hide posts and queued
        // toasts.
        super.onStop();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the window's system UI visibility flags each time focus returns, only on API
        // 19 and above.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
