/*
 * Runs the camera screen used with a Bluetooth selfie stick. setupContent builds the preview, side
 * bars, zoom bar and face-tracking overlays. Button clicks, hardware keys and preview gestures are
 * then routed to photo, video, zoom, flash, timer and tracking actions. Orientation events are
 * rounded to quarter turns and turned into displayRotation and uiRotation, which the rotating
 * controls, dialogs and overlays read; tracking actions wait in runAfterRotation until the phone
 * is held in an orientation that suits the connected stick. A background LE scan auto-connects a
 * compatible dock while a separate scanner fills the device panel, each stopped by a delayed
 * action on mainHandler, and the lifecycle methods start and stop scans, recording and the
 * orientation listener.
 */
package com.torrodor.stick;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.bluetooth.BluetoothScanner;
import com.torrodor.bluetooth.CameraIntentFactory;
import com.torrodor.bluetooth.KeyHandler;
import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.camera.CameraController2;
import com.torrodor.camera.CameraHelper2;
import com.torrodor.camera.CameraView;
import com.torrodor.camera.StickFaceSurfaceView;
import com.torrodor.camera.StickFaceView;
import com.torrodor.control.ControlPanel;
import com.torrodor.control.FilterPanel;
import com.torrodor.control.PanelBuilder;
import com.torrodor.countdown.CountdownCallback;
import com.torrodor.device.Connect;
import com.torrodor.device.DevicePanel;
import com.torrodor.dialog.CloserNotice;
import com.torrodor.dialog.ConfirmDialog;
import com.torrodor.dialog.TipView;
import com.torrodor.ble.BleDevice;
import com.torrodor.ble.BleManager;
import com.torrodor.ble.CameraMessage;
import com.torrodor.ble.DockManager;
import com.torrodor.gesture.GestureHandler;
import com.torrodor.gesture.TouchGestureListener;
import com.torrodor.device.DeviceInfo;
import com.torrodor.lib.AddressPrefs;
import com.torrodor.lib.CustomActivity;
import com.torrodor.lib.SettingsStore;
import com.torrodor.rotate.ui.RotateLayout;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.HintPlayer;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.bluetooth2.StorageInitializer;
import com.torrodor.ui.R;
import com.galnovio.util.permission.PermissionHelper;
import com.galnovio.common.util.ResourceLookup;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.analytics.DeviceFeatures;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.gui.LifecycleListener;
import com.galnovio.wonderfie.photo.ImageSaver;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageLoader;
import com.torrodor.widget.ViewHelper;
import com.iflytek.facedemo.util.FaceUtil;
import com.galnovio.wonderfie.view.VerticalSeekBar;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Screen state lives in fields shared by all handlers below. Methods that touch views run on the
 * UI thread; work started on worker, timer or Bluetooth threads reaches them through mainHandler
 * or runOnUiThread, and the background LE scan state is guarded by bluetoothLock.
 */
