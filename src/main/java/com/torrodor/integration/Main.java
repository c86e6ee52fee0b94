/*
 * Builds the dock camera screen in setupContent: it finds the views, wires the camera view, both
 * face overlays and the object tracker to one DockManager, and registers click, seek, touch and
 * dock-data listeners. Taps, the dock's shutter key and the settings drawer all lead into a few
 * methods, such as takePhoto, the tracking mode switches and the live start and stop pair. Those
 * methods change shared fields like captureMode, trackingActive and the live flags, which later
 * handlers read. UI work runs on the main-thread handler, picture bytes on a worker thread's
 * handler and live messages on a third; onDestroy clears all three. The static access methods take
 * the screen as their first argument and act on its fields and views.
 */
package com.torrodor.integration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.FileUtils;
import com.iflytek.facedemo.util.FaceUtil;
import com.torrodor.application.App;
import com.torrodor.ble.BleManager;
import com.torrodor.ble.CameraMessage;
import com.torrodor.ble.DockManager;
import com.torrodor.ble.firmware.FirmwareUpdater;
import com.torrodor.bluetooth.BluetoothScanner;
import com.torrodor.bluetooth.CameraIntentFactory;
import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.bluetooth2.HintPlayer;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.bluetooth2.StorageInitializer;
import com.torrodor.camare.GestureRecognitionView;
import com.torrodor.camare.GestureTrackController;
import com.torrodor.camare.GestureTracker;
import com.torrodor.camare.ObjectTrackView;
import com.torrodor.camera.CameraController2;
import com.torrodor.camera.CameraHelper2;
import com.torrodor.camera.CameraView;
import com.torrodor.camera.FaceSurfaceView;
import com.torrodor.camera.FaceView;
import com.torrodor.control.ControlPanel;
import com.torrodor.countdown.CountdownCallback;
import com.torrodor.control.FilterPanel;
import com.torrodor.control.GestureOverlayManager;
import com.torrodor.control.GimbalModeUtil;
import com.torrodor.control.GimbalStatusHelper;
import com.torrodor.control.SettingsActionListener;
import com.torrodor.control.SettingsItemBuilder;
import com.torrodor.device.DevicePanel;
import com.torrodor.gesture.GestureHandler;
import com.torrodor.gui.LiveItemAdapter;
import com.torrodor.gui.OptionPanel;
import com.torrodor.lib.CustomActivity;
import com.galnovio.util.permission.PermissionHelper;
import com.torrodor.lib.SettingsStore;
import com.torrodor.live.LiveAction;
import com.torrodor.live.LiveItem;
import com.torrodor.panorama.PanoramaCapture;
import com.torrodor.panorama.Stitcher;
import com.torrodor.rotate.ui.RotateLayout;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The dock camera screen: photo and video, face tracking with the dock, the settings drawer,
 * manual exposure, crop ratios, the device picker and the entries to panorama, object and
 * gesture tracking and live.
 */
public class Main extends CustomActivity implements SettingsActionListener {
    /** "PicBot" switches the screen to the PicBot layout (config Gw/UIMode). */
    static String uiMode = "Normal";
    /** The live options panel's privacy choices and their names, by privacy code (0 public, 1 unlisted, 2 private). */
    static final int[] LIVE_PRIVACY_CHOICES = {R.id.live_privacy_public, R.id.live_privacy_unlisted, R.id.live_privacy_private};
    /**
     * Indexed by liveAction.getPrivacy() in refreshLiveInfo, so this order must match
     * LIVE_PRIVACY_CHOICES and the privacy codes; a code outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    static final int[] LIVE_PRIVACY_NAMES = {R.string.gw_live_yt_public, R.string.gw_live_yt_unlisted, R.string.gw_live_yt_private};

    CameraView cameraView;
    FaceView faceView;
    FaceSurfaceView faceSurfaceView;
    ObjectTrackView objectTrackView;
    CameraController2 cameraController;
    GestureOverlayManager gestureOverlayManager;
    GestureTrackController trackingState;
    /**
     * The one DockManager shared by the controller, the face overlays, the object tracker, the
     * device panel and the settings rows.
     */
    DockManager connectionManager;
    DevicePanel deviceConnector;
    BluetoothScanner bleScanner;
    LiveAction liveAction;
    OptionPanel optionPanel;
    /**
     * Shares panelContainer with optionPanel: optionPanel holds the live menus, this one the speed
     * and quality choices, and closePopups hides both.
     */
    OptionPanel modalPanel;
    FilterPanel settingsPanel;
    SettingsItemBuilder settingsBuilder;
    GimbalStatusHelper gimbalStatusHelper;
    ControlPanel controlPanel;
    ImageLoader imageLoader;
    HintPlayer hintPlayer;
    ReactionController reactionController;
    LiveItemAdapter liveOptionAdapter;
    final List<LiveItem> liveItemList = new ArrayList<>();
    Handler handler = new Handler();
    Handler workHandler;
    Handler liveHandler;
    DisplayMetrics displayMetrics;

    RelativeLayout mainLayout;
    FrameLayout overlayContainer;
    RelativeLayout popupContainer;
    FrameLayout panelContainer;
    ViewGroup settingsDrawer;
    LinearLayout menuBar;
    LinearLayout videoOptions;
    View videoOption2;
    View flashlightButton;
    View faceTrackMenuButton;
    View cameraSwitchButton;
    View gimbalToggleButton;
    View liveOptionsPanel;
    View livePanel;
    ImageView galleryThumbnail;
    View recordButton;
    TextView countdownText;
    TextView recordTimeText;
    TextView liveStatusText;
    TextView liveInfoText;
    TextView tipText;
    Toast faceLostHint;
    Toast closerNotice;
    Dialog guideView;
    Dialog trackingDialog;
    SeekBar zoomBar;