@SuppressLint("ClickableViewAccessibility")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Main extends CustomActivity implements LifecycleListener {

    /**
     * Receives gestures from the preview through a GestureDetector: a single tap animates the
     * gesture icon, a double tap starts tracking mode 501 and a long press drops back to manual
     * mode.
     */
    private GestureHandler gestureHandler;
    /**
     * Hosts the filter layout that showFilterPanel wraps in a FilterPanel.
     */
    FrameLayout overlayLayout;
    /**
     * Container in which the DevicePanel is shown when remote config allows the in-screen device
     * list.
     */
    FrameLayout deviceLayout;
    /**
     * Wrapped by rotateHelper only when the layout contains info_layout.
     */
    private RotateLayout infoRotateLayout;
    /**
     * Shown while recording and turned to displayRotation so the clock reads upright.
     */
    RotateLayout timerRotateLayout;
    /**
     * Toggled on every clock tick, so it is visible one second and hidden the next.
     */
    private ImageView blinkIcon;
    /**
     * Its selected state is the auto-shoot flag: enableFaceTracking sets it, disableFaceTracking
     * clears it, and toggleAutoShoot and switchToManualMode read it.
     */
    ImageView recordButton;
    TextView timerText;                         // elapsed recording time
    Long startTime;                             // record start time, in ms
    boolean recordingActive;
    /**
     * Owns the dock connection; created in setupContent and set to null in onDestroy, so callbacks
     * that may fire late check it for null.
     */
    DockManager deviceManager;
    /**
     * Receives countdown ticks from both face overlays and from animateCountdown.
     */
    CountdownCallback zoomController;
    /**
     * Drives tracking modes 501 to 504, the countdown and the shot delay; built in setupContent
     * only after both overlays exist, since it takes them as arguments.
     */
    CameraController2 faceTracker;
    private TipView tipView;
    /**
     * Read once from deviceManager in setupContent; its connected flag drives the face mode button
     * and, in updateDisplayRotation, the LED level.
     */
    BleManager stickDevice;
    private TextView faceTipText;
    private ImageView faceHintImage;
    StickFaceSurfaceView faceSurfaceView;
    DisplayMetrics displayMetrics;
    /**
     * Null when the layout has no info_layout, in which case disableControls leaves every button
     * enabled.
     */
    private ControlPanel rotateHelper;
    /**
     * pendingAction holds the latest tracking action that computeRotation refused;
     * updateDisplayRotation posts it once the phone turns to a fitting orientation.
     */
    Runnable deferredAction, pendingAction;
    /**
     * Built on the first refused tracking action and dismissed when the pending action finally
     * runs.
     */
    ConfirmDialog tipDialog;
    ImageView secondaryButton;
    ImageView auxButton;
    ViewGroup buttonGroup;
    ImageLoader imageLoader;
    /**
     * Timer choices from remote config; setupContent indexes into it, so it needs at least one
     * entry, and two when the first is 0.
     */
    List<Integer> timerOptions;
    /**
     * A non-null adapter marks the background LE scan as running; it and scanCallback are set and
     * cleared together under bluetoothLock.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter.LeScanCallback scanCallback;
    FilterPanel filterPanel;
    /**
     * Time of the last scan result that led to a connect attempt, used to space attempts by
     * scanIntervalMillis.
     */
    long lastScanTime;
    /**
     * Created on the first showDevicePanel call when remote config allows the in-screen panel.
     */
    DevicePanel deviceConnector;
    /**
     * Created on the first startBleDeviceScan while the device panel is showing, and reused
     * afterwards.
     */
    BluetoothScanner bleScanner;
    private long lastZoomTouchTime;     // last time the zoom bar was used
    private Thread zoomHideThread;      // hides the zoom bar after a while
    /**
     * Last zoom warning, kept so a new one can cancel it instead of queuing behind it.
     */
    private Toast toast;
    /**
     * Refreshed on each showFaceTrackingOptions call; the options panel hides about 5 s after the
     * latest one.
     */
    private long lastPanelTime;
    /**
     * Non-null while the hide-polling thread runs, so at most one such thread exists at a time.
     */
    private Thread panelHideThread;
    /**
     * Pending delayed save of flashMode; replaced on each tap so only the last choice is stored.
     */
    Runnable flashResetAction;
    /**
     * Recording length in ms as of the latest clock tick.
     */
    long elapsedMillis;
    CameraView cameraView;
    LinearLayout sideBar;
    ImageView faceModeButton;
    ImageView soundButton;
    ImageView timerButton;
    ImageView modeButton;
    ImageView flashButton;
    private LinearLayout rightPanel;
    ImageView faceTrackButton;
    ImageView galleryButton;    // thumbnail button
    ImageView photoModeButton;
    ImageView videoModeButton;
    ImageView shutterButton;    // take photo or start/stop record button
    LinearLayout faceTrackPanel;
    private VerticalSeekBar zoomSeekBar;
    StickFaceView stickFaceView;
    TextView hintText;
    private HintPlayer overlayResources;
    /**
     * Width beside the preview. For a 1080 px high screen: 1080 * 16 / 9 = 1920, 1080 * 1.33 =
     * 1436 after truncation, (1920 - 1436) / 2 = 242 px.
     */
    private int previewMargin = 0;
    /**
     * Equal to previewMargin; also used as the square decode size of gallery thumbnails.
     */
    int thumbnailSize = 0;
    // 1 = auto, 2 = on, 3 = off
    int flashMode = 1;
    /**
     * 3, 2, 1开拍倒数秒数，如果为0表示不开自拍
     */
    int timerSeconds = 0;
    Handler mainHandler = new Handler();    // new handler on UI main thread
    /**
     * Last accepted physical orientation, rounded to 0, 90, 180 or 270 by handleOrientation.
     */
    private int deviceOrientation = 0;
    /**
     * Created in setupContent, enabled in onResume and disabled in onPause.
     */
    private OrientationEventListener orientationListener = null;
    /**
     * Counter-rotation given to views through setRotation: (360 - displayRotation) % 360, so 90
     * becomes 270 and 0 stays 0.
     */
    int uiRotation = 0;
    /**
     * Display rotation plus device orientation, modulo 360; used by dialogs, the timer layout and
     * the control panel.
     */
    int displayRotation = 0;
    /**
     * Non-null from the moment the dialog is built until one of its buttons clears it, which
     * blocks a second copy.
     */
    ConfirmDialog faceNotSupportDialog = null;
    ConfirmDialog faceNotSupportAllDialog = null;
    // 1 = photo, 2 = video
    int captureMode = 1;
    /**
     * Separate from mainHandler so onDestroy can drop every recording timer with one call.
     */
    Handler timerHandler = new Handler();
    private long lastActionTime = 0L;
    /**
     * Read from SettingsStore at setup and written back on each toggle; the sound button is
     * selected when this is false.
     */
    boolean soundMuted = false;
    /**
     * Guards bluetoothAdapter and scanCallback so starting and stopping the LE scan from different
     * threads changes both together.
     */
    private final Object bluetoothLock = new Object();
    /**
     * Posted 3.5 s after a background LE scan starts; replaced by a fresh post if another scan
     * starts first.
     */
    private Runnable stopLeScanAction = new Runnable() {
        @Override
        public void run() {
            if (bluetoothAdapter != null) {
                stopBleScan();
            }
        }
    };
    /**
     * Minimum gap in ms between two accepted scan results, so at most one connect attempt is
     * queued per second.
     */
    long scanIntervalMillis = 1000L;
    /**
     * Posted 3.5 s after the device-panel scan starts; reposting resets that delay.
     */
    private Runnable stopSearchAction = new Runnable() {
        @Override
        public void run() {
            stopDeviceSearch();
        }
    };
    /**
     * Posted 1.5 s after setup and acts only when a dock is already connected: it starts face
     * tracking and opens the options panel unless the track button is already selected.
     */
    private Runnable faceInitAction = new Runnable() {
        @Override
        public void run() {
            if (deviceManager.isDockConnected()) {
                initFaceTracking();
                if (faceTrackButton != null && !faceTrackButton.isSelected()) {
                    toggleFaceTrackingOptions();
                }
            }
        }
    };
    /**
     * Applies zoom chosen on the vertical bar; updateZoomBar and setupZoomBar detach it while
     * setting progress so code-driven updates don't come back here.
     */
    private SeekBar.OnSeekBarChangeListener zoomChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (cameraView.zoomSupported) {
                // Any change restarts the 3 s hide countdown of the bar.
                showZoomBar();

                // Skips the camera call when the value already matches, as happens after a
                // hardware key zoom step.
                if (progress != cameraView.getZoom()) {
                    cameraView.setZoom(progress);
                    // The new zoom is written both into cameraView and straight into the camera
                    // parameters.
                    Camera.Parameters params = cameraView.camera.getParameters();
                    params.setZoom(progress);
                    cameraView.camera.setParameters(params);
                }
            }
        }

    };
    // updates the recording clock and blinks the record icon
    Runnable clockTickAction = new Runnable() {
        @Override
        public void run() {
            // Elapsed time since startTime, also kept in elapsedMillis for other readers.
            Long deltaT = System.currentTimeMillis() - startTime;
            elapsedMillis = deltaT;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            // SimpleDateFormat formats in the default zone, so removing the raw offset makes the
            // elapsed span print as a clock: 65000 ms shows 00:01:05.
            deltaT = deltaT - TimeZone.getDefault().getRawOffset();
            String s = sdf.format(new Date(deltaT));

            timerText.setText(s);
            if (blinkIcon.getVisibility() == View.VISIBLE)
                blinkIcon.setVisibility(View.INVISIBLE);
            else
                blinkIcon.setVisibility(View.VISIBLE);
            // Reschedules itself every second until stopRecording removes it or onDestroy clears
            // timerHandler.
            timerHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Maps supported hardware keys, dispatched by dispatchKeyEvent, to camera actions.
     */
    private KeyHandler.KeyListener keyCallback = new KeyHandler.KeyListener() {
        @Override
        public void onModeKey() {
            // Not recording: the key flips photo and video mode. Recording: the same key stops the
            // recording, still subject to the 2 s guard in stopRecording.
            if (!cameraView.recording) {
                toggleCaptureMode();
            }
            if (cameraView.recording) {
                stopRecording();
            }
        }

        @Override
        public void onShutterKey() {
            // Starts video recording whatever captureMode is, unlike the on-screen shutter, which
            // runs the photo countdown in photo mode.
            if (cameraView.recording) {
                stopRecording();
            } else {
                startRecordingUi();
            }
        }

        @Override
        public void onZoomInKey() {
            // Passes true as step, the same value the zoom-out key uses.
            zoomInStep(true);
        }

        @Override
        public void onZoomOutKey() {
            zoomOutStep(true);
        }

        @Override
        public void onSwitchCameraKey() {
            // Switching camera is ignored while recording.
            if (!cameraView.recording) {
                switchCamera();
            }
        }

        @Override
        public void onRecordKey() {
            // While recording it toggles auto-shoot; otherwise it opens or closes the face
            // tracking options panel, both on the UI thread.
            if (cameraView.recording) {
                toggleTrackingOnUiThread();
            } else {
                togglePanelOnUiThread();
            }
        }
    };
    // set once the preview rotation fits the connected stick
    private boolean rotationPending = false;
    // 0 = no stick, 1 = regular stick, 2 = robot stick
    private int rotationMode = 0;

    /**
     * Shows the newest saved photo or video as the gallery button image, falling back to the stock
     * gallery icon when none exists or decoding fails.
     */
    private void refreshGalleryThumbnail() {
        Bitmap thumbnail = null;
        if (galleryButton != null) {
            File picturePath = new File(FileUtils.getPhotoDir());
            File videoPath = new File(FileUtils.getVideoDir());
            FilenameFilter filter = new FilenameFilter() {

                // Matches any name containing this prefix anywhere, not only at the start.
                private String prefix = "fiebot_";

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.indexOf(prefix) != -1;
                }
            };

            File[] imageAry;
            File sampleImage;
            // Takes the last entry listFiles returns; the platform does not promise any order for
            // that array.
            if (picturePath.exists() && (imageAry = picturePath.listFiles(filter)).length > 0) {
                sampleImage = imageAry[imageAry.length - 1];
            } else {
                sampleImage = null;
            }

            File[] videoAry;
            File sampleVideo;
            if (videoPath.exists() && (videoAry = videoPath.listFiles(filter)).length > 0) {
                sampleVideo = videoAry[videoAry.length - 1];
            } else {
                sampleVideo = null;
            }

            // take the newest one
            if (sampleImage != null && sampleVideo != null) {
                // When both exist the more recently modified wins; on a tie the photo is kept.
                if (sampleImage.lastModified() < sampleVideo.lastModified()) {
                    sampleImage = sampleVideo;
                }
            } else if (sampleImage == null) {
                if (sampleVideo != null) {
                    sampleImage = sampleVideo;
                } else {
                    sampleImage = null;
                }
            }
            // The isFile check skips a directory whose name happens to contain the prefix.
            if (sampleImage != null && sampleImage.isFile()) {
                // Decodes at thumbnailSize by thumbnailSize so the bitmap fits the right panel.
                thumbnail = imageLoader.loadBitmap(sampleImage, new com.c.a.b.a.e(thumbnailSize, thumbnailSize));
            }
            if (thumbnail == null) {
                galleryButton.setImageResource(R.drawable.allproj_media_gallery);
            } else {
                galleryButton.setImageBitmap(thumbnail);
            }
        }
    }

    /**
     * Cancels whatever the tracker is doing, then marks auto-shoot on through the record button.
     */
    final void enableFaceTracking() {
        faceTracker.triggerCancel();
        recordButton.setSelected(true);
    }

    /**
     * Clears both overlays, the tracker's flags and history, turns auto-shoot off and disconnects
     * through deviceManager; stopRecording and manual mode reach the disconnect through here.
     */
    final void disableFaceTracking() {
        clearFaceOverlays();
        faceTracker.clearFlags();
        faceTracker.clearHistory();
        recordButton.setSelected(false);
        deviceManager.disconnect();
    }

    /**
     * Ends video recording and brings back the controls hidden by startRecordingUi.
     */
    final void stopRecording() {

        Long deltaT = System.currentTimeMillis() - startTime.longValue();
        // Calls within 2 s of startTime do nothing: recorder started at t, stop pressed at t +
        // 1500 ms gives 1500, not over 2000, so recording goes on.
        if (deltaT > 2000L) {
            // A live session ends with endLive; a file recording with stopRecorder.
            if (cameraView.isLive()) {
                cameraView.endLive();
            } else {
                cameraView.stopRecorder();
            }
            timerHandler.removeCallbacks(clockTickAction);
            timerRotateLayout.setVisibility(View.GONE);

            disableFaceTracking();

            photoModeButton.setVisibility(View.VISIBLE);
            videoModeButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            faceModeButton.setVisibility(View.VISIBLE);
            if (soundButton != null) {
                soundButton.setVisibility(View.VISIBLE);
            }
            timerButton.setVisibility(View.VISIBLE);
            modeButton.setVisibility(View.VISIBLE);
            if (secondaryButton != null) {
                secondaryButton.setVisibility(View.VISIBLE);
            }
            if (auxButton != null) {
                auxButton.setVisibility(View.VISIBLE);
            }
            // Re-applies the mode-dependent state after everything was made visible, so in video
            // mode the face track button is hidden again.
            updateModeButtons();
        }
    }

    /**
     * Locks the screen while the control panel is shown, used when the settings screen returns
     * result code 100; does nothing at all without rotateHelper.
     */
    final void disableControls() {

        if (rotateHelper != null) {
            // Active tracking is reset first so the stick stops acting while controls are locked.
            if (isFaceTrackingActive()) {
                resetPanels();
            }
            rotateHelper.setRotation(displayRotation);
            rotateHelper.show();
            setViewEnabled(modeButton, false);
            setViewEnabled(flashButton, false);
            setViewEnabled(timerButton, false);
            setViewEnabled(faceModeButton, false);
            setViewEnabled(faceTrackButton, false);
            setViewEnabled(shutterButton, false);
            setViewEnabled(photoModeButton, false);
            setViewEnabled(videoModeButton, false);
            setViewEnabled(secondaryButton, false);
            setViewEnabled(galleryButton, false);
        }
    }

    /**
     * Undoes disableControls; buttons are re-enabled even when rotateHelper is null.
     */
    final void enableControls() {
        if (rotateHelper != null) {
            rotateHelper.hide();
        }

        setViewEnabled(modeButton, true);
        setViewEnabled(flashButton, true);
        setViewEnabled(timerButton, true);
        setViewEnabled(faceModeButton, true);
        setViewEnabled(faceTrackButton, true);
        setViewEnabled(shutterButton, true);
        setViewEnabled(photoModeButton, true);
        setViewEnabled(videoModeButton, true);
        setViewEnabled(secondaryButton, true);
        setViewEnabled(galleryButton, true);
    }

    /**
     * captureMode 1 is photo and anything else video: it sets the shutter icon, the selected mode
     * button and whether face tracking options are offered.
     */
    final void updateModeButtons() {
        if (captureMode == 1) {
            shutterButton.setImageResource(R.drawable.allproj_magicwand_take);
            faceTrackButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);
            photoModeButton.setSelected(true);
            videoModeButton.setSelected(false);
        } else {
            shutterButton.setImageResource(R.drawable.allproj_magicwand_record);
            faceTrackButton.setVisibility(View.GONE);
            photoModeButton.setSelected(false);
            videoModeButton.setSelected(true);
            // Leaving the options panel open in video mode would offer tracking actions the mode
            // hides.
            faceTrackPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the face mode button when the stick is connected and registers two dock listeners;
     * nothing happens when no stick was found.
     */
    final void initDeviceState() {
        if (stickDevice != null) {
            if (stickDevice.connected) {
                faceModeButton.setSelected(true);
            } else {
                faceModeButton.setSelected(false);
            }
            // Connection changes may arrive off the UI thread, so the button refresh is posted to
            // it.
            deviceManager.addDeviceListener(new DockManager.DeviceListener() {

                @Override
                public void onStateChanged(boolean connected) {
                    refreshDeviceButtonOnUiThread();
                }

            });
            // Once a dock connects, the background LE auto-connect scan is no longer needed.
            deviceManager.addDeviceListener(new DockManager.DeviceListener() {

                @Override
                public void onStateChanged(boolean connected) {
                    if (connected) {
                        stopBleScan();
                    }
                }

            });
        }
    }

    /**
     * Inflates the four tracking options into the panel unless they are already there;
     * toggleFaceTrackingOptions and resetPanels remove them, so the panel is rebuilt on each
     * opening.
     */
    final void inflateFaceOptionsPanel() {

        if (faceTrackPanel.getChildCount() == 0
                || faceTrackPanel.findViewById(R.id.face_option_all) == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.face_tracking_options, null);
            // Panel height is four fifths of the screen less 40 density units: height 1080,
            // density 3 gives (216 - 30) * 4 = 744 px.
            int altitude = (int) (4.0F * (displayMetrics.heightPixels / 5 - displayMetrics.density * 10.0F));
            faceTrackPanel.addView(view, LinearLayout.LayoutParams.WRAP_CONTENT, altitude);

            View.OnClickListener faceOptionListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All options are deselected first; only one tracking option is marked at a
                    // time.
                    clearFaceOptionSelection();
                    final int id = view.getId();
                    // Each option runs only after the orientation check, so it may wait in
                    // pendingAction.
                    runAfterRotation(new Runnable() {
                        @Override
                        public void run() {
                            if (faceTracker != null) {
                                // Option views map to tracking codes: all 501, face 502, object
                                // 503, custom 504, the same codes setFaceOptionSelected uses.
                                if (id == R.id.face_option_all) {
                                    faceTracker.trigger501();
                                    // Analytics is cleared before each option event is tracked.
                                    Analytics.clear();
                                    Analytics.trackDevice(stickDevice);
                                } else if (id == R.id.face_option_face) {
                                    faceTracker.trigger502();
                                    Analytics.clear();
                                    Analytics.trackFaceTrackingOption(stickDevice);
                                } else if (id == R.id.face_option_object) {
                                    faceTracker.trigger503();
                                    Analytics.clear();
                                    Analytics.trackObjectOption(stickDevice);
                                } else if (id == R.id.face_option_custom) {
                                    faceTracker.trigger504();
                                    Analytics.clear();
                                    Analytics.trackFaceModeCustom(stickDevice);
                                }
                            }
                        }
                    });
                }
            };

            // The activity-wide lookup finds the views just inflated into the panel.
            findViewById(R.id.face_option_all).setOnClickListener(faceOptionListener);
            findViewById(R.id.face_option_face).setOnClickListener(faceOptionListener);
            findViewById(R.id.face_option_object).setOnClickListener(faceOptionListener);
            findViewById(R.id.face_option_custom).setOnClickListener(faceOptionListener);

            // New option views start at the current uiRotation; updateDisplayRotation keeps them
            // turned while the panel is tagged.
            findViewById(R.id.face_option_all).setRotation(uiRotation);
            findViewById(R.id.face_option_face).setRotation(uiRotation);
            findViewById(R.id.face_option_object).setRotation(uiRotation);
            findViewById(R.id.face_option_custom).setRotation(uiRotation);
        }
    }

    /**
     * Only acts while auto-shoot is on: it turns it off and shows the manual mode tip for one
     * second.
     */
    private void switchToManualMode() {
        if (recordButton != null && recordButton.isSelected()) {
            disableFaceTracking();
            showTip(getString(R.string.Manual_Mode), null, R.drawable.allproj_menu_03_hover_selfie);
        }
    }

    private void animateGestureIcon() {
        ViewHelper.animateTick(findViewById(R.id.gesture_icon));
    }

    /**
     * At most one instance exists while the field is set; the Change button runs Main$5 and Cancel
     * clears the field so a later event can build a new one.
     */
    private void showFaceNotSupportDialog() {
        if (faceNotSupportDialog == null) {
            faceNotSupportDialog = new ConfirmDialog(this, R.layout.confirm_dialog);
            faceNotSupportDialog.setRotation(displayRotation);
            faceNotSupportDialog.configure(getString(R.string.FR), getString(R.string.FR_notSupport),
                    getString(R.string.FR_change), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog field is reset on either button, so a later unsupported
                            // event can show the dialog again. Change turns software tracking on.
                            new Main$5(Main.this).run();
                        }
                    }, getString(R.string.Cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            faceNotSupportDialog = null;
                        }
                    });
        }
    }

    /**
     * Same single-instance rule with one confirm button, which clears the field.
     */
    private void showFaceNotSupportAllDialog() {
        if (faceNotSupportAllDialog == null) {
            faceNotSupportAllDialog = new ConfirmDialog(this, R.layout.confirm_dialog);
            faceNotSupportAllDialog.setRotation(displayRotation);
            faceNotSupportAllDialog.configure(getString(R.string.FR), getString(R.string.FR_notSupport_all),
                    getString(R.string.wf_basic_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            faceNotSupportAllDialog = null;
                        }
                    }, null, null);
        }
    }

    /**
     * Turns one view by uiRotation; ids missing from the current layout are skipped.
     */
    private void applyRotationToView(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setRotation(uiRotation);
        }
    }

    /**
     * Null-safe because several buttons are optional in the layout.
     */
    private static void setViewEnabled(View v, boolean e) {
        if (v != null) {
            v.setEnabled(e);
        }
    }

    /**
     * Turns raw sensor degrees into a quarter turn. -1 is the listener's value for an unknown
     * orientation and is ignored.
     */
    private void handleOrientation(int orientation) {
        if (orientation != -1) {
            // The shorter way round is used, so a reading of 350 against a stored 0 is a 10 degree
            // change and is ignored.
            int d = Math.abs(orientation - deviceOrientation);
            // only react to changes of more than 60 degrees
            if ((d > 180 ? 360 - d : d) > 60) {
                // Rounds to the nearest quarter turn: 100 gives 145 / 90 = 1, so 90; 330 gives 375
                // / 90 = 4, so 360 % 360 = 0.
                int targetDegrees = (orientation + 45) / 90 * 90 % 360;
                if (targetDegrees != deviceOrientation) {
                    deviceOrientation = targetDegrees;
                    updateDisplayRotation();
                }
            }
        }
    }

    /**
     * Marks the option view for a tracking code from 501 to 504; other codes and options not yet
     * inflated are ignored.
     */
    private void setFaceOptionSelected(int mode, boolean selected) {
        switch (mode) {
            case 501:
                if (faceTrackPanel.findViewById(R.id.face_option_all) != null) {
                    faceTrackPanel.findViewById(R.id.face_option_all).setSelected(selected);
                }
                break;
            case 502:
                if (faceTrackPanel.findViewById(R.id.face_option_face) != null) {
                    faceTrackPanel.findViewById(R.id.face_option_face).setSelected(selected);
                }
                break;
            case 503:
                if (faceTrackPanel.findViewById(R.id.face_option_object) != null) {
                    faceTrackPanel.findViewById(R.id.face_option_object).setSelected(selected);
                }
                break;
            case 504:
                if (faceTrackPanel.findViewById(R.id.face_option_custom) != null) {
                    faceTrackPanel.findViewById(R.id.face_option_custom).setSelected(selected);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the tick animation on the countdown text and forwards the remaining seconds to
     * zoomController.
     */
    private void animateCountdown(TextView view, int seconds) {
        ViewHelper.animateTick(view);
        if (zoomController != null) {
            zoomController.onCountdownTick(seconds);
        }
    }

    /**
     * Moves a finished recording into the video folder under a new name, shows its thumbnail and
     * registers it with ImageSaver; a path that isn't a file is ignored.
     */
    private void saveVideo(String path, String thumbnailPath, long duration) {
        File file = new File(path);
        if (file.isFile()) {
            // The extension is everything after the last dot of the path, so /x/clip.3gp keeps
            // 3gp; a path without a dot gets mp4.
            String extension = path.lastIndexOf(".") >= 0 ? path.substring(path.lastIndexOf(".") + 1) : "mp4";
            // The prefix and millisecond timestamp make the file visible to
            // refreshGalleryThumbnail's filter.
            String target = FileUtils.getVideoDir() + File.separator + "fiebot_" + System.currentTimeMillis() + "." + extension;
            file.renameTo(new File(target));
            // The thumbnail is decoded on the calling thread; only setting the image is posted to
            // the UI thread.
            final Bitmap bitmap = imageLoader.loadBitmap(thumbnailPath, new com.c.a.b.a.e(thumbnailSize, thumbnailSize));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (galleryButton != null && bitmap != null) {
                        galleryButton.setImageBitmap(bitmap);
                    }
                }
            });
            ImageSaver.saveVideo(target, duration);
        }
    }

    /**
     * Zooms the camera and then moves the bar to match; cameras without zoom get a toast.
     */
    private void zoomOutStep(boolean step) {
        if (cameraView.zoomSupported) {
            cameraView.zoomOut(step);
            syncZoomBar();
        } else {
            notifyZoomNotSupported();
        }
    }

    /**
     * Writes the JPEG on a new thread so the UI isn't blocked, then refreshes the thumbnail on the
     * UI thread.
     */
    private void savePicture(final byte[] data, final boolean mirrored) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Named with the same prefix and a millisecond timestamp so the new photo sorts
                // into the thumbnail search.
                cameraView.savePicture(data, FileUtils.getPhotoDir() + "fiebot_" + System.currentTimeMillis() + ".jpg", mirrored, true);
                refreshThumbnailOnUiThread();
            }
        }).start();
    }

    /**
     * Runs the action once the phone is held in an orientation that suits the connected stick.
     */
    private void runAfterRotation(Runnable action) {
        // mode 0 means no stick, 1 a regular stick, 2 a stick whose name matches the robot name
        // case-insensitively.
        int mode = 1;
        if (stickDevice != null) {
            if ("Stick-RobotS".equalsIgnoreCase(stickDevice.getName())) {
                mode = 2;
            }
        } else {
            mode = 0;
        }
        // Without a stick there is no orientation rule and the action is posted at once.
        if (mode == 0) {
            mainHandler.post(action);
        } else {
            // A different stick type invalidates the earlier check, so the rotation is checked
            // again.
            if (mode != rotationMode) {
                rotationPending = false;
                rotationMode = mode;
            }
            // Once an orientation was accepted, later actions run without another check until the
            // stick type changes.
            if (!rotationPending) {
                try {
                    // Applies the corrected rotation to both overlays, which also sets
                    // rotationPending, then posts the action.
                    applyPreviewRotation(computeRotation(uiRotation));
                    mainHandler.post(action);
                } catch (Exception e) {
                    // A refused orientation builds the tip dialog once and parks the action for
                    // updateDisplayRotation to run later.
                    if (tipDialog == null) {
                        tipDialog = new ConfirmDialog(this, R.layout.confirm_dialog);
                        tipDialog.setRotation(displayRotation);
                        tipDialog.configure(getString(R.string.FR), getString(R.string.gw_face_tracker_orientation_tip),
                                null, null, null, null);
                    }
                    // Only the latest refused action is kept; an earlier one still waiting is
                    // dropped.
                    pendingAction = action;
                }
            } else {
                mainHandler.post(action);
            }
        }
    }

    /**
     * Fills the tip, turns it to displayRotation and posts its hide one second later; each call
     * posts its own hide.
     */
    final void showTip(String title, String msg, int iconRes) {
        tipView.setContent(title, msg, iconRes);
        tipView.setRotation(displayRotation);
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                tipView.hide();
            }
        }, 1000);
    }

    /**
     * 启动扫描配对
     *
     * @param forced true 强制扫描 false 不强制
     */
    private void startBleScan(boolean forced) {
        // Starts the background LE scan that auto-connects a compatible dock; it only acts while
        // the activity is resumed and not finishing.
        if (!isFinishing() && isResumed()) {
            synchronized (bluetoothLock) {
                // A scan starts only when none is running and forced is true; the adapter is
                // fetched only while no dock is connected.
                if (bluetoothAdapter == null && forced) {
                    if (!deviceManager.isDockConnected()) {
                        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    }

                    // A missing or disabled adapter starts nothing.
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                        // A fresh callback is built for each scan, since stopBleScan clears the
                        // old one.
                        if (scanCallback == null) {
                            scanCallback = new BluetoothAdapter.LeScanCallback() {
                                @Override
                                public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                                    if (deviceManager != null) {
                                        // A result leads to a connect attempt only for a
                                        // compatible device of the chosen product, while no dock
                                        // is connected or busy, the activity is resumed, and more
                                        // than scanIntervalMillis have passed since the last
                                        // attempt.
                                        if (deviceManager != null && !deviceManager.isBusy()
                                                && DeviceCompat.isCompatibleDevice(
                                                Main.this,
                                                ProductCatalog.getChoiceProduct(Main.this), bluetoothDevice)
                                                && !deviceManager.isDockConnected()
                                                && !isFinishing()
                                                && mainHandler != null
                                                && isResumed() && System.currentTimeMillis() - lastScanTime > scanIntervalMillis) {
                                            // Stamped before posting so further results in the
                                            // same second are ignored.
                                            lastScanTime = System.currentTimeMillis();
                                            // The connect runs 100 ms later on the UI thread.
                                            mainHandler.postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Rechecked because another path may have connected
                                                            // a dock in the meantime.
                                                            if (deviceManager != null
                                                                    && !deviceManager.isDockConnected()) {
                                                                BleDevice device = new BleDevice();
                                                                device.setAddress(bluetoothDevice
                                                                        .getAddress());
                                                                device.setName(DockManager
                                                                        .getDeviceName(Main.this, bluetoothDevice));
                                                                // The device is built from the scanned address and a
                                                                // name from DockManager, with type "1".
                                                                device.setType("1");
                                                                device.setName(DockManager
                                                                        .getDeviceName(
                                                                                Main.this, bluetoothDevice));
                                                                if (deviceManager.isBluetoothEnabled()) {
                                                                    // Both scans are stopped before connecting.
                                                                    stopDeviceSearch();
                                                                    // stop current scan action
                                                                    stopBleScan();
                                                                    deviceManager.connectDock(
                                                                            device, new DockManager.ConnectCallback() {
                                                                                @Override
                                                                                public void onResult(boolean result) {
                                                                                }
                                                                            });
                                                                    // Keeps an open device panel in step with the dock
                                                                    // being connected.
                                                                    if (deviceConnector != null) {
                                                                        deviceConnector
                                                                                .setDockAddress(device
                                                                                        .getAddress());
                                                                        deviceConnector.refresh();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }, 100);
                                        }
                                    } else {
                                        // With no deviceManager left the scan is stopped.
                                        stopBleScan();
                                    }
                                }
                            };
                            bluetoothAdapter.startLeScan(scanCallback);
                        } else {
                            bluetoothAdapter = null;
                        }
                    }
                    // A running scan is stopped 3.5 s later; a new start replaces the earlier
                    // stop.
                    if (bluetoothAdapter != null) {
                        mainHandler.removeCallbacks(stopLeScanAction);
                        mainHandler.postDelayed(stopLeScanAction, 3500L);
                    }
                }
            }
        }
    }

    /**
     * Makes the tracker's shoot request take a picture through cameraView.
     */
    private void registerShootCallback() {
        faceTracker.setShootCallback(new CameraController2.ShootCallback() {
            @Override
            public void onShoot() {
                cameraView.takePicture();
            }
        });
    }

    /**
     * Hides the controls at once, shows the clock after 500 ms and starts the recorder after 1000
     * ms.
     */
    private void startRecordingUi() {
        shutterButton.setImageResource(R.drawable.allproj_magicwand_record_stop);
        hideView(photoModeButton);
        hideView(videoModeButton);
        hideView(galleryButton);
        hideView(sideBar);
        hideView(faceModeButton);
        hideView(soundButton);
        hideView(timerButton);
        hideView(modeButton);
        hideView(secondaryButton);
        hideView(auxButton);
        hideView(buttonGroup);
        // hideView keeps weighted buttons' space so the layout does not jump.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRecordingTimer();
            }
        }, 500L);
        // startTime is set only when the recorder starts, so the 2 s guard in stopRecording counts
        // from the actual start.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been destroyed during the delay.
                if (cameraView == null) {
                    return;
                }
                cameraView.startRecorder();
                startTime = System.currentTimeMillis();
                timerHandler.post(clockTickAction);
            }
        }, 1000L);
    }

    /**
     * Resets the clock text and hides the options panel before the first tick updates it.
     */
    private void showRecordingTimer() {
        timerRotateLayout.setVisibility(View.VISIBLE);
        timerRotateLayout.setAngle(displayRotation);
        timerText.setText("00:00:00");
        faceTrackPanel.setVisibility(View.GONE);
    }

    /**
     * Flips auto-shoot according to the record button's selection; nothing happens without that
     * button.
     */
    private void toggleAutoShoot() {
        if (recordButton != null) {
            if (recordButton.isSelected()) {
                disableFaceTracking();
            } else {
                enableFaceTracking();
            }
        }
    }

    /**
     * Deselects all four tracking options that are currently inflated.
     */
    private void clearFaceOptionSelection() {
        if (faceTrackPanel != null) {
            if (faceTrackPanel.findViewById(R.id.face_option_all) != null) {
                faceTrackPanel.findViewById(R.id.face_option_all).setSelected(false);
            }
            if (faceTrackPanel.findViewById(R.id.face_option_face) != null) {
                faceTrackPanel.findViewById(R.id.face_option_face).setSelected(false);
            }
            if (faceTrackPanel.findViewById(R.id.face_option_object) != null) {
                faceTrackPanel.findViewById(R.id.face_option_object).setSelected(false);
            }
            if (faceTrackPanel.findViewById(R.id.face_option_custom) != null) {
                faceTrackPanel.findViewById(R.id.face_option_custom).setSelected(false);
            }
        }
    }

    /**
     * Hands tracking display to the view overlay: stops the camera's own face tracking, hides and
     * resets the surface overlay and gives stickFaceView to the tracker; switchToSurfaceOverlay
     * does the reverse.
     */
    private void switchToViewOverlay() {
        cameraView.stopFaceTracking();
        faceSurfaceView.reset();
        faceSurfaceView.setVisibility(View.GONE);
        stickFaceView.clearFaces();
        stickFaceView.setVisibility(View.VISIBLE);
        // The view overlay receives faces through Main$32; the surface overlay mode sets no face
        // listener.
        cameraView.setFaceListener(new Main$32(this));
        if (faceTracker != null) {
            faceTracker.setFaceView(stickFaceView);
            faceTracker.setFaceSurfaceView(null);
        }
    }

    private void refreshThumbnailOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshGalleryThumbnail();
            }
        });
    }

    /**
     * Cycles 1 auto, 2 on, 3 off, back to 1, updates the icon and camera, then saves the choice.
     */
    private void cycleFlashMode() {
        if (flashMode == 1) {
            flashMode = 2;
        } else if (flashMode == 2) {
            flashMode = 3;
        } else if (flashMode == 3) {
            flashMode = 1;
        }
        updateFlashIcon();
        cameraView.setFlashMode(flashMode);
        // The save waits 2 s and each tap cancels the previous one, so three quick taps cause one
        // save of the final mode.
        if (mainHandler != null) {
            if (flashResetAction != null) {
                mainHandler.removeCallbacks(flashResetAction);
                flashResetAction = null;
            }
            flashResetAction = new Runnable() {
                @Override
                public void run() {
                    AddressPrefs.setFlashMode(Main.this, flashMode);
                }
            };
            mainHandler.postDelayed(flashResetAction, 2000L);
        }
    }

    /**
     * Offers dock connection either in the in-screen panel or, when remote config says no, in the
     * separate Connect screen.
     */
    private void showDevicePanel() {
        faceTrackPanel.setVisibility(View.GONE);
        RemoteConfig.getInstance();
        if (RemoteConfig.isConnectPop()) {
            if (deviceConnector == null) {
                // The panel and its callbacks are built once and reused.
                deviceConnector = new DevicePanel(this, deviceLayout, deviceManager);
                deviceConnector.setListener(new DevicePanel.Callback() {
                    @Override
                    public void onRefresh() {
                        startBleDeviceScan();
                    }

                    @Override
                    public void onDockSelected(BleDevice device) {
                        stopDeviceSearch();
                        stopBleScan();
                        deviceManager.connectDock(device, new DockManager.ConnectCallback() {
                        });
                        deviceConnector.setDockAddress(device.getAddress());
                        deviceConnector.refresh();
                    }

                    @Override
                    public void onRemoteSelected(BleDevice device) {
                    }

                    // Closing the panel hands over to the background auto-connect scan.
                    @Override
                    public void onDismiss() {
                        stopDeviceSearch();
                        startBleScan(true);
                    }
                });
            }
            deviceConnector.show();
            deviceConnector.setArrowRotation(uiRotation);
            // Active tracking is reset while the panel is open.
            if (isFaceTrackingActive()) {
                resetPanels();
            }
            // Fills the list right away.
            startBleDeviceScan();
        } else {
            // REORDER_TO_FRONT reuses a running Connect screen; the From extra tells it the
            // caller, and transitions are suppressed.
            Intent intent = new Intent(this, Connect.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("From", "Main");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Flips soundMuted, selects the button when sound is on and stores the flag read back at
     * setup.
     */
    private void toggleShutterSound() {
        soundMuted = !soundMuted;
        soundButton.setSelected(!soundMuted);
        SettingsStore.setShutterSound(this, soundMuted);
    }

    /**
     * Opens the filter panel in-screen, or the Setting screen when remote config says no.
     */
    private void showFilterPanel() {
        faceTrackPanel.setVisibility(View.GONE);
        RemoteConfig.getInstance();
        if (RemoteConfig.isSettingPop()) {
            if (filterPanel == null) {
                // The filter panel is built once from the filter layout inside overlayLayout.
                RelativeLayout layout = (RelativeLayout) overlayLayout.findViewById(R.id.filter_layout);
                filterPanel = new FilterPanel(this, overlayLayout,
                        new PanelBuilder(cameraView).build(this, layout,
                                new PanelBuilder.FilterListener() {
                                    @Override
                                    public void onFilterSelected(int index) {
                                        cameraView.setFilter(index);
                                    }
                                }));
            }
            filterPanel.open();
            filterPanel.rotateToggleIcon(uiRotation);
            if (isFaceTrackingActive()) {
                resetPanels();
            }
        } else {
            // Request code 100 is the one onActivityResult checks.
            Intent intent = new Intent(this, Setting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 100);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Asks the user to turn Bluetooth on through the system request screen; the dialog can't be
     * cancelled and is skipped while finishing.
     */
    private void showBluetoothDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.BlueTooth));
        builder.setMessage(getString(R.string.BlueToothOPEN));
        builder.setPositiveButton(getString(R.string.OK), listener);
        builder.setCancelable(false);
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Posted to the UI thread because connection callbacks may arrive elsewhere.
     */
    private void refreshDeviceButtonOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (faceModeButton != null) {
                    faceModeButton.setSelected(stickDevice != null && stickDevice.connected);
                }
            }
        });
    }

    /**
     * Flips between photo (1) and video (2) and updates the mode buttons.
     */
    private void toggleCaptureMode() {
        if (captureMode == 1) {
            captureMode = 2;
        } else {
            captureMode = 1;
        }
        updateModeButtons();
    }

    /**
     * Records the gallery event for the current stick before opening the gallery.
     */
    private void openGallery() {
        Analytics.clear();
        Analytics.trackGalleryOpen(stickDevice);
        startActivity(CameraIntentFactory.createGalleryIntent(this));
    }

    /**
     * Applies the stick's rotation correction and checks that the result suits the current stick.
     */
    private int computeRotation(int angle) throws Exception {
        // Adding 360 keeps the sum non-negative for corrections down to -360 before the modulo.
        RemoteConfig.getInstance();
        int rot = (RemoteConfig.getStickStartRotationCorrection() + angle + 360) % 360;
        // Regular sticks (mode 1) accept 0 or 180; robot sticks (mode 2) accept 90 or 270; mode 0
        // always throws. Correction 0 with uiRotation 270 passes only for mode 2.
        if (rotationMode == 1 ? rot != 0 && rot != 180 : rotationMode != 2 || rot != 90 && rot != 270) {
            throw new Exception();
        }
        return rot;
    }

    /**
     * Hides a view; inside a weighted LinearLayout it becomes INVISIBLE, otherwise GONE, and null
     * is ignored.
     */
    private static void hideView(View v) {
        if (v != null) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params != null && params instanceof LinearLayout.LayoutParams
                    && ((LinearLayout.LayoutParams) params).weight > 0.0F) {
                // keeps its place in a weighted layout
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Zooms in when supported and moves the bar to match; otherwise the toast is shown.
     */
    private void zoomInStep(boolean step) {
        if (cameraView.zoomSupported) {
            cameraView.zoomIn(step);
            syncZoomBar();
        } else {
            notifyZoomNotSupported();
        }
    }

    /**
     * Recomputes both rotation values and pushes them to every rotating view, dialog and overlay,
     * retries a parked tracking action and sets the stick's LED level.
     */
    private void updateDisplayRotation() {
        int degrees;

        // Values other than the four Surface constants fall back to 0.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        // Display at 90 with device orientation 90 gives 180 and uiRotation 180; display 0 with
        // orientation 90 gives 90 and uiRotation 270.
        displayRotation = (degrees + deviceOrientation) % 360;
        uiRotation = (360 - displayRotation) % 360;
        new StringBuilder("ui_rotation:").append(uiRotation);
        if (hintText != null) {
            hintText.setRotation(uiRotation);
        }

        if (faceNotSupportDialog != null) {
            faceNotSupportDialog.setRotation(displayRotation);
        }
        if (faceNotSupportAllDialog != null) {
            faceNotSupportAllDialog.setRotation(displayRotation);
        }
        if (stickFaceView != null) {
            stickFaceView.setDisplayRotation(uiRotation);
        }
        if (faceSurfaceView != null) {
            faceSurfaceView.setDisplayRotation(uiRotation);
        }
        if (rotateHelper != null) {
            rotateHelper.setRotation(displayRotation);
        }

        applyRotationToView(R.id.btn_face_mode);
        applyRotationToView(R.id.btn_sound);
        applyRotationToView(R.id.btn_timer);
        applyRotationToView(R.id.btn_mode);
        applyRotationToView(R.id.btn_flash);
        applyRotationToView(R.id.btn_face_track);
        applyRotationToView(R.id.btn_photo_mode);
        applyRotationToView(R.id.btn_shutter);
        applyRotationToView(R.id.btn_video_mode);
        applyRotationToView(R.id.btn_gallery);

        if (timerRotateLayout != null) {
            timerRotateLayout.setAngle(displayRotation);
        }

        if (tipView != null) {
            tipView.setRotation(displayRotation);
        }

        // Option views are turned only while the panel is tagged as showing them.
        if (faceTrackPanel.getTag() != null && faceTrackPanel.getTag().equals("FaceTracking") && faceTrackPanel.getVisibility() == View.VISIBLE) {
            applyRotationToView(R.id.face_option_all);
            applyRotationToView(R.id.face_option_face);
            applyRotationToView(R.id.face_option_object);
            applyRotationToView(R.id.face_option_custom);
        }
        // A parked action runs as soon as computeRotation accepts the new orientation; the tip
        // dialog is then dismissed.
        if (!rotationPending && pendingAction != null) {
            try {
                applyPreviewRotation(computeRotation(uiRotation));
                mainHandler.post(pendingAction);
                pendingAction = null;
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            } catch (Exception e) {
                // orientation still does not suit the stick, keep waiting
            }
        }

        if (deviceConnector != null) {
            deviceConnector.setArrowRotation(uiRotation);
        }
        if (filterPanel != null) {
            filterPanel.rotateToggleIcon(uiRotation);
        }
        int rotation = uiRotation;
        // Only with a connected stick: uiRotation 0 or 180 sets LED level 1, 90 or 270 sets 0.
        if (stickDevice != null && stickDevice.connected) {
            switch (rotation) {
                case 0:
                    stickDevice.setLedLevel(1);
                    break;
                case 90:
                    stickDevice.setLedLevel(0);
                    break;
                case 180:
                    stickDevice.setLedLevel(1);
                    break;
                case 270:
                    stickDevice.setLedLevel(0);
                    break;
            }
        }
    }

    /**
     * Sets rotationPending, which lets runAfterRotation skip the check, then gives the corrected
     * rotation to both overlays.
     */
    private void applyPreviewRotation(int rotation) {
        rotationPending = true;
        if (stickFaceView != null) {
            stickFaceView.setOrientation(rotation);
        }
        if (faceSurfaceView != null) {
            faceSurfaceView.setDeviceRotation(rotation);
        }
    }

    /**
     * Stops the background LE scan with the same callback that started it and clears both fields,
     * so the next forced start creates a new pair.
     */
    final void stopBleScan() {
        synchronized (bluetoothLock) {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(scanCallback);
                bluetoothAdapter = null;
                scanCallback = null;
            }
            return;
        }
    }

    /**
     * Key callbacks may arrive off the UI thread, so the toggle is posted.
     */
    private void toggleTrackingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleAutoShoot();
            }
        });
    }

    /**
     * Clears faces drawn by either overlay and the tracker's flags; each part is skipped when
     * null.
     */
    final void clearFaceOverlays() {
        if (stickFaceView != null) {
            stickFaceView.clearFaces();
        }
        if (faceSurfaceView != null) {
            faceSurfaceView.reset();
        }
        if (faceTracker != null) {
            faceTracker.clearFlags();
        }
    }

    /**
     * Posted to the UI thread like the tracking toggle.
     */
    private void togglePanelOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleFaceTrackingOptions();
            }
        });
    }

    /**
     * False when no tracker has been built.
     */
    final boolean isFaceTrackingActive() {
        return faceTracker != null ? faceTracker.isAnyActive() : false;
    }

    /**
     * Hands tracking display to the surface overlay: the camera runs its own face tracking and
     * stickFaceView is hidden and detached from the tracker.
     */
    final void switchToSurfaceOverlay() {
        cameraView.startFaceTracking();
        stickFaceView.clearFaces();
        stickFaceView.setVisibility(View.GONE);
        faceSurfaceView.reset();
        faceSurfaceView.setVisibility(View.VISIBLE);
        cameraView.setFaceListener(null);

        if (faceTracker != null) {
            faceTracker.setFaceView(null);
            faceTracker.setFaceSurfaceView(faceSurfaceView);
        }
    }

    /**
     * Scans for docks and remotes to list in the device panel; it does nothing unless the panel is
     * showing.
     */
    final void startBleDeviceScan() {
        if (deviceConnector != null && deviceConnector.isShowing()) {
            if (bleScanner == null) {
                bleScanner = new BluetoothScanner(this,
                        ProductCatalog.getChoiceProduct(this));
                bleScanner.setListener(new BluetoothScanner.ScanListener() {

                    @Override
                    public void onScanStarted() {
                    }

                    @Override
                    public void onDevicesFound(Map<String, BluetoothDevice> docks, Map<String, BluetoothDevice> remotes) {
                        new StringBuilder("samOnScanResult docks:").append(docks.size()).append(" remote:")
                                .append(remotes.size());
                        if (deviceConnector != null) {
                            deviceConnector.loadDevices(docks, remotes);
                        }
                    }

                    @Override
                    public void onScanError(boolean hasBle, boolean hasBleEnabled) {
                        // No BLE shows a long toast; BLE present but not enabled shows a short
                        // toast and closes the screen; any other error asks to turn Bluetooth on.
                        if (!hasBle) {
                            Toast.makeText(Main.this, "Device doesn't have BLE support!", Toast.LENGTH_LONG).show();
                        } else if (!hasBleEnabled) {
                            Toast.makeText(Main.this,
                                    "error_bluetooth_not_supported",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            showBluetoothDialog();
                        }
                    }
                });
            }
            bleScanner.start();
            if (deviceConnector != null) {
                deviceConnector.hideEmptyView();
            }
            // Stops the list scan 3.5 s after the latest start.
            mainHandler.removeCallbacks(stopSearchAction);
            mainHandler.postDelayed(stopSearchAction, 3500L);
        }
    }

    /**
     * Camera id 1 is treated as the front camera.
     */
    private boolean isFrontCamera() {
        return cameraView != null && 1 == cameraView.getCameraId();
    }

    /**
     * Stops the list scan and lets the panel update its empty state.
     */
    final void stopDeviceSearch() {
        if (bleScanner != null) {
            bleScanner.stop();
        }
        if (deviceConnector != null) {
            deviceConnector.updateEmptyView();
        }
    }

    /**
     * Picks the timer icon named after the seconds, 3 giving allproj_magicwand_time_3, or the off
     * icon for 0, and passes the delay to the tracker and both overlays.
     */
    final void updateTimerIcon() {
        if (timerSeconds > 0) {
            timerButton.setImageResource(ResourceLookup.getResourceId(this,
                    "drawable", "allproj_magicwand_time_" + timerSeconds));
        } else {
            timerButton.setImageResource(R.drawable.allproj_magicwand_time_off);
        }
        if (faceTracker != null) {
            faceTracker.setDelaySeconds(timerSeconds);
        }
        if (stickFaceView != null) {
            stickFaceView.setCountdownSeconds(timerSeconds);
        }
        if (faceSurfaceView != null) {
            faceSurfaceView.setCountdownSeconds(timerSeconds);
        }
    }

    /**
     * Fills the zoom bar from the camera, or hides it when the camera has no zoom.
     */
    final void setupZoomBar() {
        if (zoomSeekBar != null) {
            if (cameraView.zoomSupported) {
                mainHandler.postDelayed(new Runnable() {
                    // wait up to 50 times for the camera to report its zoom range
                    private int count = 50;

                    @Override
                    public void run() {
                        // Polls every 100 ms, at most 50 more times, until the camera reports a
                        // maximum zoom above 0, then uses whatever it reports.
                        if (cameraView.getMaxZoom() == 0 && count-- > 0) {
                            mainHandler.postDelayed(this, 100);
                            return;
                        }
                        zoomSeekBar.setMax(cameraView.getMaxZoom());
                        // The listener is detached so setting progress doesn't write zoom back to
                        // the camera.
                        zoomSeekBar.setOnSeekBarChangeListener(null);
                        zoomSeekBar.setProgress(cameraView.getZoom());
                        zoomSeekBar.setOnSeekBarChangeListener(zoomChangeListener);
                    }
                }, 100);
            } else {
                zoomSeekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Double tap: starts tracking mode 501 once the orientation check passes.
     */
    private void startDefaultTracking() {
        runAfterRotation(new Runnable() {
            @Override
            public void run() {
                if (faceTracker != null) {
                    faceTracker.trigger501();
                }
            }
        });
    }

    /**
     * Shows the zoom bar and starts one thread that hides it after 3 s without a touch.
     */
    private void showZoomBar() {
        if (zoomSeekBar != null && cameraView.zoomSupported) {
            lastZoomTouchTime = System.currentTimeMillis();
            zoomSeekBar.setVisibility(View.VISIBLE);
            if (zoomHideThread == null) {
                zoomHideThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Checks once a second, so the bar hides between 3 and 4 s after the last
                        // change.
                        while (System.currentTimeMillis() - lastZoomTouchTime < 3000) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Cleared before the hide is posted so the next touch can start a new
                        // thread.
                        zoomHideThread = null;
                        if (!isFinishing()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    zoomSeekBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                });
                zoomHideThread.start();
            }
        }
    }

    /**
     * Shows the zoom warning directly on the UI thread or posts it from other threads.
     */
    final void notifyZoomNotSupported() {
        if (ScreenUtils.isUiThread()) {
            showZoomNotSupported();
        } else if (!isFinishing() && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showZoomNotSupported();
                }
            });
        }
    }

    /**
     * Switches to the surface overlay when remote config and FaceUtil enable software tracking,
     * then starts tracking mode 502 after the orientation check.
     */
    private void initFaceTracking() {
        RemoteConfig.getInstance();
        if (RemoteConfig.isStartSWFaceTrackingAuto() && FaceUtil.isEnable) {
            switchToSurfaceOverlay();
        }
        runAfterRotation(new Runnable() {
            @Override
            public void run() {
                if (faceTracker != null) {
                    faceTracker.trigger502();
                }
            }
        });
    }

    /**
     * Closes the options panel when it is open and selected, otherwise opens it and inflates the
     * options.
     */
    private void toggleFaceTrackingOptions() {
        if (faceTrackButton.isSelected() && faceTrackPanel.getVisibility() == View.VISIBLE) {
            faceTrackButton.setSelected(false);
            faceTrackPanel.removeAllViews();
            faceTrackPanel.setVisibility(View.GONE);
            faceTrackPanel.setTag(null);
            if (faceTracker.isAnyActive()) {
                CloserNotice.show(this, getString(R.string.Stop) + getString(R.string.Face_Mode), 0,
                        uiRotation);
            }
            if (faceTracker != null) {
                faceTracker.clearHistory();
            }
            resetPanels();
        } else {
            // Starts the 5 s auto-hide before the options are added.
            showFaceTrackingOptions();
            inflateFaceOptionsPanel();
            faceTrackButton.setSelected(true);
            faceTrackPanel.setTag("FaceTracking");
        }
    }

    /**
     * Cancels the previous toast so repeated presses show one message.
     */
    private void showZoomNotSupported() {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, R.string.gw_zoom_not_support,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Resets tracking and refreshes the zoom bar, since the new camera may report a different zoom
     * range.
     */
    private void switchCamera() {
        resetPanels();
        cameraView.switchCamera();
        setupZoomBar();
    }

    /**
     * Moves the bar to the camera's zoom on the UI thread, posting when called from elsewhere.
     */
    final void syncZoomBar() {
        if (zoomSeekBar != null) {
            if (ScreenUtils.isUiThread()) {
                updateZoomBar();
            } else {
                if (!isFinishing() && mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateZoomBar();
                        }
                    });
                }
            }
        }
    }

    /**
     * Updates range and progress with the listener detached, then shows the bar for another 3 s.
     */
    private void updateZoomBar() {
        if (zoomSeekBar != null) {
            if (cameraView.getMaxZoom() != zoomSeekBar.getMax()) {
                zoomSeekBar.setMax(cameraView.getMaxZoom());
            }
            zoomSeekBar.setOnSeekBarChangeListener(null);
            zoomSeekBar.setProgress(cameraView.getZoom());
            zoomSeekBar.setOnSeekBarChangeListener(zoomChangeListener);
            showZoomBar();
        }
    }

    /**
     * Shows the options panel and starts one thread that hides it 5 s after the latest call or
     * once the panel is hidden some other way.
     */
    final void showFaceTrackingOptions() {
        if (faceTrackPanel != null) {
            lastPanelTime = System.currentTimeMillis();
            faceTrackPanel.setVisibility(View.VISIBLE);

            if (panelHideThread == null) {
                panelHideThread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Checked once a second; the loop also ends early when the panel is gone.
                        while (System.currentTimeMillis() - lastPanelTime < 5000
                                && faceTrackPanel != null
                                && faceTrackPanel.getVisibility() == View.VISIBLE) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        faceTrackPanel
                                                .setVisibility(View.GONE);
                                        // The track button stays selected while a tracking mode is
                                        // still active.
                                        if (!faceTracker.isAnyActive()) {
                                            faceTrackButton.setSelected(false);
                                        }
                                    }
                                }
                            });
                        }
                        // Cleared after posting so the next call can start a new thread.
                        panelHideThread = null;
                    }

                });
                panelHideThread.start();
            }
        }
    }

    /**
     * Icons for flash modes 1, 2 and 3; any other value leaves the icon as it is.
     */
    final void updateFlashIcon() {
        if (flashMode == 1) {
            flashButton.setImageResource(R.drawable.allproj_magicwand_flash_auto);
        } else if (flashMode == 2) {
            flashButton.setImageResource(R.drawable.allproj_magicwand_flash_on);
        } else if (flashMode == 3) {
            flashButton.setImageResource(R.drawable.allproj_magicwand_flash_off);
        }
    }

    /**
     * Builds the whole screen once, before the lifecycle methods use its fields.
     */
    @Override
    protected final void setupContent() {
        // Without camera permission both camera and audio are asked for; otherwise only audio.
        // onRequestPermissionsResult, for PermissionHelper's request code, opens the camera or
        // finishes.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            };
            PermissionHelper.requestPermissions(this, permissions, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                }
            });
        } else {
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO);
        }
        setContentView(R.layout.stick_main);

        StorageInitializer.getInstance();
        imageLoader = new ImageLoader();
        ActivityTracker.getInstance();
        ActivityTracker.addActivity(this);

        // 初始化照片和录像存放地址
        StorageInitializer.createDirectories(Environment.getExternalStorageDirectory() + "/Fiedora", FileUtils.getVideoDir(),
                FileUtils.getWorkDir(), FileUtils.getPhotoDir(), FileUtils.getRootDir() + "ImageIcon",
                FileUtils.getRootDir() + "Capture", FileUtils.getPhotoDir());

        RemoteConfig.getInstance();
        // Timer choices are read before the default timer value is checked against them below.
        timerOptions = RemoteConfig.getStickTimerSecList();
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.iflytek_cloud_app_id));

        displayMetrics = CameraHelper2.getDisplayMetrics2(this);

        overlayResources = new HintPlayer(this);
        // Sound ids 1 and 2 are the shutter and recording start sounds.
        overlayResources.addHint(1, R.raw.camera_shutter);
        overlayResources.addHint(2, R.raw.record_beep);

        // width left beside a 4:3 preview on a 16:9 screen
        thumbnailSize = previewMargin = (displayMetrics.heightPixels * 16 / 9 - (int) (displayMetrics.heightPixels * 1.33F)) / 2;

        cameraView = (CameraView) findViewById(R.id.camera_view);
        cameraView.setShutterSoundPlayer(overlayResources);
        // Captured photos and videos reach this screen through Main$3.
        cameraView.setCaptureListener(new Main$3(this));

        // left side bar
        sideBar = (LinearLayout) findViewById(R.id.side_bar);
        // Left bar and right panel both take the width beside the preview computed above.
        sideBar.getLayoutParams().width = previewMargin;

        // mode buttons
        faceModeButton = (ImageView) findViewById(R.id.btn_face_mode);
        soundButton = (ImageView) findViewById(R.id.btn_sound);
        timerButton = (ImageView) findViewById(R.id.btn_timer);
        modeButton = (ImageView) findViewById(R.id.btn_mode);
        flashButton = (ImageView) findViewById(R.id.btn_flash);
        // Restores the stored sound and flash settings before the buttons show them.
        soundMuted = SettingsStore.isShutterSound(this);
        if (soundButton != null) {
            soundButton.setSelected(!soundMuted);
        }
        flashMode = AddressPrefs.getFlashMode(this);
        updateFlashIcon();
        // One listener serves the side bar buttons and tells them apart by identity.
        View.OnClickListener modeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == faceModeButton) {
                    showDevicePanel();
                } else if (soundButton != null && view == soundButton) {
                    toggleShutterSound();
                } else if (view == timerButton) {
                    // The timer button runs Main$18.
                    new Main$18(Main.this).run();
                } else if (view == modeButton) {
                    showFilterPanel();
                } else if (view == flashButton) {
                    cycleFlashMode();
                } else if (view == secondaryButton) {
                    switchCamera();
                }
            }
        };
        faceModeButton.setOnClickListener(modeListener);
        if (null != soundButton) {
            soundButton.setOnClickListener(modeListener);
        }
        timerButton.setOnClickListener(modeListener);
        modeButton.setOnClickListener(modeListener);
        flashButton.setOnClickListener(modeListener);
        secondaryButton = (ImageView) findViewById(R.id.btn_secondary);
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(modeListener);
        }
        auxButton = (ImageView) findViewById(R.id.btn_aux);
        if (auxButton != null) {
            auxButton.setOnClickListener(modeListener);
        }
        rightPanel = (LinearLayout) findViewById(R.id.right_panel);
        rightPanel.getLayoutParams().width = thumbnailSize;

        faceTrackButton = (ImageView) findViewById(R.id.btn_face_track);
        faceTrackButton.setVisibility(View.VISIBLE);
        photoModeButton = (ImageView) findViewById(R.id.btn_photo_mode);
        videoModeButton = (ImageView) findViewById(R.id.btn_video_mode);
        shutterButton = (ImageView) findViewById(R.id.btn_shutter);
        galleryButton = (ImageView) findViewById(R.id.btn_gallery);

        photoModeButton.setSelected(true);
        videoModeButton.setSelected(false);
        shutterButton.setImageResource(R.drawable.allproj_magicwand_take);

        // Thumbnail is loaded once now and again in onRestart and after each save.
        refreshGalleryThumbnail();

        // One listener serves the right panel buttons.
        View.OnClickListener shutterListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view == faceTrackButton) {
                    toggleFaceTrackingOptions();
                } else if (view == shutterButton) {
                    if (cameraView.recording) {
                        stopRecording();
                    } else if (captureMode == 1) {
                        // Photo mode goes through the tracker's countdown with Main$2; video mode
                        // starts recording at once.
                        faceTracker.startCountdown(new Main$2(Main.this));
                    } else {
                        startRecordingUi();
                    }
                } else if (view == galleryButton) {
                    openGallery();
                } else if (view == photoModeButton) {
                    if (captureMode != 1) {
                        toggleCaptureMode();
                    }
                } else if (view == videoModeButton) {
                    if (captureMode != 2) {
                        toggleCaptureMode();
                    }
                }
            }
        };
        faceTrackButton.setOnClickListener(shutterListener);
        shutterButton.setOnClickListener(shutterListener);
        galleryButton.setOnClickListener(shutterListener);
        photoModeButton.setOnClickListener(shutterListener);
        videoModeButton.setOnClickListener(shutterListener);

        // The bar may be absent from the layout.
        zoomSeekBar = (VerticalSeekBar) findViewById(R.id.zoom_seek_bar);
        if (zoomSeekBar != null) {
            zoomSeekBar.setMax(cameraView.getMaxZoom());
        }
        // Zoom starts at 0 and setupZoomBar then reads the real range once the camera reports it.
        cameraView.setZoom(0);

        setupZoomBar();

        faceTrackPanel = (LinearLayout) findViewById(R.id.face_track_panel);
        // Same width as the side bars plus one density unit: 242 + 3 = 245 px for a 1080 px high
        // screen at density 3.
        faceTrackPanel.getLayoutParams().width = (displayMetrics.heightPixels * 16 / 9 - (int) (displayMetrics.heightPixels * 1.33F)) / 2
                + (int) (1.0F * displayMetrics.density);

        buttonGroup = (ViewGroup) findViewById(R.id.button_group);

        hintText = (TextView) findViewById(R.id.hint_text);

        // The connected stick is read once here; it can be null.
        deviceManager = new DockManager(this);
        stickDevice = deviceManager.getConnectedDevice();
        initDeviceState();
        // A connected stick is sent its init command and the enter-camera message.
        if (stickDevice != null && stickDevice.connected) {
            stickDevice.sendInitCommand();
            stickDevice.writeBytes(CameraMessage.ENTER_CAMERA);
        }
        // One CountdownCallback is shared by both overlays and animateCountdown.
        zoomController = new CountdownCallback(this, overlayResources,
                cameraView);
        View includeFaceTipLayout = LayoutInflater.from(this).inflate(R.layout.face_tip_overlay, null);
        FrameLayout.LayoutParams paramsOverLay = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        paramsOverLay.gravity = Gravity.CENTER;
        // The tip overlay is added above the main layout and fills the window.
        addContentView(includeFaceTipLayout, paramsOverLay);

        faceTipText = (TextView) includeFaceTipLayout.findViewById(R.id.face_tip_text);
        AddressPrefs.applyFont(faceTipText);
        faceHintImage = (ImageView) includeFaceTipLayout.findViewById(R.id.face_hint_image);
        int pd;

        // Padding is 8% of the larger screen side: 1920 x 1080 gives 153 px.
        if (this.displayMetrics.widthPixels > this.displayMetrics.heightPixels) {
            pd = (int) (this.displayMetrics.widthPixels * 0.08f);
        } else {
            pd = (int) (this.displayMetrics.heightPixels * 0.08f);
        }
        faceHintImage.setPadding(pd, pd, pd, pd);
        stickFaceView = (StickFaceView) findViewById(R.id.stick_face_view);
        stickFaceView.setListener(zoomController);
        stickFaceView.setCameraView(cameraView);
        stickFaceView.setController(deviceManager);
        stickFaceView.setCountdownText(faceTipText);
        RemoteConfig.getInstance();
        // Remote config can turn off the indicator image for both overlays.
        if (RemoteConfig.isDoubleModeFrameOff()) {
            stickFaceView.setIndicatorView((ImageView) null);
        } else {
            stickFaceView.setIndicatorView(faceHintImage);
        }

        if (DeviceFeatures.isTabletLayout()) {
            stickFaceView.setOverlayView(LayoutInflater.from(this).inflate(R.layout.face_frame_tablet, null));
        } else {
            stickFaceView.setOverlayView(LayoutInflater.from(this).inflate(R.layout.face_frame, null));
        }

        cameraView.setFaceStateListener(new Main$4(this));

        faceSurfaceView = (StickFaceSurfaceView) findViewById(R.id.face_surface_view);

        // Drawn above the camera surface with a translucent format so the preview shows through.
        faceSurfaceView.setZOrderOnTop(true);
        faceSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        faceSurfaceView.setCameraView(cameraView);
        faceSurfaceView.setController(deviceManager);
        faceSurfaceView.setCountText(faceTipText);
        RemoteConfig.getInstance();
        if (RemoteConfig.isDoubleModeFrameOff()) {
            faceSurfaceView.setIndicatorView((ImageView) null);
        } else {
            faceSurfaceView.setIndicatorView(faceHintImage);
        }
        faceSurfaceView.setCountdownCallback(zoomController);

        if (DeviceFeatures.isTabletLayout()) {
            faceSurfaceView.setOverlayView(LayoutInflater.from(this)
                    .inflate(R.layout.surface_face_frame_tablet, null));
        } else {
            // Phone layout looked up by name; no overlay is set when it isn't found.
            int resId = WFApp.getInstance().getResourceId("layout", "gw_swfacetracking_frame");
            if (resId > 0) {
                faceSurfaceView.setOverlayView(LayoutInflater.from(this)
                        .inflate(resId, null));
            }
        }
        cameraView.setFacesListener(new Main$35(this));
        cameraView.setPreviewSizeListener(new CameraView.PreviewSizeListener() {

            @Override
            public void onPreviewSize(int width, int height) {
                if (stickFaceView != null) {
                    stickFaceView.updateGuideRect();
                }
                if (faceSurfaceView != null) {
                    faceSurfaceView.updateCenterRect();
                }
                // the 640x480 software tracking preview is reported here instead of resizing the views
                new Main$36(Main.this).onPreviewSize(width, height);
            }

        });

        // Takes both overlays; switchToViewOverlay and switchToSurfaceOverlay later choose which
        // one it draws to.
        faceTracker = new CameraController2(deviceManager, cameraView,
                stickFaceView, faceSurfaceView);
        faceTracker.setListener(new MainCaptureListener(this));

        // Gives the dock time to report its connection before tracking starts.
        mainHandler.postDelayed(faceInitAction, 1500L);

        timerRotateLayout = (RotateLayout) findViewById(R.id.timer_layout);
        blinkIcon = (ImageView) findViewById(R.id.blink_icon);
        timerText = (TextView) findViewById(R.id.timer_text);
        recordButton = (ImageView) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAutoShoot();
            }
        });
        infoRotateLayout = (RotateLayout) findViewById(R.id.info_layout);
        // The control panel exists only when the layout has info_layout.
        if (infoRotateLayout != null) {
            rotateHelper = new ControlPanel(infoRotateLayout, true);
            rotateHelper.setCallback(new Main$43(this));
        }

        deviceLayout = (FrameLayout) findViewById(R.id.device_layout);
        overlayLayout = (FrameLayout) findViewById(R.id.overlay_layout);
        gestureHandler = new GestureHandler();
        gestureHandler.setCallback(new GestureHandler.Callback() {
            @Override
            public void onSingleTap() {
                animateGestureIcon();
            }

            @Override
            public void onDoubleTap() {
                startDefaultTracking();
            }

            @Override
            public void onLongPress() {
                switchToManualMode();
            }
        });

        // Touches on the preview feed the gesture detector.
        GestureDetector gestureDetector = new GestureDetector(gestureHandler);
        TouchGestureListener touchListener = new TouchGestureListener(gestureDetector);
        cameraView.setOnTouchListener(touchListener);

        RemoteConfig.getInstance();
        String defaultTimerSec = ConfigStore.getInstance().getValue("Gw", "stickTimerSecDef");
        // The stored timer falls back to the configured default, or 1 when none is configured.
        timerSeconds = SettingsStore.getTimerSecNew(this, !TextUtils.isEmpty(defaultTimerSec) ? Integer.parseInt(defaultTimerSec) : 1);
        // fall back to the first non-zero option when the stored value is not offered
        if (!timerOptions.contains(timerSeconds)) {
            // An unknown value takes the first non-zero choice: options 0, 3, 5, 10 with a stored
            // 2 give 3.
            if (timerOptions.get(0).intValue() == 0) {
                timerSeconds = timerOptions.get(1).intValue();
            } else {
                timerSeconds = timerOptions.get(0).intValue();
            }
        }

        updateTimerIcon();
        tipView = new TipView(this, R.layout.tip_view);
        // Each reading is rounded for the UI and also passed raw to the camera view.
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                handleOrientation(orientation);
                cameraView.updateOrientation(orientation);
            }
        };
        // Logs device details once the screen is built.
        DeviceInfo.logDevice(this);
    }

    /**
     * Deselects the track button, clears overlays and removes the options, then tells each overlay
     * whether detection should go on from the tracker's current state.
     */
    public final void resetPanels() {
        if (faceTrackButton != null) {
            faceTrackButton.setSelected(false);
        }
        clearFaceOverlays();
        if (faceTrackPanel != null) {
            faceTrackPanel.removeAllViews();
            faceTrackPanel.setVisibility(View.GONE);
            faceTrackPanel.setTag(null);
        }
        if (stickFaceView != null) {
            stickFaceView.setDetecting(isFaceTrackingActive());
        }
        if (faceSurfaceView != null) {
            faceSurfaceView.setFaceDetectEnabled(isFaceTrackingActive());
        }
    }

    /**
     * Exposure is reset to 0 on exit, as onDestroy does too.
     */
    @Override
    public final void onPrepareExit() {
        SettingsStore.setExposureValue(this, 0);
    }

    /**
     * Supported keys are consumed on both press and release, but only the press is dispatched, so
     * their releases never reach super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = KeyHandler.isSupportedKey(event.getKeyCode());
        if (consumed && event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyHandler.dispatch(event.getKeyCode(), keyCallback);
        }
        return consumed || super.dispatchKeyEvent(event);
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
    }

    /**
     * Removes the screen from ActivityTracker after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityTracker.getInstance();
        ActivityTracker.removeActivity(this);
    }

    /**
     * Request 100 is the Setting screen: sound and face mode are re-read through Main$10 whatever
     * its result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // the settings screen may have changed the shutter sound or the face mode
            Main$10 settings = new Main$10(this);
            settings.onShutterSoundChanged();
            settings.onFaceModeChanged();
        }
        // Result 100 locks the controls; every other case also goes to super.
        if (requestCode == 100 && resultCode == 100) {
            disableControls();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back stops a recording, subject to the 2 s guard, instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (cameraView.recording) {
            stopRecording();
        } else {
            finish();
        }
    }

    /**
     * Releases the dock and location, swaps in an empty view and drops view and device references;
     * callbacks that run later find these fields null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (deviceManager != null) {
            deviceManager.release();
        }

        if (cameraView != null) {
            cameraView.stopLocation();
        }

        setContentView(new View(this));

        displayMetrics = null;
        cameraView = null;
        sideBar = null;
        faceModeButton = null;
        soundButton = null;
        timerButton = null;
        modeButton = null;
        flashButton = null;
        faceTrackButton = null;
        shutterButton = null;
        galleryButton = null;
        rightPanel = null;
        hintText = null;
        // mainHandler becomes null; several callbacks check it before posting.
        mainHandler = null;
        timerHandler.removeCallbacksAndMessages(null);
        stickFaceView = null;
        faceSurfaceView = null;
        tipView = null;
        faceNotSupportDialog = null;
        faceNotSupportAllDialog = null;
        deviceManager = null;
        stickDevice = null;
        faceTrackPanel = null;
        setContentView(new View(this));
        System.gc();
        System.runFinalization();
        SettingsStore.setExposureValue(this, 0);
    }

    /**
     * Brightness is restored only when onResume saved it under the same remote config flag.
     */
    @Override
    protected void onPause() {
        super.onPause();

        RemoteConfig.getInstance();
        if (RemoteConfig.isIncreaseScreenBrightness()) {
            restoreBrightness();
        }
        // Pausing stops both scans, ends any recording (even within its first two seconds, which
        // stopRecording ignores otherwise), cancels tracking and unlocks the controls.
        stopBleScan();
        stopDeviceSearch();
        if (cameraView != null && cameraView.recording) {
            startTime = 0L;
            stopRecording();
        }
        if (deviceManager != null) {
            deviceManager.stopScan();
        }
        if (faceTracker != null) {
            faceTracker.cancelAll();
        }
        resetPanels();
        enableControls();
        // Paired with enable in onResume.
        orientationListener.disable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without the camera permission the activity closes.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                cameraView.openCamera();
            } else {
                finish();
            }
        }
    }

    /**
     * Coming back from another screen refreshes the thumbnail and re-reads the stick state.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        refreshGalleryThumbnail();
        initDeviceState();
    }

    /**
     * Resuming saves brightness if configured, logs the screen, starts orientation tracking and
     * restarts the scans.
     */
    @Override
    protected void onResume() {
        super.onResume();

        RemoteConfig.getInstance();
        if (RemoteConfig.isIncreaseScreenBrightness()) {
            saveBrightness();
        }
        String gaName = getString(R.string.ga_stick);
        if (gaName != null) {
            com.galnovio.wonderfie.analytics.Analytics.getInstance().trackScreen(this, gaName);
        }
        // Orientation is required; without it the screen shows a notice and closes.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            CloserNotice.show(this, "Can't DetectOrientation", 0, uiRotation);
            finish();
        }
        // Applies the current orientation before any tracking action can run.
        updateDisplayRotation();
        // Does nothing unless the device panel is showing.
        startBleDeviceScan();
        startBleScan(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Drops every pending mainHandler task, including the delayed scan stops, tip hides, flash
     * save and faceInitAction.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky full screen is set again on every focus gain from KitKat on.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


    // accessors of the inner classes kept in their own files

    static void access$2100(Main main) {
        main.stopRecording();
    }

    static void access$2700(Main main) {
        main.clearFaceOverlays();
    }

    static void access$3400(Main main) {
        main.showFaceNotSupportDialog();
    }

    static void access$3500(Main main) {
        main.showFaceNotSupportAllDialog();
    }

    /**
     * Lets a class in another file hide a view with the same weighted-layout rule.
     */
    static void access$4200(ImageView view) {
        hideView(view);
    }

    static void access$4400(Main main, int mode, boolean selected) {
        main.setFaceOptionSelected(mode, selected);
    }

    static void access$4500(Main main, TextView view, int seconds) {
        main.animateCountdown(view, seconds);
    }

    static void access$4700(Main main, String path, String thumbnailPath, long duration) {
        main.saveVideo(path, thumbnailPath, duration);
    }

    /** Saves the photo on a worker thread, shows its thumbnail and queues its beauty copy. */
    static void access$4900(Main main, byte[] data, boolean showThumbnail) {
        new Thread(new Main$47(main, data, showThumbnail)).start();
    }

    static void access$6800(Main main) {
        main.switchToViewOverlay();
    }

    static void access$6900(Main main) {
        // Lets a later unsupported event build the dialog again.
        main.faceNotSupportDialog = null;
    }
}