    /**
     * 1 photo, 2 video, 3 live, as set by access$26100 and access$4900; takePhoto reads it to
     * choose between a picture and the video options.
     */
    int captureMode = 1;
    /**
     * Cycles 1, 2, 3 in cycleFlashMode, labelled auto, on and off; it starts at auto and is handed
     * to the camera view in setupContent.
     */
    int flashMode = 1;
    int recordMode;
    int recordFacing;
    /**
     * One of 501..504, the four face tracking modes; isAutoTracking counts 501 to 503, and
     * access$4700 maps them to the overlays' modes 1 to 4.
     */
    int objectTrackingMode = 501;
    int videoOptionSelected;
    /**
     * Side in pixels of the square thumbnails loaded in access$5400: a sixth of the screen height,
     * e.g. 1920 / 6 = 320.
     */
    int previewSize;
    int uiRotation;
    /**
     * Set by access$4700 and cleared by stopTrackingViews; switchCamera restarts tracking only
     * while it is true.
     */
    boolean trackingActive;
    /**
     * True from startLive until stopLiveBroadcast; while it is set, takePhoto and
     * updateRecordingUi treat the shutter as a live control.
     */
    boolean liveActive;
    boolean liveStarted;
    boolean liveConnected;
    boolean liveConnecting;
    /**
     * Set when a live start comes before the camera is open; access$7600 clears it.
     */
    boolean pendingStartLive;
    boolean pendingStartLiveAlternate;
    boolean previewSnapshotRequested;
    long recordDuration;
    /**
     * The recording timer's zero point; recordTimerRunnable and both stop methods subtract it from
     * the current time.
     */
    long recordStartTime;
    long lastRemoteScanTime;
    long lastDockScanTime;
    long scanIntervalMillis = 1000L;
    Runnable pendingLiveRunnable;
    PanoramaCapture panoramaCapture;

    /** The stitched panorama is kept with the photos and shown as the gallery thumbnail. */
    final Stitcher.StitchListener stitchListener = new Stitcher.StitchListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFailed(boolean singlePass) {
            // runOnUiThread runs the handler at once when already on the UI thread and posts it
            // otherwise; singlePass is not read here.
            runOnUiThread(new Main$49$1(new Main$49(Main.this)));
        }

        @Override
        public void onStitched(Bitmap bitmap) {
            try {
                // The name carries the current time in milliseconds, so each stitch gets its own
                // file in the photo folder.
                BitmapFileUtils.saveBitmap(bitmap, FileUtils.getPhotoDir() + File.separator + "fiebot_" + System.currentTimeMillis() + ".jpg", 95);
            } catch (java.io.IOException e) {
                // A failed save is only logged; the thumbnail is still updated with the bitmap
                // below.
                e.printStackTrace();
            }
            runOnUiThread(new Main$8(Main.this, bitmap));
        }
    };

    /** Shows the running recording time once a second. */
    final Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed seconds are split into hours, minutes and seconds: 3725 s shows 01:02:05.
            long seconds = (System.currentTimeMillis() - recordStartTime) / 1000L;
            recordTimeText.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            // Reposts itself every second until stopRecording or stopLiveBroadcast removes it from
            // handler.
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected final void setupContent() {
        // The request is asynchronous, so the layout is still built before the user answers.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            PermissionHelper.requestPermission(this, Manifest.permission.CAMERA);
        }
        setContentView(R.layout.integration_main);
        // A background looper for picture bytes (access$5700, access$5800); onDestroy quits it.
        HandlerThread worker = new HandlerThread("integration-main");
        worker.start();
        workHandler = new Handler(worker.getLooper());
        liveHandler = new Main$62(this);
        imageLoader = new ImageLoader();
        displayMetrics = CameraHelper2.getDisplayMetrics2(this);
        previewSize = displayMetrics.heightPixels / 6;
        // Any Gw/UIMode value other than exactly "PicBot" falls back to the normal layout.
        uiMode = "PicBot".equals(ConfigStore.getInstance().getValue("Gw", "UIMode")) ? "PicBot" : "Normal";
        // The photo and video folders, and the ones recordings and their thumbnails are written to.
        StorageInitializer.getInstance();
        StorageInitializer.createDirectories(FileUtils.getPhotoDir(), FileUtils.getVideoDir(), StorageInitializer.videoDir, StorageInitializer.thumbDir);
        RemoteConfig.apply(this);

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        overlayContainer = (FrameLayout) findViewById(R.id.overlay_container);
        popupContainer = (RelativeLayout) findViewById(R.id.popup_container);
        panelContainer = (FrameLayout) findViewById(R.id.panel_container);
        settingsDrawer = (ViewGroup) findViewById(R.id.settings_drawer);
        menuBar = (LinearLayout) findViewById(R.id.menu_bar);
        videoOptions = (LinearLayout) findViewById(R.id.video_options);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        recordTimeText = (TextView) findViewById(R.id.record_time);
        liveStatusText = (TextView) findViewById(R.id.live_status);
        liveInfoText = (TextView) findViewById(R.id.live_info);
        tipText = (TextView) findViewById(R.id.tip_text);
        livePanel = findViewById(R.id.live_panel);
        liveOptionsPanel = findViewById(R.id.live_options_panel);
        faceLostHint = Toast.makeText(this, R.string.gw_face_lost, Toast.LENGTH_LONG);
        closerNotice = Toast.makeText(this, R.string.gw_move_closer, Toast.LENGTH_LONG);
        optionPanel = new OptionPanel(this, panelContainer);
        modalPanel = new OptionPanel(this, panelContainer);
        // Live reactions appear in the live_reaction text view, one at a time.
        reactionController = new ReactionController((TextView) findViewById(R.id.live_reaction));

        connectionManager = new DockManager(this);
        cameraView = (CameraView) findViewById(R.id.camera_view);
        faceView = (FaceView) findViewById(R.id.face_view);
        faceSurfaceView = (FaceSurfaceView) findViewById(R.id.face_surface_view);
        objectTrackView = (ObjectTrackView) findViewById(R.id.object_track_view);
        trackingState = GestureTrackController.getInstance();
        // The controller moves the dock through connectionManager and reads frames from
        // cameraView.
        cameraController = new CameraController2(connectionManager, cameraView, null, null);
        cameraController.setListener(new Main$48(this));

        cameraView.setCaptureListener(new Main$27(this));
        cameraView.setZoomListener(new Main$28(this));
        cameraView.setRecordListener(new Main$29(this));
        cameraView.setLiveListener(new Main$31(this));
        cameraView.setFaceStateListener(new Main$32(this));
        cameraView.setFaceListener(new Main$40(this));
        cameraView.setFacesListener(new Main$45(this));
        cameraView.setPreviewSizeListener(new Main$46(this));
        cameraView.setLiveController(new Main$26(this));
        // The camera view starts with the field's flash mode so the button label and camera agree.
        cameraView.setFlashMode(flashMode);
        hintPlayer = new HintPlayer(this);
        hintPlayer.addHint(1, R.e.b);
        hintPlayer.addHint(2, R.e.a);
        cameraView.setShutterSoundPlayer(hintPlayer);
        // One countdown callback is shared by both face overlays and the object tracker, so all
        // use the same countdown text, hints and camera.
        CountdownCallback countdown = new CountdownCallback(this, hintPlayer, cameraView);

        faceView.setCameraView(cameraView);
        faceView.setCameraController(connectionManager);
        faceView.setCountView(countdownText);
        faceView.setCountListener(countdown);
        faceView.setFaceLostListener(new Main$42(this));
        faceView.setTimeoutListener(new Main$43(this));
        faceView.setGestureListener(new Main$39(this));
        faceSurfaceView.setCameraView(cameraView);
        faceSurfaceView.setController(connectionManager);
        faceSurfaceView.setCountText(countdownText);
        faceSurfaceView.setCountdownListener(countdown);
        faceSurfaceView.setStateListener(new Main$47(this));
        faceSurfaceView.setGestureListener(new Main$44(this));
        objectTrackView.setCameraView(cameraView);
        objectTrackView.setCameraInfo(connectionManager);
        objectTrackView.setListener(countdown);

        gestureOverlayManager = new GestureOverlayManager(this, (ViewGroup) findViewById(R.id.ratio_container));
        gestureOverlayManager.createViews();
        gestureOverlayManager.setRatioListener(new GestureTracker(cameraView));
        gimbalStatusHelper = new GimbalStatusHelper(this, panelContainer, cameraView);
        gimbalStatusHelper.setDismissListener(new Main$61(this));
        controlPanel = new ControlPanel((RotateLayout) findViewById(R.id.control_panel), false);
        controlPanel.setCallback(new Main$5(this));
        deviceConnector = new DevicePanel(this, (ViewGroup) findViewById(R.id.device_layout), connectionManager);
        deviceConnector.setListener(new Main$53(this));

        Main$50 menuListener = new Main$50(this);
        // Every button in this list goes to one click listener, which has to tell them apart by
        // view.
        for (int id : new int[]{R.c.aY, R.c.aw, R.c.aL, R.c.dG, R.c.an, R.c.am, R.c.aA, R.c.bb, R.c.aq, R.c.aO, R.c.dE, R.c.ai, R.c.aK, R.c.T, R.c.U}) {
            findViewById(id).setOnClickListener(menuListener);
        }
        Main$73 videoListener = new Main$73(this);
        for (int id : new int[]{R.c.aW, R.c.aU, R.c.aV}) {
            findViewById(id).setOnClickListener(videoListener);
        }
        Main$100 liveListener = new Main$100(this);
        for (int id : new int[]{R.id.live_close, R.id.live_end, R.id.live_publish, R.id.live_delete, R.id.live_share, R.id.live_beauty,
                R.id.live_switch_camera, R.id.live_options}) {
            findViewById(id).setOnClickListener(liveListener);
        }
        Main$101 modeListener = new Main$101(this);
        for (int id : new int[]{R.id.mode_photo, R.id.mode_video, R.id.mode_live}) {
            findViewById(id).setOnClickListener(modeListener);
        }
        // The options panel takes its own taps so they don't reach the preview below.
        liveOptionsPanel.setOnClickListener(new Main$63(this));
        // The loop index is the privacy code, copied to a final local so each listener keeps its
        // own value: the second choice sends 1.
        for (int i = 0; i < LIVE_PRIVACY_CHOICES.length; i++) {
            final int privacy = i;
            findViewById(LIVE_PRIVACY_CHOICES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading indicator shows until the privacy change reports back through
                    // its callback.
                    WFApp.getInstance().showLoading(Main.this, "");
                    liveAction.changePrivacy(privacy, new Main$41(Main.this, privacy));
                }
            });
        }
        findViewById(R.id.picbot_photo).setOnClickListener(new Main$52(this, 270));
        findViewById(R.id.picbot_video).setOnClickListener(new Main$52(this, 270));
        videoOption2 = findViewById(R.c.aU);
        flashlightButton = findViewById(R.c.aw);
        faceTrackMenuButton = findViewById(R.c.am);
        cameraSwitchButton = findViewById(R.c.aK);
        galleryThumbnail = (ImageView) findViewById(R.c.aq);
        recordButton = findViewById(R.c.dG);
        gimbalToggleButton = findViewById(R.id.gimbal_toggle);
        gimbalToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored manual mode, then redraws the status panel and the toggle from
                // the stored value, so the UI follows what was saved.
                GimbalModeUtil.setManualMode(Main.this, !GimbalModeUtil.isManualMode(Main.this));
                refreshGimbalUi();
                updateGimbalToggle();
            }
        });
        findViewById(R.c.U).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on this menu button starts the dock firmware update.
                startFirmwareUpdate();
                // Returning true consumes the long press so it is not also taken as a click.
                return true;
            }
        });
        liveOptionAdapter = new LiveItemAdapter(this);
        ((ListView) findViewById(R.id.live_messages)).setAdapter(liveOptionAdapter);

        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the zoom, so progress set from code does not loop back.
                // Progress is scaled to the camera's range: with bar max 100 and zoom max 30,
                // progress 50 gives 15.
                if (fromUser && cameraView.zoomSupported) {
                    int level = progress * cameraView.getMaxZoom() / seekBar.getMax();
                    cameraView.setZoom(level);
                    // The level is also written into the camera parameters directly, which needs
                    // cameraView.camera to be open.
                    android.hardware.Camera.Parameters params = cameraView.camera.getParameters();
                    params.setZoom(level);
                    cameraView.camera.setParameters(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        GestureHandler gestureHandler = new GestureHandler();
        gestureHandler.setCallback(new Main$4(this));
        final GestureDetector detector = new GestureDetector(this, gestureHandler);
        findViewById(R.id.touch_layer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on this layer count as consumed only when the detector reports it
                // handled them.
                return detector.onTouchEvent(event);
            }
        });
        // With no dock client no data listener is set, so dock keys do nothing on this screen.
        BleManager dock = App.getInstance().getDevice(this);
        if (dock != null) {
            dock.setDockDataListener(new BleManager.DockDataListener() {
                @Override
                public void onData(final byte[] data) {
                    // handleDockData can start a capture and touch views, so it is run on the UI
                    // thread whatever thread the data comes on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDockData(data);
                        }
                    });
                }
            });
        }
        // Once all views exist, the gimbal toggle and the PicBot layout are synced with the stored
        // settings.
        updateGimbalToggle();
        refreshPicBotLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted, so the work runs after onPause has returned.
        handler.post(new Main$35(this));
    }

    @Override
    protected void onDestroy() {
        // Pending timers and tips are dropped so none touch views after destroy; quitting the
        // looper ends the worker thread and discards picture work not yet run.
        handler.removeCallbacksAndMessages(null);
        liveHandler.removeCallbacksAndMessages(null);
        workHandler.getLooper().quit();
        stopDeviceScan();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open settings drawer first; only otherwise does it ask before leaving.
        if (settingsPanel != null && settingsPanel.isOpen()) {
            settingsPanel.close();
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.gw_exit_camera).setPositiveButton(android.R.string.ok, new Main$22(this))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The broadcast a live set-up screen made (request 300). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 300 is the set-up screen started in access$16400. Its result holds a YouTube or
        // Facebook action under that class's name; YouTube is tried first.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            liveAction = data.getParcelableExtra(com.torrodor.live.LiveActionYt.class.getCanonicalName());
            if (liveAction == null) {
                liveAction = data.getParcelableExtra(com.torrodor.live.LiveActionFb.class.getCanonicalName());
            }
            // With an action now set, the live menu reopens with its start, records and home
            // items.
            access$16400(this);
        }
    }

    // ---- dock buttons ----

    /** The dock's shutter key takes a picture or starts and stops a recording. */
    final void handleDockData(byte[] data) {
        // Other dock data is ignored here.
        if (CameraMessage.matches(data, CameraMessage.SHUTTER)) {
            access$16000(this);
        }
    }

    // ---- capture ----

    final int getCameraFacing() {
        return cameraView.getCameraId();
    }

    final boolean canShowVideoOption() {
        // A configured fast speed of 0 or less hides the video option.
        return RemoteConfig.getFiebotVideoFastType() > 0;
    }

    /** Starts a recording at the given speed (1 normal, higher for fast motion). */
    final void prepareRecording(int speed) {
        // The options close and the loading indicator shows before the recording starts on a later
        // pass of the UI loop.
        videoOptions.setVisibility(View.GONE);
        WFApp.getInstance().showLoading(this, "");
        handler.post(new Main$104(this, speed));
    }

    /** 0 idle, 3 recording; the controls that can't be used while recording are hidden. */
    final void setRecordingState(int state) {
        // Any state other than 0 counts as busy: the menu is hidden and this button disabled so
        // nothing else starts during a recording.
        boolean busy = state != 0;
        recordTimeText.setVisibility(busy ? View.VISIBLE : View.GONE);
        menuBar.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.c.aL).setEnabled(!busy);
    }

    final void updateRecordingUi() {
        // Selected alike for a recording and a live broadcast.
        recordButton.setSelected(cameraView.recording || liveActive);
    }

    final void stopRecording() {
        // The timer stops before the duration is measured; the camera ends a live stream if one
        // runs and otherwise stops the recorder.
        handler.removeCallbacks(recordTimerRunnable);
        recordDuration = System.currentTimeMillis() - recordStartTime;
        if (cameraView.isLive()) {
            cameraView.endLive();
        } else {
            cameraView.stopRecorder();
        }
        setRecordingState(0);
        updateRecordingUi();
    }

    final void takePhoto() {
        // The shutter's meaning is chosen in this order: live, then a running recording, then
        // video mode, then a photo after a countdown. In video mode with no recording, a press
        // only toggles the speed options.
        if (liveActive) {
            handler.post(new Main$36(this));
        } else if (cameraView.recording) {
            stopRecording();
        } else if (captureMode == 2) {
            videoOptions.setVisibility(videoOptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            cameraController.startCountdown(new Main$17(this));
            handler.post(new Main$67(this));
        }
    }

    final void startSelfTimer(int seconds) {
        // The delay is set just for this countdown start and put back to 0 straight after.
        cameraController.setDelaySeconds(seconds);
        cameraController.startCountdown(new Main$17(this));
        cameraController.setDelaySeconds(0);
    }

    final void cycleFlashMode() {
        // 1 → 2 → 3 → 1: with flashMode 3, 3 % 3 + 1 = 1.
        flashMode = flashMode % 3 + 1;
        cameraView.setFlashMode(flashMode);
        ((TextView) flashlightButton).setText(flashMode == 1 ? R.string.gw_flash_auto : flashMode == 2 ? R.string.gw_flash_on : R.string.gw_flash_off);
    }

    final void switchCamera() {
        cameraView.switchCamera();
        // The new camera gets a new face listener; running tracking restarts in the same mode so
        // the overlays follow the new camera.
        cameraView.setFaceListener(new Main$37(this));
        if (trackingActive) {
            access$4700(this, objectTrackingMode, true);
        }
    }

    final void openGallery() {
        startActivity(CameraIntentFactory.createGalleryIntent(this));
    }

    // ---- face tracking ----

    final boolean isDeviceConnected() {
        return connectionManager.isDockConnected();
    }

    final boolean isTrackingActive() {
        return trackingActive;
    }

    final boolean isAutoTracking() {
        // Only modes 501 to 503 count; mode 504 or no tracking gives false.
        return trackingActive && objectTrackingMode >= 501 && objectTrackingMode <= 503;
    }

    /** The face overlay in use: software faces on the surface view, camera faces on the face view. */
    final boolean usesSoftwareFaces() {
        return FaceUtil.isEnable && CameraView.isSwFaceTracking(this);
    }

    final void startFaceDetection() {
        // Software faces need the camera's frame tracker started first; either way the overlays
        // are then marked for the current mode.
        if (usesSoftwareFaces()) {
            cameraView.startFaceTracking();
        }
        access$4700(this, objectTrackingMode, true);
    }

    final void stopTrackingViews() {
        trackingActive = false;
        // Both overlays are cleared, the face view by an empty face list; object tracking stops if
        // running and the dock stops moving.
        faceView.clearFaceState();
        faceView.onFacesDetected(new android.hardware.Camera.Face[0], false);
        faceSurfaceView.reset();
        if (objectTrackView.isTracking()) {
            objectTrackView.stopTracking();
        }
        connectionManager.stopMoving();
    }

    /** The mode buttons of face tracking, shown in the overlay. */
    final void initFaceTrackingOverlay() {
        // Rebuilt on each call, so old overlay content is removed first. Each button keeps its
        // mode in its tag, which access$4700 reads to mark the selected one.
        overlayContainer.removeAllViews();
        LinearLayout modes = new LinearLayout(this);
        int[] ids = {501, 502, 503, 504};
        int[] labels = {R.string.Single_Mode, R.string.Couple_Mode, R.string.Auto_Mode, R.string.Tracking_Mode};
        for (int i = 0; i < ids.length; i++) {
            TextView button = new TextView(this);
            button.setText(labels[i]);
            button.setPadding(24, 24, 24, 24);
            button.setTag(ids[i]);
            // Selected only when tracking runs in this button's mode.
            button.setSelected(trackingActive && objectTrackingMode == ids[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mode = (Integer) v.getTag();
                    if (mode == 501) {
                        cameraController.trigger501();
                    } else if (mode == 502) {
                        cameraController.trigger502();
                    } else if (mode == 503) {
                        cameraController.trigger503();
                    } else {
                        cameraController.trigger504();
                    }
                }
            });
            modes.addView(button);
        }
        overlayContainer.addView(modes, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));
    }

    final void showNotConnectedDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.gw_dock_not_connected).setPositiveButton(android.R.string.ok, null).show();
    }

    final void showTrackingSetup() {
        controlPanel.show();
    }

    final void onControlPanelToggled() {
        // The menu bar shows exactly when the control panel is not visible.
        menuBar.setVisibility(findViewById(R.id.control_panel).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    final void closePopups() {
        optionPanel.hide();
        modalPanel.hide();
    }

    final void hideMenuButtons() {
        videoOptions.setVisibility(View.GONE);
        overlayContainer.setVisibility(View.GONE);
    }

    // ---- manual exposure ----

    final void refreshGimbalUi() {
        // In manual mode the status panel is refreshed before it shows; otherwise it is hidden.
        if (GimbalModeUtil.isManualMode(this)) {
            gimbalStatusHelper.refresh();
            gimbalStatusHelper.show();
        } else {
            gimbalStatusHelper.hide();
        }
    }

    final void applyGimbalState() {
        if (GimbalModeUtil.isManualMode(this)) {
            gimbalStatusHelper.refresh();
        }
    }

    final void updateGimbalToggle() {
        access$4300(gimbalToggleButton);
    }

    // ---- PicBot layout ----

    final void updatePicBotIcons(int state) {
        // Only state 665 marks a button, the photo one in mode 1 and the record one in mode 2; any
        // other state clears both.
        findViewById(R.c.aL).setSelected(state == 665 && captureMode == 1);
        recordButton.setSelected(state == 665 && captureMode == 2);
    }

    final void refreshPicBotLayout() {
        boolean picBot = "PicBot".equals(uiMode);
        findViewById(R.id.picbot_modes).setVisibility(picBot ? View.VISIBLE : View.GONE);
        // In the PicBot layout the face tracking menu button is hidden and the PicBot mode buttons
        // shown instead.
        findViewById(R.c.am).setVisibility(picBot ? View.GONE : View.VISIBLE);
    }

    // ---- devices ----

    final void showDevicePanel() {
        deviceConnector.show();
        deviceConnector.setArrowRotation(uiRotation);
        // Bluetooth is checked before scanning; if it is off, the prompt shows instead.
        access$24500(this);
    }

    /** The panel tells its listener when it hides, which comes back here; it is hidden once. */
    final void hideDevicePanel() {
        if (deviceConnector.isShowing()) {
            deviceConnector.hide();
        }
        // The scan stops even when the panel was already hidden.
        stopDeviceScan();
    }

    /** Asks to turn Bluetooth on (Main$56 turns it on and scans again). */
    final void showBluetoothOffDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.gw_bluetooth_off)
                .setPositiveButton(android.R.string.ok, new Main$56(this)).setNegativeButton(android.R.string.cancel, null).show();
    }

    final void startDeviceScan() {
        // Built once and reused; later calls only start it again.
        if (bleScanner == null) {
            bleScanner = new BluetoothScanner(this, ProductCatalog.getChoiceProduct(this));
            bleScanner.setListener(new BluetoothScanner.ScanListener() {
                @Override
                public void onScanStarted() {
                }

                @Override
                public void onScanError(boolean bleSupported, boolean bluetoothUnavailable) {
                    // Any scan error, whatever its flags, leads to the Bluetooth-off prompt.
                    showBluetoothOffDialog();
                }

                @Override
                public void onDevicesFound(Map<String, BluetoothDevice> docks, Map<String, BluetoothDevice> remotes) {
                    // Found docks and remotes go to the device panel as two maps.
                    deviceConnector.loadDevices(docks, remotes);
                }
            });
        }
        bleScanner.start();
    }

    final void stopDeviceScan() {
        if (bleScanner != null) {
            bleScanner.stop();
        }
    }

    /** The dock firmware shipped in assets/firmware/dock.bin, sent through the dock's BLE client. */
    final void startFirmwareUpdate() {
        try {
            BleManager manager = App.getInstance().getDockClient(this);
            // If the asset can't be opened, open throws before any update starts, and the user
            // sees the error toast.
            new FirmwareUpdater(manager, getAssets().open("firmware/dock.bin"), new Main$21(this)).start();
        } catch (java.io.IOException e) {
            Toast.makeText(this, R.string.ispErrorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- live ----

    final void startLive() {
        // With no camera open the start is only remembered in pendingStartLive; no other state
        // changes.
        if (cameraView.camera == null) {
            pendingStartLive = true;
            return;
        }
        liveActive = true;
        liveConnecting = true;
        livePanel.setVisibility(View.VISIBLE);
        liveStatusText.setText(R.string.gw_live_connecting);
        handler.post(new Main$105(this));
        // The live handler gets both start messages in this order.
        liveHandler.sendEmptyMessage(101);
        liveHandler.sendEmptyMessage(102);
    }

    final void startLiveAlternate() {
        if (cameraView.camera == null) {
            pendingStartLiveAlternate = true;
            return;
        }
        // The preview snapshot flag is set before the common start path runs.
        previewSnapshotRequested = true;
        handler.post(new Main$106(this));
        startLive();
    }

    final void stopLiveBroadcast() {
        // All live flags drop first, so the shutter stops acting as a live control; the stream
        // ends only if the camera is still live.
        liveConnecting = false;
        liveActive = false;
        liveConnected = false;
        handler.removeCallbacks(recordTimerRunnable);
        recordDuration = System.currentTimeMillis() - recordStartTime;
        if (cameraView.isLive()) {
            cameraView.endLive();
        }
        updateRecordingUi();
    }

    /** The live info: the broadcast's privacy and where it streams to. */
    final void refreshLiveInfo() {
        // getPrivacy must be 0 to 2; e.g. 2 shows the private name, a newline, then the
        // description.
        liveInfoText.setText(getString(LIVE_PRIVACY_NAMES[liveAction.getPrivacy()]) + "\n" + liveAction.getDescription());
    }

    // ---- SettingsActionListener: the settings drawer's rows ----

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onFaceModeChanged() {
        // The overlay that matches the stored face mode is shown, posted so it runs after the
        // current call.
        if (usesSoftwareFaces()) {
            handler.post(new Main$33(this));
        } else {
            handler.post(new Main$34(this));
            access$14800(this);
        }
    }

    @Override
    public void onShutterSoundChanged() {
    }

    @Override
    public void onFilterRequested() {
    }

    @Override
    public void onGridChanged() {
    }

    @Override
    public void onQualityChanged() {
        cameraView.applyPictureQuality();
    }

    @Override
    public void onHelpRequested() {
    }

    @Override
    public void onAboutRequested() {
    }

    @Override
    public void onManualModeChanged() {
        refreshGimbalUi();
        updateGimbalToggle();
    }

    @Override
    public void onExposureChanged() {
        cameraView.setExposureCompensation(SettingsStore.getExposureValue(this));
    }

    @Override
    public void onTrackingSpeedChanged() {
        faceSurfaceView.updateFaceScale();
    }

    @Override
    public void onTrackingSensitivityChanged() {
        faceView.updateScale();
    }

    @Override
    public void onCustomSettingClicked() {
        // The drawer closes before the control panel opens.
        settingsPanel.close();
        showTrackingSetup();
    }

    // ---- what the inner classes reach through the accessors ----

    /** Starts tracking again in the given mode. */
    static void access$11300(Main main, int mode) {
        // The mode is stored first because startFaceDetection reads objectTrackingMode.
        main.objectTrackingMode = mode;
        main.startFaceDetection();
    }

    /** A short notice over the preview; duration in milliseconds. */
    static void access$11600(Main main, String title, String text, int duration) {
        // Above 2000 ms uses the long toast, else the short one; a null or empty title drops the
        // prefix, so title "Mode" with text "On" gives "Mode: On".
        Toast.makeText(main, (title == null || title.isEmpty() ? "" : title + ": ") + text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Opens the settings drawer, building its rows for the current camera the first time. */
    static void access$11800(Main main) {
        // Built lazily from the current camera's parameters; access$7200 later rebuilds the rows,
        // which needs the panel to exist.
        if (main.settingsPanel == null) {
            main.settingsBuilder = new SettingsItemBuilder(main.cameraView.getCameraParams(), main.connectionManager);
            main.settingsPanel = new FilterPanel(main, main.settingsDrawer, main.settingsBuilder.buildSettingItems(main, main.popupContainer, main));
            main.settingsPanel.setPanelListener(new Main$58(main));
        }
        main.settingsPanel.open();
    }

    static void access$11900(Main main) {
        main.showDevicePanel();
    }

    static void access$12400(Main main) {
        // A running broadcast is stopped before both live panels hide.
        if (main.liveActive) {
            main.stopLiveBroadcast();
        }
        main.livePanel.setVisibility(View.GONE);
        main.liveOptionsPanel.setVisibility(View.GONE);
    }

    /** Lets the user pick the fast-motion speed. */
    static void access$14200(Main main) {
        // Each speed is both key and label: 3 becomes key "3", label "3x".
        main.modalPanel.clear();
        main.modalPanel.setTitle(main.getString(R.string.gw_video_speed));
        List<OptionPanel.Item> items = new ArrayList<>();
        for (int speed : new int[]{2, 3, 4, 6}) {
            items.add(new OptionPanel.Item(String.valueOf(speed), speed + "x"));
        }
        main.modalPanel.setItems(items);
        main.modalPanel.setListener(new Main$75(main));
        main.modalPanel.show();
    }

    static void access$14400(Main main) {
        main.stopRecording();
    }

    /** Software faces: the surface overlay is shown and fed by the camera's frame tracker. */
    static void access$14500(Main main) {
        main.faceView.setVisibility(View.GONE);
        main.faceSurfaceView.setVisibility(View.VISIBLE);
    }

    /** Hardware faces are missing; the user is asked to switch to software faces. */
    static void access$14600(Main main) {
        // The dialog is kept so access$14900 can dismiss it.
        main.trackingDialog = new AlertDialog.Builder(main).setTitle(R.string.FR).setMessage(R.string.FR_notSupport).setPositiveButton(android.R.string.ok, new Main$18(main, true))
                .setNegativeButton(android.R.string.cancel, new Main$20(main)).show();
    }

    /** Neither hardware nor software faces: tracking can't run. */
    static void access$14700(Main main) {
        main.trackingDialog = new AlertDialog.Builder(main).setMessage(R.string.FR_notSupport_sw).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Hardware faces: the face view is shown. */
    static void access$14800(Main main) {
        main.faceSurfaceView.setVisibility(View.GONE);
        main.faceView.setVisibility(View.VISIBLE);
    }

    static void access$14900(Main main) {
        if (main.trackingDialog != null) {
            main.trackingDialog.dismiss();
            main.trackingDialog = null;
        }
    }

    static void access$15000(Main main) {
        main.closerNotice.cancel();
    }

    static void access$15100(Main main) {
        // Pending live messages are dropped so none act after the panel hides.
        main.liveHandler.removeCallbacksAndMessages(null);
        main.livePanel.setVisibility(View.GONE);
    }

    /** No face for 5 s during automatic tracking: tracking stops. */
    static void access$15500(Main main) {
        // Scheduled controller work is cancelled before the views reset, then the lost-face hint
        // shows.
        main.cameraController.cancelAll();
        main.stopTrackingViews();
        main.faceLostHint.show();
    }

    static void access$15600(Main main) {
        main.faceLostHint.cancel();
    }

    static void access$1700(Main main) {
        View beauty = main.findViewById(R.id.live_beauty);
        // Flips the beauty button's selection on each call.
        beauty.setSelected(!beauty.isSelected());
    }

    /** True when the recording uses the back camera. */
    static boolean access$17400(Main main) {
        return main.cameraView.getCameraId() == 0;
    }

    static void access$17800(Main main) {
        main.pendingLiveRunnable = null;
    }

    static void access$18300(Main main) {
        main.modalPanel.clear();
        main.modalPanel.setTitle(main.getString(R.string.Video_Quality));
        List<OptionPanel.Item> items = new ArrayList<>();
        items.add(new OptionPanel.Item("1", "1x"));
        // The second choice is the configured fast speed, e.g. 4 gives key "4" and label "4x";
        // this list uses the same listener as the speed list.
        items.add(new OptionPanel.Item(String.valueOf(RemoteConfig.getFiebotVideoFastType()), RemoteConfig.getFiebotVideoFastType() + "x"));
        main.modalPanel.setItems(items);
        main.modalPanel.setListener(new Main$75(main));
        main.modalPanel.show();
    }

    static void access$20600(Main main) {
        main.liveAction.fetchChatMessages(new Main$62$1(new Main$62(main)));
    }

    static void access$22100(Main main, int seconds) {
        main.startSelfTimer(seconds);
    }

    /** Stores the software face choice and switches the overlay to match. */
    static void access$22600(Main main, boolean enable) {
        // Both software face settings are stored together, then the overlay switches.
        CameraView.setSwFaceTracking(main, enable);
        CameraView.setSwStickFaceTracking(main, enable);
        main.onFaceModeChanged();
    }

    /** Shows or hides the face tracking modes. */
    static void access$2400(Main main) {
        main.faceTrackMenuButton.setSelected(!main.faceTrackMenuButton.isSelected());
        // The overlay opens when the button becomes selected; deselecting cancels the controller's
        // work and clears its flags.
        if (main.faceTrackMenuButton.isSelected()) {
            main.initFaceTrackingOverlay();
            main.overlayContainer.setTag("FaceTracking");
            main.overlayContainer.setVisibility(View.VISIBLE);
        } else {
            main.cameraController.cancelAll();
            main.cameraController.clearFlags();
        }
    }

    static void access$2600(Main main) {
        main.switchCamera();
    }

    static void access$24500(Main main) {
        if (!main.connectionManager.isBluetoothEnabled()) {
            main.showBluetoothOffDialog();
        } else {
            main.startDeviceScan();
        }
    }

    /** After the recorded live was published (1) or deleted (0). */
    static void access$25900(Main main, int published) {
        // Publish stays enabled only after a delete (0); the live panels then close.
        main.findViewById(R.id.live_publish).setEnabled(published == 0);
        access$12400(main);
    }

    static void access$26100(Main main, int id) {
        // Any id other than photo or video gives mode 3, live, which opens the live menu; only the
        // tapped mode button stays selected.
        main.captureMode = id == R.id.mode_photo ? 1 : id == R.id.mode_video ? 2 : 3;
        for (int mode : new int[]{R.id.mode_photo, R.id.mode_video, R.id.mode_live}) {
            main.findViewById(mode).setSelected(mode == id);
        }
        if (main.captureMode == 3) {
            access$16400(main);
        }
    }

    /** Marks the face tracking button and the overlay for a mode that starts (on) or ends. */
    static void access$4700(Main main, int mode, boolean on) {
        main.trackingActive = on;
        // 502 → 2, 503 → 3, 504 → 4; anything else, 501 included, → 1.
        int faceMode = mode == 502 ? 2 : mode == 503 ? 3 : mode == 504 ? 4 : 1;
        // Only a start sets the overlay modes; an end leaves them and just clears the selection
        // below.
        if (on) {
            main.faceView.setMode(faceMode);
            main.faceSurfaceView.setMode(faceMode);
            main.faceView.onDetectionChanged(true);
            main.faceSurfaceView.refreshDetection(true);
        }
        // Walks the overlay's rows and selects the button whose tag equals the mode, e.g. 503
        // selects the third; with on false none stays selected.
        for (int i = 0; i < main.overlayContainer.getChildCount(); i++) {
            View child = main.overlayContainer.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup modes = (ViewGroup) child;
                for (int j = 0; j < modes.getChildCount(); j++) {
                    modes.getChildAt(j).setSelected(on && Integer.valueOf(mode).equals(modes.getChildAt(j).getTag()));
                }
            }
        }
    }

    static void access$4300(View toggle) {
        toggle.setSelected(GimbalModeUtil.isManualMode(toggle.getContext()));
    }

    /** PicBot mode buttons (built for rotation 270): photo or video. */
    static void access$4900(Main main, View view) {
        // Any view other than the PicBot video button counts as photo.
        main.captureMode = view.getId() == R.id.picbot_video ? 2 : 1;
        main.updatePicBotIcons(665);
    }

    static void access$5000(Main main, TextView view, int count) {
        // The view shows only for a positive count.
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    static void access$5200(Main main, String title, String message) {
        new AlertDialog.Builder(main).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** A mode notice with its icon (-1: none), hidden after 3 s; shown on the UI thread from any thread. */
    static void access$5300(final Main main, final String title, final String message, final int iconRes) {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null title shows only the message; iconRes of 0 or below, such as -1, means no
                // drawable.
                main.tipText.setText(title == null ? message : title + "\n" + message);
                main.tipText.setCompoundDrawablesWithIntrinsicBounds(iconRes > 0 ? iconRes : 0, 0, 0, 0);
                main.tipText.setVisibility(View.VISIBLE);
            }
        });
        // Each call schedules its own hide on the screen's handler 3000 ms later.
        main.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                main.tipText.setVisibility(View.GONE);
            }
        }, 3000L);
    }

    static void access$5400(Main main, String filePath, String thumbPath, long duration) {
        // Loads the thumbnail if one is given, else the file itself, scaled to a previewSize
        // square, then hands the bitmap to the UI thread.
        Bitmap thumbnail = main.imageLoader.loadBitmap(thumbPath != null ? thumbPath : filePath, new com.c.a.b.a.e(main.previewSize, main.previewSize));
        main.runOnUiThread(new Main$8(main, thumbnail));
    }

    static void access$5700(Main main, byte[] data) {
        main.workHandler.post(new Main$7(main, data));
    }

    static void access$5800(Main main, byte[] data, boolean fromPreview) {
        // The flag passed on is true only for a front camera (id 1) picture not taken from the
        // preview.
        main.workHandler.post(new Main$6(main, data, main.cameraView.getCameraId() == 1 && !fromPreview));
    }

    static void access$5900(Main main) {
        main.openGallery();
    }

    static void access$6100(Main main) {
        main.liveConnected = true;
        main.liveStatusText.setText(R.string.gw_live_connected);
    }

    static void access$6600(Main main) {
        if (main.cameraView.isLive()) {
            main.cameraView.endLive();
        }
    }

    static void access$6700(Main main) {
        main.handler.post(new Main$105(main));
    }

    /** The camera changed, so the drawer's rows are built again for it. */
    static void access$7200(Main main) {
        // The rows are rebuilt from the new camera's parameters and replace the drawer's current
        // rows.
        main.settingsBuilder = new SettingsItemBuilder(main.cameraView.getCameraParams(), main.connectionManager);
        main.settingsPanel.setItems(main.settingsBuilder.buildSettingItems(main, main.popupContainer, main));
    }

    static void access$7600(Main main) {
        main.pendingStartLive = false;
    }

    static void access$7900(Main main) {
        main.pendingStartLiveAlternate = false;
    }

    static void access$8200(Main main) {
        main.liveStarted = false;
    }

    static void access$15900(Main main) {
        main.cycleFlashMode();
    }

    static void access$16000(Main main) {
        main.takePhoto();
    }

    /**
     * Panorama: the live mosaic screen (config Gw/isNewPanorama) or the dock's shoot-then-stitch
     * capture, which a second tap interrupts.
     */
    static void access$16200(Main main) {
        // With Gw/isNewPanorama set, the separate panorama screen opens in mode 20 and the dock
        // capture is skipped.
        if (RemoteConfig.isNewPanorama()) {
            Intent intent = new Intent().setClassName(main, "com.torrodor.gui.PanoramaActivity");
            intent.putExtra("mode", 20);
            main.startActivity(intent);
            return;
        }
        // The dock capture is created once and kept, with the same finish listener for later runs.
        if (main.panoramaCapture == null) {
            main.panoramaCapture = new PanoramaCapture(main, main.cameraView, main.connectionManager);
            main.panoramaCapture.setFinishListener(new Main$49(main));
        }
        // A tap while capturing stops the capture; a dock that is not ready gets the not-connected
        // dialog.
        if (main.panoramaCapture.isCapturing()) {
            main.panoramaCapture.stop();
        } else if (!main.panoramaCapture.isDeviceReady()) {
            main.showNotConnectedDialog();
        } else {
            main.panoramaCapture.setMode(20);
            main.panoramaCapture.start3(main.stitchListener);
        }
    }

    static void access$16300(Main main) {
        main.objectTrackView.setVisibility(View.VISIBLE);
        // The front camera (id 1) is flagged to the tracker before it starts.
        main.objectTrackView.setFrontCamera(main.cameraView.getCameraId() == 1);
        main.objectTrackView.startTracking(2);
    }

    /** Live: set up a broadcast on Facebook or YouTube, then start it or see the recorded ones. */
    static void access$16400(final Main main) {
        main.optionPanel.clear();
        main.optionPanel.setTitle(main.getString(R.string.gw_live));
        // With no broadcast set up, the menu offers the two set-up screens; each item's key is the
        // class name to start, and the camera parameters go along.
        if (main.liveAction == null) {
            main.optionPanel.setItems(Arrays.asList(new OptionPanel.Item("com.torrodor.gui.BroadcastLiveActivity", main.getString(R.string.wf_login_facebook)),
                    new OptionPanel.Item("com.torrodor.gui.CreateYtLiveActivity", main.getString(R.string.gw_live_youtube))));
            main.optionPanel.setListener(new OptionPanel.SelectListener() {
                @Override
                public void onSelect(String setUp) {
                    main.optionPanel.hide();
                    main.startActivityForResult(new Intent().setClassName(main, setUp)
                            .putExtra(com.torrodor.camera.CameraParams.class.getCanonicalName(), main.cameraView.getCameraParams()), 300);
                }
            });
            main.optionPanel.show();
            return;
        }
        // With a broadcast set up, the menu offers start, records and home instead.
        main.optionPanel.setItems(Arrays.asList(new OptionPanel.Item("start", main.getString(R.string.gw_live_start)),
                new OptionPanel.Item("records", main.getString(R.string.gw_live_records)), new OptionPanel.Item("home", main.getString(R.string.gw_live_home))));
        main.optionPanel.setListener(new Main$102(main));
        main.optionPanel.show();
    }

    static void access$16500(Main main) {
        // The shared gesture controller gets this screen's camera, countdown text and a new
        // countdown callback before each start.
        GestureTrackController.getInstance().init(main, main.cameraView, main.countdownText, new CountdownCallback(main, main.hintPlayer, main.cameraView));
        GestureTrackController.getInstance().setGestureView((GestureRecognitionView) main.findViewById(R.id.gesture_view));
        GestureTrackController.getInstance().start2();
    }

    /** Shows one queued live reaction at a time over the preview. */
    static final class ReactionController {
        private final TextView view;

        ReactionController(TextView view) {
            this.view = view;
        }

        final void showReaction(String text) {
            // Each call replaces the text and schedules its own hide 1200 ms later.
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }, 1200L);
        }
    }
}
