/*
 * Hosts an android.hardware.Camera inside a SurfaceView. It opens and configures the device when
 * the surface is created and shows the preview. It also handles pinch zoom and touch focus, flash
 * and exposure, orientation, stills and panorama shots, and video recording. Video goes either
 * through MediaRecorder or through a VideoRecorder encoder that writes to a file or streams live.
 * openCamera, switchCamera and reopenCamera each run configureParameters first; it fills the size
 * lists, capability flags, zoom range and frame rate that later methods read. Preview frames
 * arrive in onPreviewFrame, which fans them out to the frame listeners, a pending one-shot JPEG,
 * live frame counting and software face tracking. Results go out through the listener interfaces,
 * mostly posted to the UI thread with runOnUi.
 */
package com.torrodor.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.torrodor.device.DeviceInfo;
import com.torrodor.lib.AddressPrefs;
import com.torrodor.lib.AppConfig;
import com.torrodor.lib.SettingsStore;
import com.torrodor.record.video.VideoRecorder;
import com.torrodor.bluetooth2.FileNameGenerator;
import com.torrodor.bluetooth2.HintPlayer;
import com.torrodor.bluetooth2.StorageInitializer;
import com.torrodor.bluetooth2.StorageUtils;
import com.galnovio.util.permission.PermissionHelper;
import com.galnovio.media.record.MediaEncoder;
import com.galnovio.media.record.MediaProfile;
import com.iflytek.cloud.FaceDetector;
import com.iflytek.cloud.util.Accelerometer;
import com.iflytek.facedemo.util.FaceRect;
import com.iflytek.facedemo.util.ParseResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view is its own preview callback and surface callback, receives location updates, and is the
 * encoder's record listener, since initialize stores this as encoderListener. The fields below are
 * shared between the UI thread, camera callbacks, Timer threads and encoder callbacks.
 */
public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback, LocationHelper.LocationListener, MediaEncoder.OnRecordListener {
    /**
     * Reserve of 100,000,000 bytes. prepareRecorder refuses to record when free space is at or
     * below it, and subtracts it from the free space to get the recorder's maximum file size.
     */
    private final long minFreeSpace = 100000000L;
    /**
     * True while a MediaRecorder recording, an encoder file recording or a live stream runs. Focus
     * mode, face detection, the periodic storage check and live frame counting all branch on it.
     */
    public boolean recording = false;
    /**
     * liveMode and liveStreaming together tell the three recording paths apart. (false, false)
     * means MediaRecorder via startRecorder, (true, false) means encoder recording to a file via
     * startRecording, and (true, true) means a live stream via startLive.
     */
    private boolean liveMode = false;
    private boolean liveStreaming = false;
    /**
     * Set by configureParameters from the chosen fps range as 1000000 / (min + max). The range
     * values are the camera's fps times 1000, so a range of [30000, 30000] gives 1000000 / 60000 =
     * 16.
     */
    public int frameIntervalMs = 0;
    /**
     * Static, so it is shared by every instance. configureParameters sets it once it finds JPEG
     * among the picture formats, and nothing here resets it.
     */
    public static boolean jpegFormatSet = false;
    /**
     * Recomputed on every setFlashMode call. It is true only when the open camera reports a
     * non-empty list of flash modes.
     */
    public static boolean flashSupported = false;
    /**
     * Fallbacks returned by isSwFaceTracking and isSwStickFaceTracking when the preference has
     * never been written.
     */
    private static boolean defaultSwFaceTracking = false;
    private static boolean defaultSwStickFaceTracking = false;
    /**
     * Flash code used throughout the class: 1 is auto, 2 is on and 3 is off. setFlashMode stores
     * it only after the camera accepts the mode. startRecorder and focusAt read it.
     */
    private int flashMode = 1;
    /**
     * Guards against a second takePicture or takePanoramaPicture while one is in flight. It is
     * cleared before the capture and set again in the picture callbacks, in switchCamera, and when
     * panorama delivery fails.
     */
    private boolean canCapture = true;
    /**
     * JPEG rotation in degrees, 0, 90, 180 or 270, as computed by updateOrientation. It feeds
     * Parameters.setRotation, the MediaRecorder orientation hint, the encoder rotation and the
     * rotate branch of savePicture.
     */
    private int orientation = 0;
    /**
     * The storage-space check from startPeriodicCheck. It is cancelled and nulled by
     * cancelPeriodicCheck.
     */
    private Timer periodicTimer;
    /**
     * The 10-second network statistics timer used while streaming. Only scheduleNetworkCheck
     * creates it and only cancelNetworkCheck stops it.
     */
    private Timer statsTimer;
    /**
     * Wall-clock time of the first encoder error in the current run, or 0 when there is none. The
     * 3-minute give-up window in scheduleNetworkCheck is measured from it.
     */
    private long errorStartTime;
    private Activity activity;
    private HintPlayer shutterSoundPlayer;
    /**
     * Picture sizes built by configureParameters: the exact 16:9 sizes, or the 4:3 sizes when
     * there are no 16:9 ones, sorted widest first. Indices 0, 1 and 2 map to the high, medium and
     * low picture qualities.
     */
    private ArrayList<Camera.Size> pictureSizes;
    /**
     * The 4:3 preview sizes, sorted widest first, rebuilt on every configureParameters call.
     */
    private ArrayList<Camera.Size> fourThreeSizes;
    /**
     * Passed to Camera.open as an index and also compared with the CAMERA_FACING_BACK and
     * CAMERA_FACING_FRONT constants (0 and 1). The code therefore relies on camera index 0 facing
     * back and index 1 facing front.
     */
    private int cameraId;
    public Camera camera;
    private SurfaceHolder surfaceHolder;
    private long freeSpaceBytes;
    private MediaRecorder mediaRecorder;
    private String videoFileName;
    private FileNameGenerator fileNameGenerator;
    private DisplayMetrics displayMetrics;
    private LocationHelper locationHelper;
    private Boolean autoFocusFeature = false;
    /**
     * 0 means no touch, 1 means one finger down, 2 means a pinch in progress. onTouchEvent zooms
     * only while it is 2.
     */
    private int touchMode = 0;
    private List<String> supportedFocusModes;
    /**
     * Finger distance, in pixels, at the last zoom step. Pinch movement is measured against this
     * value.
     */
    private float pinchDistance = 1F;
    /**
     * maxZoomLevel comes from Parameters.getMaxZoom. zoomLevel is the cached current level that
     * zoomIn, zoomOut and resetZoom work from, instead of reading the camera.
     */
    private int maxZoomLevel = 0;
    private int zoomLevel = 0;
    /**
     * These defaults are overwritten in initialize with the display metrics from
     * CameraHelper2.getDisplayMetrics2.
     */
    private int screenWidth = 1920;
    private int screenHeight = 1080;
    /**
     * Size of the view after updateLayoutSize scales the preview to cover the screen. It can be
     * larger than the screen in one direction.
     */
    private int layoutWidth;
    private int layoutHeight;
    private RectF previewRect;
    private List<Camera.Size> previewSizeList;
    private LiveController liveController;
    int maxPictureWidth;
    int maxPictureHeight;
    private SharedPreferences prefs;
    /**
     * Preview size chosen by configureParameters or setCropMode. Still capture uses it, and it is
     * restored when recording, live streaming or face tracking ends.
     */
    private Camera.Size previewSize;
    /**
     * Four optional frame consumers. onPreviewFrame calls each one that is not null, in this field
     * order, for every preview frame.
     */
    private FrameListener primaryFrameListener;
    private FrameListener secondaryFrameListener;
    private FrameListener recordFrameListener;
    private FrameListener externalFrameListener;
    private ArrayList<String> camcorderProfileIds;
    private MediaEncoder.OnRecordListener encoderListener;
    /**
     * Live-stream counters for one 10-second window. poorNetworkCount counts ABNORMAL_NETWORK_POOR
     * reports, frameCount counts preview frames, and frameRate is the profile's frame rate, used
     * to cap frameCount.
     */
    private long poorNetworkCount = 0L;
    private long frameCount = 0L;
    private long frameRate = 0L;
    /**
     * encodeError and errorCode record the latest encoder error in the current run. startLive,
     * stopRecording and finishRecordingState clear them.
     */
    private boolean encodeError = false;
    /**
     * Set by stopRecording(false). The next onComplete or onError then restarts the encoder
     * through finishRecordingState, instead of stopRecording doing it at once.
     */
    private boolean stopPending = false;
    private String errorCode = "";
    private VideoRecorder liveEncoder;
    private String cropMode;
    private boolean faceDetectionEnabled = false;
    /**
     * Whether hardware face detection was started, tracked only for devices in
     * faceDetectionDevices. On those devices a second startFaceDetection is avoided while this is
     * true.
     */
    private boolean faceDetectionActive;
    public boolean forceBackCamera = false;
    /**
     * After the first successful open, openCamera reopens the stored cameraId instead of choosing
     * a camera again.
     */
    private boolean cameraOpened = false;
    /**
     * Set by requestOneShotPreview. The next onPreviewFrame clears it and encodes that frame as
     * JPEG.
     */
    private boolean oneShotPending = false;
    /**
     * True while software face tracking runs at 640x480. In this mode, preview restarts report the
     * size through notifyPreviewSize instead of resizing the layout.
     */
    private boolean lowResMode = false;
    private FaceDetector faceDetector;
    private Accelerometer accelerometer;
    private int faceRotation;
    private CameraHelper audioHelper;
    /**
     * Written by updateLayoutSize with integer division. For example, a layout height of 1440 over
     * a preview height of 480 gives 3.
     */
    private float previewScale = 1F;

    /**
     * Capability flags filled from the current camera's parameters by configureParameters, so they
     * describe the last camera opened.
     */
    public boolean continuousPictureSupported = false;
    public boolean continuousVideoSupported = false;
    public boolean autoFocusSupported = false;
    public boolean meteringSupported = false;
    public boolean autoExposureLockSupported = false;
    public boolean autoWhiteBalanceLockSupported = false;
    public boolean zoomSupported = false;

    /**
     * All three constructors end in initialize, which casts the context to Activity. The view can
     * therefore only be created with an Activity context.
     */
    public CameraView(Context context) {
        super(context);
        initialize(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Stored in the private "TorroDor" preferences with commit(), which writes synchronously
     * before returning.
     */
    public static void setSwFaceTracking(Context context, boolean enable) {
        SharedPreferences prefs = context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("IsChoiceSWFaceTracking", enable).commit();
    }

    /**
     * Returns the stored choice, or defaultSwFaceTracking (false) when nothing has been stored.
     * When it is true, updateFaceDetection leaves hardware face detection alone.
     */
    public static boolean isSwFaceTracking(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
        return prefs.getBoolean("IsChoiceSWFaceTracking", defaultSwFaceTracking);
    }

    public static void setSwStickFaceTracking(Context context, boolean enable) {
        SharedPreferences prefs = context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean("IsChoiceSWStickFaceTracking", enable)
                .commit();
    }

    public static boolean isSwStickFaceTracking(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
        return prefs.getBoolean("IsChoiceSWStickFaceTracking", defaultSwStickFaceTracking);
    }

    // Devices whose hardware face detection must be started only once; a null model list means every model.
    private static final HashMap<String, String[]> faceDetectionDevices = new HashMap<String, String[]>() {{
        // Keys are lowercased to match the lowercased manufacturer in isFaceDetectionDevice.
        // Models in the arrays are compared ignoring case, and a null value matches every model of
        // that manufacturer.
        put("GIGABYTE".toLowerCase(), null);
        put("Asus".toLowerCase(), new String[]{"ASUS_T00F", "ASUS_Z00AD"});
        put("GPLUS".toLowerCase(), new String[]{"M60C"});
        put("Meizu".toLowerCase(), null);
        put("OnePlus".toLowerCase(), null);
        put("ZOPO".toLowerCase(), new String[]{"ZP952"});
        put("Sony".toLowerCase(), new String[]{"E6853", "E6553", "F8132", "F8332"});
        put("Foxconn International Holdings Limited".toLowerCase(), new String[]{"InFocus M320"});
        put("Coolpad".toLowerCase(), new String[]{"8676-M01"});
        put("Xiaomi".toLowerCase(), new String[]{"2013023", "Redmi Note 2"});
        put("HTC".toLowerCase(), new String[]{"HTC One S9", "HTC One M9PLUS", "HTC Desire 10 pro"});
        put("Huawei".toLowerCase(), null);
        put("samsung".toLowerCase(), new String[]{"SM-G9600"});
    }};

    /**
     * The boolean result of File.delete is ignored, so a file that cannot be removed stays without
     * any report.
     */
    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads the range that configureParameters saved through AddressPrefs. Both ends must be
     * non-zero, so a saved range of 0..2, or nothing saved at all, counts as no exposure
     * compensation.
     */
    private boolean hasExposureCompensation() {
        int evMax = prefs.getInt("ExposureCompensation_Max", 0);
        int evMin = prefs.getInt("ExposureCompensation_Min", 0);
        return evMax != 0 && evMin != 0;
    }

    /**
     * Applies all per-camera setup to params and commits it with the single setParameters call at
     * the end. Along the way it fills previewSizeList, previewSize, pictureSizes, fourThreeSizes,
     * camcorderProfileIds, the capability flags, the zoom range and frameIntervalMs. camera must
     * already be open, because display orientation, rotation and autofocus-move callbacks are set
     * on it directly.
     */
    private void configureParameters(Camera.Parameters params) {
        // 320x240 is the floor for the maximum-size searches below. A device whose matching sizes
        // are all smaller still reports 320x240.
        int maxVideoPreviewWidth = 320;
        int maxVideoPreviewHeight = 240;
        maxPictureWidth = 320;
        maxPictureHeight = 240;
        List<Camera.Size> pictureSizeList;
        List<Camera.Size> videoSizeList;
        new StringBuilder("first PreviewSize width:").append(params.getPreviewSize().width).append(" height:").append(params.getPreviewSize().height);

        new StringBuilder("dm.widthPixels:").append(displayMetrics.widthPixels).append(" dm.heightPixels:").append(displayMetrics.heightPixels);

        pictureSizeList = params.getSupportedPictureSizes();
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        videoSizeList = params.getSupportedVideoSizes();
        // getSupportedVideoSizes returns null when the device has no separate video sizes, so the
        // preview sizes are used for video.
        if (videoSizeList == null) {
            videoSizeList = supportedPreviewSizes;
        }
        previewSizeList = supportedPreviewSizes;

        if (previewSizeList != null) {
            for (int i = 0; i < previewSizeList.size(); i++) {
                Camera.Size size = previewSizeList.get(i);
                new StringBuilder("pre:").append(size.width).append("X").append(size.height);
            }
            // In a crop mode other than "default", the preview is the best 16:9 match. Otherwise
            // it is the best match to the preview size stored in SettingsStore. Both branches for
            // Huawei and other makers request 16 by 9.
            if (AppConfig.cropEnabled && !TextUtils.isEmpty(cropMode) && !"default".equals(cropMode)) {
                if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                    previewSize = findBestSize(previewSizeList, 16, 9);
                } else {
                    previewSize = findBestSize(previewSizeList, 16, 9);
                }
            } else {
                int previewSizeWidth = SettingsStore.getPicPreviewSizeWidth(getContext());
                int previewSizeHeight = SettingsStore.getPicPreviewSizeHeight(getContext());
                previewSize = findBestSize(previewSizeList, previewSizeWidth, previewSizeHeight);
            }
            // Commits the chosen preview size to params and resizes the view to cover the screen
            // with it.
            params.setPreviewSize(previewSize.width, previewSize.height);
            updateLayoutSize(previewSize.width, previewSize.height);
        }

        // Rebuilt on every call, so after a camera switch it holds only the new camera's sizes.
        pictureSizes = new ArrayList<>();
        new StringBuilder("dm:").append(displayMetrics.widthPixels).append("X").append(displayMetrics.heightPixels);

        SettingsStore.getPicSizeWidth(getContext());
        SettingsStore.getPicSizeHeight(getContext());
        // prefer 16:9 picture sizes
        for (int i = 0; i < pictureSizeList.size(); i++) {
            Camera.Size size = pictureSizeList.get(i);
            new StringBuilder("pic:").append(size.width).append("X").append(size.height);
            // Exact integer test for 16:9. 1920x1080 passes (17280 = 17280) and 1440x1080 fails.
            // The maximum width and height are tracked separately, so they need not come from the
            // same size.
            if (size.width * 9 == size.height * 16) {
                maxPictureWidth = maxPictureWidth > size.width ? maxPictureWidth : size.width;
                maxPictureHeight = maxPictureHeight > size.height ? maxPictureHeight : size.height;
                pictureSizes.add(size);
            }
        }
        // Fallback to 4:3 sizes, using float equality. 4032/3024 and 640/480 both produce exactly
        // the float 4f/3f.
        if (pictureSizes.size() == 0) {
            for (int i = 0; i < pictureSizeList.size(); i++) {
                Camera.Size size = pictureSizeList.get(i);
                if (((float) size.width / size.height) == (float) 4 / (float) 3) {
                    maxPictureWidth = maxPictureWidth > size.width ? maxPictureWidth : size.width;
                    maxPictureHeight = maxPictureHeight > size.height ? maxPictureHeight : size.height;
                    pictureSizes.add(size);
                }
            }
        }
        fourThreeSizes = new ArrayList<>();
        int maxPreviewHeight = 240;
        int maxPreviewWidth = 320;
        // The 4:3 preview sizes, with their own 320x240 floor for the maxima.
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            Camera.Size size = supportedPreviewSizes.get(i);
            if (((float) size.width / size.height) == (float) 4 / (float) 3) {
                maxPreviewWidth = maxPreviewWidth > size.width ? maxPreviewWidth : size.width;
                maxPreviewHeight = maxPreviewHeight > size.height ? maxPreviewHeight : size.height;
                fourThreeSizes.add(size);
            }
        }
        // Largest video width and height among sizes up to 1920 wide, each taken independently.
        for (int i = 0; i < videoSizeList.size(); i++) {
            Camera.Size size = videoSizeList.get(i);
            if (size.width <= 1920) {
                if (maxVideoPreviewWidth <= size.width)
                    maxVideoPreviewWidth = size.width;
                if (maxVideoPreviewHeight <= size.height)
                    maxVideoPreviewHeight = size.height;
            }
        }

        new StringBuilder("maxPictureWidth:").append(maxPictureWidth).append(" maxPictureHeight:").append(maxPictureHeight);
        new StringBuilder("maxPreviewWidth:").append(maxPreviewWidth).append(" maxPreviewHeight:").append(maxPreviewHeight);
        new StringBuilder("maxVideoPreviewWidth:").append(maxVideoPreviewWidth).append(" maxVideoPreviewHeight:").append(maxVideoPreviewHeight);
        // Sorts widest first by subtracting widths. Equal widths keep their relative order,
        // because Collections.sort is stable.
        Collections.sort(pictureSizes, new Comparator() {
            @Override
            public final int compare(Object obj, Object obj1) {
                Camera.Size size = (Camera.Size) obj;
                Camera.Size size1 = (Camera.Size) obj1;
                return size1.width - size.width;
            }

        });
        Collections.sort(fourThreeSizes, new Comparator() {
            @Override
            public final int compare(Object obj, Object obj1) {
                Camera.Size size = (Camera.Size) obj;
                Camera.Size size1 = (Camera.Size) obj1;
                return size1.width - size.width;
            }

        });
        // Profile ids in descending quality. 2160P is offered only from Lollipop on.
        // getCameraParams and prepareRecorder branch on the count: 4, 3, 1 or any other number.
        camcorderProfileIds = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2160P)) {
            camcorderProfileIds.add(Integer.toString(CamcorderProfile.QUALITY_2160P));
        }
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)) {
            camcorderProfileIds.add(Integer.toString(CamcorderProfile.QUALITY_1080P));
        }
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
            camcorderProfileIds.add(Integer.toString(CamcorderProfile.QUALITY_720P));
        }
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            camcorderProfileIds.add(Integer.toString(CamcorderProfile.QUALITY_480P));
        }
        // Focus and format lists for the current camera. This method reads the continuous-focus
        // flags itself, and the other methods use the stored list.
        supportedFocusModes = params.getSupportedFocusModes();
        List<Integer> supportedPictureFormats = params.getSupportedPictureFormats();
        continuousPictureSupported = supportedFocusModes.contains("continuous-picture");
        continuousVideoSupported = supportedFocusModes.contains("continuous-video");

        int formatCount = supportedPictureFormats.size();
        // Sets JPEG as the picture format whenever it appears among the supported formats.
        for (int k = 0; k < formatCount; k++) {
            if (supportedPictureFormats.get(k) == ImageFormat.JPEG) {
                params.setPictureFormat(ImageFormat.JPEG);
                jpegFormatSet = true;
            }

        }

        // Touch autofocus counts as supported only when the camera accepts focus areas and offers
        // the "auto" focus mode.
        boolean supported = false;
        if (params.getMaxNumFocusAreas() > 0) {
            List<String> focusModes = params.getSupportedFocusModes();
            supported = focusModes != null && focusModes.indexOf("auto") >= 0;
        }
        autoFocusSupported = supported;
        meteringSupported = params.getMaxNumMeteringAreas() > 0;
        autoExposureLockSupported = params.isAutoExposureLockSupported();
        autoWhiteBalanceLockSupported = params.isAutoWhiteBalanceLockSupported();
        zoomSupported = params.isZoomSupported();
        List<String> whiteBalanceModes = params.getSupportedWhiteBalance();
        List<String> antibandingModes = params.getSupportedAntibanding();
        // The zoom range is read only when zoom is supported. Otherwise both levels stay at their
        // previous values, 0 on first use.
        if (zoomSupported) {
            zoomLevel = params.getZoom();
            maxZoomLevel = params.getMaxZoom();
            new StringBuilder("currentZoomLevel:").append(zoomLevel).append(" maxZoomLevel ").append(maxZoomLevel);
        }

        int frameRange[] = null;

        // Picks the fps range with the largest min + max, and keeps the first on a tie. From
        // [7500, 30000] (sum 37500) and [30000, 30000] (sum 60000), it picks [30000, 30000].
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        for (int j = 0; j < ranges.size(); j++) {
            int[] range = ranges.get(j);
            if (frameRange == null ||
                    (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] + range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > frameRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] + frameRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])) {
                frameRange = range;
            }
        }
        if (frameRange != null) {
            params.setPreviewFpsRange(frameRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], frameRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            // The else branch below runs only when the device lists no ranges. It reads the
            // current range into a new array so the values are defined.
            frameIntervalMs = 1000000 / (frameRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] + frameRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        } else {
            frameRange = new int[2];
            params.getPreviewFpsRange(frameRange);
        }

        new StringBuilder("leonPreviewFrameRange:[").append(frameRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]).append(",").append(frameRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]).append("]");

        // Vendor-specific defaults. Galaxy S5 models get centre touch focus. The listed makers get
        // auto white balance and continuous-picture focus with the move callback registered.
        // Lenovo gets EDOF or else infinity focus, antibanding off and daylight white balance.
        if (isSamsungS5()) {
            applyTouchFocus(params, getWidth() / 2, getHeight() / 2);
        } else if (DeviceInfo.manufacturer.equalsIgnoreCase("samsung") || DeviceInfo.manufacturer.equalsIgnoreCase("HTC") || DeviceInfo.manufacturer.equalsIgnoreCase("Sony") || DeviceInfo.manufacturer.equalsIgnoreCase("Asus") || DeviceInfo.manufacturer.equalsIgnoreCase("Xiaomi") || DeviceInfo.manufacturer.equalsIgnoreCase("Huawei") || DeviceInfo.manufacturer.equalsIgnoreCase("Honor") || DeviceInfo.manufacturer.equalsIgnoreCase("GIGABYTE") || DeviceInfo.manufacturer.equalsIgnoreCase("Oppo") || DeviceInfo.manufacturer.equalsIgnoreCase("OnePlus") || DeviceInfo.manufacturer.equalsIgnoreCase("ZOPO") || DeviceInfo.manufacturer.equalsIgnoreCase("TCL")) {
            if (whiteBalanceModes != null && whiteBalanceModes.size() > 0 && whiteBalanceModes.contains("auto"))
                params.setWhiteBalance("auto");

            if (continuousPictureSupported) {
                params.setFocusMode("continuous-picture");
                camera.setAutoFocusMoveCallback(autoFocusMoveCallback);
            } else {
                camera.setAutoFocusMoveCallback(null);
            }
        } else if (DeviceInfo.manufacturer.equalsIgnoreCase("Lenovo")) {
            if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
            else if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);

            if (antibandingModes != null && antibandingModes.contains("off"))
                params.setAntibanding("off");

            if (whiteBalanceModes != null && whiteBalanceModes.contains("daylight"))
                params.setWhiteBalance("daylight");
        }

        // The rotation goes into params and is also pushed at once through a fresh Parameters
        // object, so the camera has it even before the final setParameters.
        int rotation = this.orientation;
        params.setRotation(rotation);
        if (camera != null) {
            Camera.Parameters rotationParams = camera.getParameters();
            rotationParams.setRotation(rotation);
            camera.setParameters(rotationParams);
        }

        // The camera's facing and sensor orientation are combined with the display rotation below.
        // A back camera at sensor 90 and rotation 0 gives (90 - 0 + 360) % 360 = 90. A front
        // camera at sensor 270 and rotation 90 gives (360 - (90 + 270) % 360) % 360 = 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // front camera preview is mirrored
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (degrees + info.orientation) % 360) % 360
                : (info.orientation - degrees + 360) % 360);
        // Quality codes are 0 for high, 1 for medium and 2 for low, read separately for the front
        // and back camera. With two sizes, high uses the tracked maximum dimensions. Any other
        // code with two or more sizes leaves the picture size unchanged.
        int pictureSizeQuality;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
            pictureSizeQuality = SettingsStore.getPictureQualityFront(getContext());
        else
            pictureSizeQuality = SettingsStore.getPictureQuality(getContext());
        // Example: the 16:9 sizes are 4000x2250, 3264x1836 and 1920x1080, sorted. Quality 1 then
        // selects 3264x1836.
        if (pictureSizes.size() >= 3) {
            if (pictureSizeQuality == 0) {
                new StringBuilder("pictureSizeQuality_PIC_HIGH ").append(pictureSizes.get(0).width).append(" ").append(pictureSizes.get(0).height);

                params.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
            } else if (pictureSizeQuality == 1) {
                new StringBuilder("pictureSizeQuality_PIC_MEDIUM ").append(pictureSizes.get(1).width).append(" ").append(pictureSizes.get(1).height);

                params.setPictureSize(pictureSizes.get(1).width, pictureSizes.get(1).height);
            } else if (pictureSizeQuality == 2) {
                new StringBuilder("pictureSizeQuality_PIC_LOW ").append(pictureSizes.get(2).width).append(" ").append(pictureSizes.get(2).height);

                params.setPictureSize(pictureSizes.get(2).width, pictureSizes.get(2).height);
            }
        } else if (pictureSizes.size() == 2) {
            if (pictureSizeQuality == 0) {
                new StringBuilder("pictureSizeQuality_PIC_HIGH ").append(maxPictureWidth).append(" ").append(maxPictureHeight);

                params.setPictureSize(maxPictureWidth, maxPictureHeight);
            } else if (pictureSizeQuality == 1) {
                new StringBuilder("pictureSizeQuality_PIC_MEDIUM ").append(pictureSizes.get(0).width).append(" ").append(pictureSizes.get(0).height);

                params.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
            } else if (pictureSizeQuality == 2) {
                new StringBuilder("pictureSizeQuality_PIC_LOW ").append(pictureSizes.get(1).width).append(" ").append(pictureSizes.get(1).height);

                params.setPictureSize(pictureSizes.get(1).width, pictureSizes.get(1).height);
            }
        } else {
            params.setPictureSize(maxPictureWidth, maxPictureHeight);
        }

        // Saves the exposure range to preferences for hasExposureCompensation. It is saved only
        // when both ends are non-zero, so a camera with no range leaves the earlier values in
        // place.
        if (this.camera != null) {
            Camera.Parameters params2 = this.camera.getParameters();
            int evMax = params2.getMaxExposureCompensation();
            int evMin = params2.getMinExposureCompensation();
            float evStep = params2.getExposureCompensationStep();
            if (evMax != 0 && evMin != 0) {
                AddressPrefs.save(activity, "TorroDor", "ExposureCompensation_Max", Integer.valueOf(evMax));
                AddressPrefs.save(activity, "TorroDor", "ExposureCompensation_Min", Integer.valueOf(evMin));
                AddressPrefs.save(activity, "TorroDor", "ExposureCompensation_Step", Float.valueOf(evStep));
            }
        }
        // Commits everything gathered in params. The picture size, preview size, fps range and
        // focus mode take effect only here.
        camera.setParameters(params);

        // On the S5, centre focus is applied again after 500 ms through the view's handler, then
        // updateFocusMode(true) selects the focus mode again.
        if (isSamsungS5()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyTouchFocus(camera.getParameters(), getWidth() / 2, getHeight() / 2);
                    updateFocusMode(true);
                }
            }, 500L);
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1. The event must carry at least two pointers.
     */
    private static float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Registered only on the vendor path that selects continuous-picture focus. Its body is empty,
     * so focus movement has no effect here.
     */
    Camera.AutoFocusMoveCallback autoFocusMoveCallback = new Camera.AutoFocusMoveCallback() {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {

        }
    };

    // Maps a view coordinate to the camera's -1000..1000 area space (axes swapped for the rotated sensor).
    private Rect touchRect(float touchX, float touchY, float focusRectMag) {
        // Example with a 1080x1920 view and a touch at (540, 960): x = 960 / 1920 * 2000 - 1000 =
        // 0 and y = 540 / 1080 * 2000 - 1000 = 0. A magnification of 1.0 then gives the square
        // from -150 to 150.
        float x = touchY / getHeight() * 2000F - 1000F;
        float y = touchX / getWidth() * 2000F - 1000F;
        // The side length is 300 at magnification 1.0 and 450 at 1.5. Only left and top pass
        // through clampFocus; right and bottom are offset from them by the side length.
        int touchFocusSize = Float.valueOf(300F * focusRectMag).intValue();
        Rect rect = new Rect();
        rect.left = clampFocus((int) (x - touchFocusSize / 2));
        rect.top = clampFocus((int) (y - touchFocusSize / 2));
        rect.right = rect.left + touchFocusSize;
        rect.bottom = rect.top + touchFocusSize;
        return rect;
    }

    /**
     * Returns null if the driver throws while reading focus areas. autoFocus treats null like an
     * empty list and skips focusing.
     */
    private static List<Camera.Area> getFocusAreasSafe(Camera.Parameters parameters) {
        List<Camera.Area> focusAreas = null;
        try {
            focusAreas = parameters.getFocusAreas();
        } catch (Exception e) {

        }
        return focusAreas;
    }

    /**
     * Changes params only; the caller must commit with setParameters. The metering area is 1.5
     * times the focus area around the same point, both with the top weight 1000, and the focus
     * mode becomes "auto".
     */
    private void applyTouchFocus(Camera.Parameters params, float x, float y) {
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            List<Camera.Area> meteringAreas = new ArrayList<>();
            Rect focusRect = touchRect(x, y, 1.0F);
            Rect meteringRect = touchRect(x, y, 1.5F);
            focusAreas.add(new Camera.Area(focusRect, 1000));
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            params.setMeteringAreas(meteringAreas);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            params.setFocusAreas(focusAreas);
        }
    }

    /**
     * Limits a coordinate to the camera area range -1000..1000, so 1200 becomes 1000 and -1300
     * becomes -1000.
     */
    private static int clampFocus(int i) {
        int clamped = i > 1000 ? 1000 : i;
        return clamped < -1000 ? -1000 : clamped;
    }

    /**
     * Safe to call repeatedly. The timer field is nulled after cancel, so the next call does
     * nothing.
     */
    public final void cancelPeriodicCheck() {
        if (periodicTimer != null) {
            periodicTimer.cancel();
            periodicTimer = null;
        }
    }

    /**
     * Looks up the lowercased manufacturer. If its value is null, every model of that maker
     * matches; otherwise the model must equal one of the listed names, ignoring case.
     */
    private static boolean isFaceDetectionDevice() {
        String manufacturer = DeviceInfo.manufacturer.toLowerCase();
        boolean hasDevice = faceDetectionDevices.containsKey(manufacturer);
        if (!hasDevice) {
            return false;
        } else {
            String[] models = faceDetectionDevices.get(manufacturer);
            if (models == null) {
                return true;
            }
            for (String model : models) {
                if (DeviceInfo.model.equalsIgnoreCase(model)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Does nothing with no camera or with software tracking chosen. Action codes: 1 is a preview
     * restart, 2 follows a picture, and 3 starts detection without the recording check. On listed
     * devices, 1 and 2 start only when detection is inactive and nothing is recording; other codes
     * do nothing. Runtime errors from the camera are caught and printed.
     */
    private void updateFaceDetection(boolean enabled, int action) {
        if (camera == null) {
            return;
        }
        if (isSwFaceTracking(activity)) {
            return;
        }
        try {
            // Only cameras that can detect at least one face take part.
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                if (isFaceDetectionDevice()) {
                    if (enabled) {
                        switch (action) {
                            case 1:
                            case 2:
                                if (!faceDetectionActive && !recording) {
                                    camera.startFaceDetection();
                                    faceDetectionActive = true;
                                }
                                break;

                            case 3:
                                if (!faceDetectionActive) {
                                    camera.startFaceDetection();
                                    faceDetectionActive = true;
                                }
                                break;
                        }
                    } else {
                        if (faceDetectionActive) {
                            camera.stopFaceDetection();
                            faceDetectionActive = false;
                        }
                    }
                } else {
                    // Unlisted devices keep no flag. Enabling starts detection for every action
                    // except 2, and disabling always calls stopFaceDetection.
                    if (enabled) {
                        if (action != 2) {
                            camera.startFaceDetection();
                        }
                    } else {
                        camera.stopFaceDetection();
                    }
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies only to the MediaRecorder and encoder-file paths, never to a live stream. The check
     * runs at once, then every 10 seconds, while free space stays above 100 MB.
     */
    private void startPeriodicCheck() {
        cancelPeriodicCheck();
        if (recording && !liveStreaming) {
            periodicTimer = new Timer();
            periodicTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // When space runs low, it posts onLiveTick for encoder recording or
                    // onRecordLimit for MediaRecorder, then cancels itself. It also cancels as
                    // soon as recording stops.
                    if (recording && !liveStreaming) {
                        if (hasEnoughSpace()) {
                            return;
                        }
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (liveMode) {
                                    if (liveListener != null) {
                                        liveListener.onLiveTick();
                                    }
                                } else {
                                    if (recordListener != null) {
                                        recordListener.onRecordLimit();
                                    }
                                }
                            }
                        });
                    }
                    cancelPeriodicCheck();
                }
            }, 0L, 10000L);
        }
    }

    /**
     * Used only while streaming. With an encoder error already flagged, it reports disconnection
     * once more than 180000 ms (3 minutes) have passed since the first error. Before that, it
     * restarts the stream with stopRecording(true), directly on the main thread or on a new thread
     * otherwise.
     */
    private void scheduleNetworkCheck() {
        cancelNetworkCheck();
        if (recording && liveMode && liveStreaming) {
            // With no error pending, the else branch starts a timer that first fires after 10
            // seconds and then every 10 seconds.
            if (encodeError) {
                if (System.currentTimeMillis() - errorStartTime > (60 * 3 * 1000)) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            liveController.onDisconnected();
                        }
                    });
                } else {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        stopRecording(true);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stopRecording(true);
                            }
                        }).start();
                    }
                }
            } else {
                // Each tick judges the previous 10-second window, then clears frameCount.
                // poorNetworkCount and errorStartTime are cleared only when there was no encoder
                // error.
                statsTimer = new Timer();
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (recording && liveMode && liveStreaming) {
                            // The frame count is capped at the frames expected in 10 seconds. At
                            // 25 fps the cap is 250, so extra frames cannot dilute the
                            // poor-network ratio.
                            if (frameCount > frameRate * 10L) {
                                frameCount = frameRate * 10L;
                            }
                            new StringBuilder("leonLiveNetChk:").append(poorNetworkCount).append("/").append(frameCount).append(" rate:").append(frameCount > 0L ? poorNetworkCount * 100L / frameCount : 0L).append("% error:").append(encodeError);
                            if (encodeError) {
                                if (System.currentTimeMillis() - errorStartTime > (60 * 3 * 1000)) {
                                    runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            liveController.onDisconnected();
                                        }
                                    });
                                } else {
                                    stopRecording(true);
                                }
                            } else {
                                // A ratio above 90% stops the stream for a deferred restart, and
                                // above 60% the UI is warned. With 250 frames, 230 poor reports
                                // give 2300 > 2250 (stop) and 170 give 1700 > 1500 (warning).
                                if (10L * poorNetworkCount > 9L * frameCount) {
                                    stopRecording(false);
                                } else if (10L * poorNetworkCount > 6L * frameCount) {
                                    runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            liveController.onNetworkAbnormal();
                                        }
                                    });
                                }
                                // The counters restart from zero for the next window, whether or
                                // not a warning was shown.
                                poorNetworkCount = 0L;
                                errorStartTime = 0L;
                            }
                            frameCount = 0L;
                        }
                    }
                }, 10000L, 10000L);
            }
        }
    }

    /**
     * Stops the statistics timer. stopRecording and endLive call it, and so does
     * scheduleNetworkCheck before any rescheduling.
     */
    public final void cancelNetworkCheck() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * The strict greater-than matches the minFreeSpace reserve: exactly 100,000,000 free bytes
     * counts as not enough.
     */
    public static boolean hasEnoughSpace() {
        return StorageUtils.getFreeSpace() > 100000000L;
    }

    /**
     * First looks for sizes within 0.1 of the target aspect ratio, keeping the closest height, but
     * a later size replaces the current pick only if it is also wider. The pick therefore depends
     * on list order. For target 16x9, [1920x1080, 1280x720] gives 1920x1080, while [640x360,
     * 1280x720] gives 640x360. A null or empty list returns null.
     */
    private static Camera.Size findBestSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) targetWidth / targetHeight;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int maxWidth = 0;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // A candidate must be at least as close in height and strictly wider than the current
            // pick. Among equally close sizes, the widest seen so far wins.
            if (Math.abs(size.height - targetHeight) <= minDiff && size.width > maxWidth) {
                minDiff = Math.abs(size.height - targetHeight);
                maxWidth = size.width;
                optimalSize = size;
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // With no size near the aspect ratio, it takes the first size with the smallest height
            // difference, whatever its shape.
            double minHeightDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                    minHeightDiff = Math.abs(size.height - targetHeight);
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    /**
     * Always returns true, so the view consumes every touch. Only the two-finger pinch path
     * changes anything; single taps do nothing here.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            // A pinch starts only when the second finger lands more than 10 px from the first. The
            // distance at that moment becomes the base for the following moves.
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchDistance = pointerDistance(event);
                if (pointerDistance(event) > 10F) {
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move that changes the distance by more than 25 px steps the zoom one level
                // and resets the base. From 200 px, spreading to 230 zooms in once, and the next
                // step needs 256 or 204.
                if (touchMode == 2) {
                    // muilt touch zoom
                    float newDist = pointerDistance(event);
                    if (newDist > 10F) {
                        if ((newDist / pinchDistance) > 1F) {
                            if (Math.abs(pinchDistance - newDist) > 25F) {
                                zoomIn(false);
                                pinchDistance = newDist;
                            }
                        } else {
                            if (Math.abs(pinchDistance - newDist) > 25F) {
                                zoomOut(false);
                                pinchDistance = newDist;
                            }
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * With stepped true the step is maxZoomLevel / 15, at least 1, and the level never goes below 0
     * (max 30 gives a step of 2). With stepped false the level goes down by 1. The zoom listener is
     * called after a change is applied.
     */
    public final void zoomOut(boolean stepped) {
        // Works from the cached zoomLevel, not the camera's value. It returns early with no
        // camera, no zoom support, or a level already at 0.
        if (camera == null) return;
        int currentZoomLevel = 0;
        try {
            if (!zoomSupported) return;

            // Camera errors are caught after zoomLevel has been assigned, so a failed
            // setParameters leaves the cache at the new value.
            currentZoomLevel = zoomLevel;
            int zoomLevelStep = 0;
            Camera.Parameters params = camera.getParameters();

            if (currentZoomLevel <= 0) return;

            int newZoomLevel = 0;
            if (stepped) {
                zoomLevelStep = maxZoomLevel / 15;
                if (zoomLevelStep <= 0) zoomLevelStep = 1;
                // With the stepped option, a result of 0 or below lands at 0. Level 3 with step 4
                // gives 0, and level 10 with step 2 gives 8.
                if ((currentZoomLevel - zoomLevelStep) > 0) newZoomLevel = (currentZoomLevel - zoomLevelStep);
                currentZoomLevel = newZoomLevel;
            } else {
                newZoomLevel = currentZoomLevel - 1;
                currentZoomLevel = newZoomLevel;
            }

            this.zoomLevel = currentZoomLevel;
            params.setZoom(currentZoomLevel);
            camera.setParameters(params);

            if (zoomListener != null) zoomListener.onZoomChanged();
        } catch (RuntimeException e) {
            new StringBuilder("cameraZoomIn error:").append(e);
        }
    }

    /**
     * Mirror of zoomOut. It returns early at maxZoomLevel, and the stepped option raises by
     * maxZoomLevel / 15 (at least 1), capped at the maximum. Max 30 at level 29 goes to 30. The
     * listener is told after the camera accepts the level.
     */
    public final void zoomIn(boolean stepped) {
        if (camera == null) return;
        int currentZoomLevel = 0;
        try {
            if (!zoomSupported) return;

            currentZoomLevel = zoomLevel;
            int zoomLevelStep = 0;
            Camera.Parameters params = camera.getParameters();

            if (currentZoomLevel >= maxZoomLevel) return;

            int newZoomLevel = 0;
            if (stepped) {
                // Example: maxZoomLevel 99 gives a step of 6, so level 95 would reach 101 and is
                // capped at 99.
                zoomLevelStep = maxZoomLevel / 15;
                if (zoomLevelStep <= 0) zoomLevelStep = 1;
                if ((currentZoomLevel + zoomLevelStep) <= maxZoomLevel)
                    newZoomLevel = (currentZoomLevel + zoomLevelStep);
                else
                    newZoomLevel = maxZoomLevel;
                currentZoomLevel = newZoomLevel;
            } else {
                newZoomLevel = currentZoomLevel + 1;
                currentZoomLevel = newZoomLevel;
            }

            this.zoomLevel = currentZoomLevel;
            params.setZoom(currentZoomLevel);
            camera.setParameters(params);

            if (zoomListener != null)
                zoomListener.onZoomChanged();
        } catch (RuntimeException e) {
            new StringBuilder("cameraZoomIn error:").append(e);
        }
    }

    /**
     * Only updates the cached level; the camera's zoom is untouched. The next zoomIn or zoomOut
     * steps from this value.
     */
    public final void setZoom(int index) {
        zoomLevel = index;
    }

    /**
     * Creates an Accelerometer and a FaceDetector. If the detector exists, it restarts the preview
     * at 640x480 with no hardware face listener, makes this view the preview callback, reports the
     * scaled display size and enters lowResMode. onPreviewFrame then tracks faces in each frame.
     * Without a detector it stops the accelerometer and leaves lowResMode.
     */
    public final void startFaceTracking() {
        accelerometer = new Accelerometer(activity);
        faceDetector = FaceDetector.createDetector(activity, null);
        accelerometer.start();
        boolean isSupport = faceDetector != null;
        // The 640x480 size here must match the fixed size that onPreviewFrame passes to trackNV21.
        if (isSupport) {
            CameraHelper2.startPreviewWithFaceDetection(camera, 640, 480, null);
            camera.setPreviewCallback(this);
            notifyPreviewSize(640, 480);
            lowResMode = true;
        } else {
            lowResMode = false;
            if (accelerometer != null) accelerometer.stop();
        }
    }

    /**
     * Does nothing outside lowResMode. Otherwise it drops the detector, restores previewSize with
     * the hardware face listener and the full-screen layout, and re-registers the preview callback
     * after 500 ms.
     */
    public final void stopFaceTracking() {
        if (lowResMode) {
            lowResMode = false;
            faceDetector = null;
            if (camera != null) {
                CameraHelper2.startPreviewWithFaceDetection(camera, previewSize.width, previewSize.height, faceDetectionListener);
                resetPreviewCallback();
                updateLayoutSize(previewSize.width, previewSize.height);
            }
            if (accelerometer != null) accelerometer.stop();
        }
    }

    /**
     * Encodes one preview frame as a full-frame JPEG at quality 100 and hands it to onPreviewJpeg.
     * The frame size is read from the camera's current parameters, so it must match the buffer.
     */
    protected final void encodeFrameAsJpeg(byte[] orgData, Camera frameCamera) {
        Camera.Parameters params = frameCamera.getParameters();
        int imageFormat = params.getPreviewFormat();
        // Only the YUV formats that YuvImage accepts are encoded. A frame in any other preview
        // format is dropped without a callback.
        if (imageFormat == ImageFormat.NV21 || imageFormat == ImageFormat.YUY2 || imageFormat == ImageFormat.NV16) {
            int width = params.getPreviewSize().width;
            int height = params.getPreviewSize().height;
            YuvImage yuvImage = new YuvImage(orgData, imageFormat, width, height, null);
            Rect rect = new Rect(0, 0, width, height);
            ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(rect, 100, outputSteam);
            byte[] rawData = outputSteam.toByteArray();
            if (captureListener != null) {
                captureListener.onPreviewJpeg(rawData);
            }
        }
    }

    /**
     * Describes the current camera's sizes. Picture sizes map as in configureParameters, video
     * sizes come from the camcorder profile count, and up to four MediaProfile sizes are added.
     * validate runs on the builder before build.
     */
    public final CameraParams getCameraParams() {
        CameraParams.Builder builder = new CameraParams.Builder(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (pictureSizes.size() >= 3) {
            builder.pictureSizeHigh(pictureSizes.get(0).width, pictureSizes.get(0).height).pictureSizeMedium(pictureSizes.get(1).width, pictureSizes.get(1).height).pictureSizeLow(pictureSizes.get(2).width, pictureSizes.get(2).height);
        } else if (pictureSizes.size() == 2) {
            builder.pictureSizeHigh(maxPictureWidth, maxPictureHeight).pictureSizeMedium(pictureSizes.get(0).width, pictureSizes.get(0).height).pictureSizeLow(pictureSizes.get(1).width, pictureSizes.get(1).height);
        } else {
            builder.pictureSizeHigh(maxPictureWidth, maxPictureHeight);
        }
        // Video size mapping by profile count: 4 gives 2160P, 1080P and 720P; 3 gives 1080P, 720P
        // and 480P; 1 gives that profile as high only. Any other count, such as 2, uses 720P, 480P
        // and QUALITY_LOW.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && camcorderProfileIds.size() == 4) {
            CamcorderProfile camcorderProfile;
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_2160P);
            builder.videoSizeHigh(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            builder.videoSizeMedium(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            builder.videoSizeLow(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        } else if (camcorderProfileIds.size() == 3) {
            CamcorderProfile camcorderProfile;
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            builder.videoSizeHigh(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            builder.videoSizeMedium(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            builder.videoSizeLow(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        } else if (camcorderProfileIds.size() == 1) {
            CamcorderProfile camcorderProfile = CamcorderProfile.get(Integer.parseInt(camcorderProfileIds.get(0)));
            builder.videoSizeHigh(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        } else {
            CamcorderProfile camcorderProfile;
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            builder.videoSizeHigh(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            builder.videoSizeMedium(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            builder.videoSizeLow(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        }
        // Only the first four supported MediaProfiles are exposed, in list order, as profile sizes
        // 0 to 3.
        List<MediaProfile> mediaProfileList = MediaProfile.getSupportedMediaProfiles(getContext(), previewSizeList);
        int size = mediaProfileList.size();
        if (size > 0) {
            MediaProfile mediaProfile = mediaProfileList.get(0);
            builder.profileSize0(mediaProfile.getWidth(), mediaProfile.getHeight());
        }
        if (size > 1) {
            MediaProfile mediaProfile = mediaProfileList.get(1);
            builder.profileSize1(mediaProfile.getWidth(), mediaProfile.getHeight());
        }
        if (size > 2) {
            MediaProfile mediaProfile = mediaProfileList.get(2);
            builder.profileSize2(mediaProfile.getWidth(), mediaProfile.getHeight());
        }
        if (size > 3) {
            MediaProfile mediaProfile = mediaProfileList.get(3);
            builder.profileSize3(mediaProfile.getWidth(), mediaProfile.getHeight());
        }
        builder.validate();
        return builder.build();
    }

    /**
     * Clears the preview callback and re-registers this view 500 ms later on the view's message
     * queue. A camera released within that delay is skipped by the null check.
     */
    private void resetPreviewCallback() {
        camera.setPreviewCallback(null);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    camera.setPreviewCallback(CameraView.this);
                }
            }
        }, 500L);
    }

    /**
     * Needs an open camera. When the camera can detect faces, the flag is set and detection
     * started. The listener is told the state either way. Nothing in this class sets
     * faceDetectionEnabled back to false, so once true it stays true for later cameras.
     */
    private void enableFaceDetectionIfSupported() {
        if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
            new StringBuilder("Camera getMaxNumDetectedFaces:").append(camera.getParameters().getMaxNumDetectedFaces());
            setFaceDetectionEnabled(true);
            // setFaceDetectionEnabled updates faceDetectionActive only for listed devices. This
            // line records the class-wide enabled state.
            faceDetectionEnabled = true;
        }
        if (faceStateListener != null) {
            faceStateListener.onFaceStateChanged(faceDetectionEnabled);
        }
        if (faceDetectionEnabled) {
            camera.startFaceDetection();
        }
    }

    /**
     * Galaxy S5 variants share the model prefix SM-G900. Those devices get centre auto focus
     * instead of continuous focus throughout this class.
     */
    private static boolean isSamsungS5() {
        return DeviceInfo.manufacturer.equalsIgnoreCase("samsung") && DeviceInfo.model.startsWith("SM-G900");
    }

    /**
     * Builds the thumbnail path by swapping the video folder for the thumbnail folder and .mp4 for
     * .jpg, then saves a MINI_KIND frame as JPEG at quality 90. onVideoSaved receives both paths
     * even when no thumbnail could be made. A media-scan broadcast follows. A runtime error
     * deletes both files.
     */
    private void saveVideoThumbnail() {
        try {
            String videoPath = StorageInitializer.videoDir + videoFileName;
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                if (bitmap != null) {
                    // videoFileName starts with a path separator, so plain string replacement of
                    // the folder prefix yields the thumbnail path.
                    String thumbPath = videoPath.replace(StorageInitializer.videoDir, StorageInitializer.thumbDir);
                    File videoIcon = new File(thumbPath.replace(".mp4", ".jpg"));
                    new StringBuilder("videoIcon Path:").append(videoIcon.getAbsolutePath());
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(videoIcon);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The paths are rebuilt here instead of reusing the ones above, so they are defined
            // even when the bitmap was null.
            if (captureListener != null) {
                String videoFile = videoPath;
                String thumbPath = videoFile.replace(StorageInitializer.videoDir, StorageInitializer.thumbDir);
                String thumbFile = thumbPath.replace(".mp4", ".jpg");
                captureListener.onVideoSaved(videoFile, thumbFile);
            }
            // Asks the media scanner to index the new video so gallery apps can see it.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(videoPath)));
            activity.sendBroadcast(intent);
        } catch (RuntimeException e) {
            // videoFileName can still be null if no recording has produced a name yet. In that
            // case nothing is deleted.
            if (videoFileName != null) {
                deleteFile(StorageInitializer.videoDir + videoFileName);
                deleteFile(StorageInitializer.thumbDir + videoFileName.replace(".mp4", ".jpg"));
            }
            new StringBuilder("Media stop failed:").append(e.toString());
        }
    }

    /**
     * For the MediaRecorder path only, and only while recording. MediaRecorder.stop throws a
     * RuntimeException when no valid data was recorded; that skips the thumbnail but still reaches
     * reopenCamera.
     */
    public final void stopRecorder() {
        if (recording) {
            cancelPeriodicCheck();
            audioHelper.stop();
            try {
                // The thumbnail is made only after stop, when the file has been finalised.
                mediaRecorder.stop();
                saveVideoThumbnail();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            reopenCamera();
        }
    }

    /**
     * Runs only if a recorder exists. It detaches and releases the recorder, takes the camera back
     * with lock(), then closes and reopens the same camera id from scratch. A fresh
     * configureParameters, flash, preview, callbacks and face detection follow, and listeners are
     * told the camera is open.
     */
    private void reopenCamera() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // lock() must follow recorder release so this process owns the camera again before
            // releaseCamera stops and releases it.
            camera.lock();

            recording = false;
            releaseCamera();
            // The camera is opened again instead of reusing the recording session, so all
            // parameters changed for recording are rebuilt by configureParameters.
            camera = Camera.open(cameraId);
            if (camera != null) {
                configureParameters(camera.getParameters());
                setFlashMode(flashMode);
                try {
                    camera.setPreviewDisplay(surfaceHolder);
                    resetPreviewCallback();
                    camera.setFaceDetectionListener(faceDetectionListener);
                    camera.startPreview();
                    if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                        camera.startFaceDetection();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (captureListener != null) {
                captureListener.onCameraOpened();
            }
        }
    }

    /**
     * Sets up a fresh MediaRecorder in the order MediaRecorder requires: camera, orientation hint,
     * audio and video sources, then the profile (format and encoders), size limit, output file and
     * listeners, and finally prepare. Returns false when space is short or prepare fails; prepare
     * failures also reopen the camera and report onRecordError.
     */
    private boolean prepareRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // Orientations of 0 and 180 both record with hint 0. Only 90 and 270 are passed through.
        if (orientation != 90 && orientation != 270) {
            mediaRecorder.setOrientationHint(0);
        } else {
            mediaRecorder.setOrientationHint(orientation);
        }

        // The audio source depends on CameraHelper.isAvailable. With the microphone source,
        // audioHelper is started too, and the callers stop it on failure.
        if (CameraHelper.isAvailable()) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioHelper.start();
        } else {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        int videoRecordModel = 0;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
            videoRecordModel = SettingsStore.getVideoQualityFront(getContext());
        else
            videoRecordModel = SettingsStore.getVideoQuality(getContext());

        // Quality codes 0 or -1 pick the best profile, 1 the middle and 2 the lowest. With 4 ids
        // that is 2160P, 1080P and 720P; with 3 it is 1080P, 720P and 480P. Otherwise 720P, 480P
        // or QUALITY_LOW are used when present. Any other code leaves the profile null.
        CamcorderProfile camcorderProfile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && camcorderProfileIds.size() == 4) {
            if (videoRecordModel == 0 || videoRecordModel == -1) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_2160P);
            } else if (videoRecordModel == 1) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            } else if (videoRecordModel == 2) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            }
        } else if (camcorderProfileIds.size() == 3) {
            if (videoRecordModel == 0 || videoRecordModel == -1) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            } else if (videoRecordModel == 1) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (videoRecordModel == 2) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }
        } else if (camcorderProfileIds.size() == 1) {
            camcorderProfile = CamcorderProfile.get(Integer.parseInt(camcorderProfileIds.get(0)));
        } else if (videoRecordModel == 0 || videoRecordModel == -1) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            }
        } else if (videoRecordModel == 1) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }
        } else if (videoRecordModel == 2) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
        }
        // With a profile, the preview restarts at the preview size that best fits the profile's
        // frame, and the layout follows. Without one, no profile is set and the preview stays as
        // it is.
        if (camcorderProfile != null) {
            mediaRecorder.setProfile(camcorderProfile);
            Camera.Size size = findBestSize(previewSizeList, camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            CameraHelper2.startPreviewWithFaceDetection(camera, size.width, size.height, faceDetectionListener);
            updateLayoutSize(size.width, size.height);
        }

        // The free-space check happens after the profile is applied. Returning false shows a long
        // toast and leaves the prepared-but-unstarted recorder for the next prepare or reopen to
        // release.
        freeSpaceBytes = StorageUtils.getFreeSpace();
        if (freeSpaceBytes <= minFreeSpace) {
            Toast.makeText(activity, "空間不足", Toast.LENGTH_LONG).show();
            return false;
        }

        // The maximum file size is free space minus the reserve. With 5,000,000,000 bytes free,
        // files stop at 4,900,000,000, and recorderInfoListener then reports MAX_FILESIZE_REACHED.
        freeSpaceBytes -= minFreeSpace;
        mediaRecorder.setMaxFileSize(freeSpaceBytes);

        // The name is built from FileNameGenerator with a leading separator. saveVideoThumbnail
        // and onError rebuild paths from this same field.
        videoFileName = String.format(File.separator + fileNameGenerator.generate() + ".mp4");
        String videoPath = StorageInitializer.videoDir + videoFileName;
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setOnErrorListener(recorderErrorListener);
        mediaRecorder.setOnInfoListener(recorderInfoListener);

        // A prepare failure, either illegal state or I/O, reopens the camera and reports
        // onRecordError, so the preview comes back.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            reopenCamera();
            if (recordListener != null) {
                recordListener.onRecordError();
            }
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            reopenCamera();
            if (recordListener != null) {
                recordListener.onRecordError();
            }
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * MediaRecorder path. It leaves encoder modes, stops hardware face detection, lights the torch
     * on the back camera when the flash is set to on, prepares the recorder, unlocks the camera
     * for it and starts. A failed start or prepare stops audio, and a failed start also reopens
     * the camera and reports onRecordError.
     */
    public final void startRecorder() {
        liveMode = false;
        liveStreaming = false;

        if (camera == null) {
            return;
        }
        // Face detection is stopped before the recorder takes the camera. reopenCamera and
        // restartPreview start it again later.
        updateFaceDetection(false, 0);
        // back camera with flash on: keep the torch lit while recording
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            Camera.Parameters p = camera.getParameters();
            // Flash code 2 (on) becomes the torch, so the light stays lit during video.
            if (p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH) && flashMode == 2) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
            }
        }
        // unlock() must come after prepare and before MediaRecorder.start, so the recorder process
        // can use the camera.
        if (prepareRecorder()) {
            camera.unlock();
            try {
                mediaRecorder.start();
                startPeriodicCheck();
                recording = true;
                updateFocusMode(false);
            } catch (RuntimeException e) {
                recording = false;
                audioHelper.stop();
                reopenCamera();
                if (recordListener != null) {
                    recordListener.onRecordError();
                }
            }
        } else {
            recording = false;
            audioHelper.stop();
        }
    }

    /**
     * Handles only the unknown error and the media-server-died codes. Both stop the recording,
     * which reopens the camera, and report onRecordError; other codes are ignored.
     */
    MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder recorder, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                stopRecorder();
                if (recordListener != null)
                    recordListener.onRecordError();
            } else if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
                stopRecorder();
                if (recordListener != null)
                    recordListener.onRecordError();
            }
        }
    };

    /**
     * When the duration limit is reached, the recording is stopped and onRecordError is reported.
     * When the file-size limit is reached, it is stopped and onRecordLimit is reported. Stopping
     * happens only while the recording flag is still set.
     */
    MediaRecorder.OnInfoListener recorderInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder recorder, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                if (recording)
                    stopRecorder();
                if (recordListener != null)
                    recordListener.onRecordError();
            } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                if (recording)
                    stopRecorder();
                if (recordListener != null)
                    recordListener.onRecordLimit();
            }
        }
    };

    /**
     * Clears the error and counters, then restarts the existing encoder with startRecording(1). It
     * reports onConnected only if encodeError is still false right after that call, then arms the
     * network check again. stopRecording(true) calls it directly; onComplete and onError call it
     * when a restart is pending.
     */
    private void finishRecordingState() {
        encodeError = false;
        poorNetworkCount = 0L;
        frameCount = 0L;
        errorCode = "";
        stopPending = false;
        // This restarts the same liveEncoder with its earlier profile and output path. No new
        // VideoRecorder is built for a reconnect.
        liveEncoder.startRecording(1);
        // An onError raised during the restart call sets encodeError, which suppresses
        // onConnected. The next network check then handles the error.
        if (!encodeError) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    liveController.onConnected();
                }
            });
        }
        scheduleNetworkCheck();
    }

    /**
     * Always stops the storage check and audio. If recording, it stops the encoder and network
     * timer, clears the recording hint, and restores the still preview with the hardware face
     * listener and the callback re-registered. Software face tracking is restarted if it was
     * active.
     */
    public final void endLive() {
        cancelPeriodicCheck();
        audioHelper.stop();
        if (recording) {
            recording = false;
            if (liveEncoder != null) {
                liveEncoder.stopRecording();
            }

            cancelNetworkCheck();
            if (camera != null) {
                // The recording hint is cleared before the preview restarts at the still size.
                CameraHelper2.setRecordingHintSafe(camera, false);
                CameraHelper2.startPreviewWithFaceDetection(camera, previewSize.width, previewSize.height, faceDetectionListener);
                resetPreviewCallback();
                if (!lowResMode) {
                    updateLayoutSize(previewSize.width, previewSize.height);
                }
                updateFocusMode(false);
            }
            // lowResMode survives the stream, so tracking resumes at 640x480 after the full-size
            // preview restart above.
            if (lowResMode) {
                startFaceTracking();
            }
        }
    }

    /**
     * Starts a live stream to outputPath with the live MediaProfile. It resets all error and
     * pending state, sets the flags, builds and starts a VideoRecorder, and arms the network
     * check. liveController must be set first, since it is called on the UI thread without a null
     * check.
     */
    public final void startLive(String outputPath) {
        audioHelper.start();
        liveMode = true;
        liveStreaming = true;
        encodeError = false;
        errorCode = "";
        errorStartTime = 0L;
        frameRate = 0L;
        stopPending = false;

        // The preview restarts at the profile's size so the frames match what the encoder expects.
        MediaProfile mediaProfile = MediaProfile.getLiveMediaProfile(getContext());
        CameraHelper2.startPreviewWithFaceDetection(camera, mediaProfile.getWidth(), mediaProfile.getHeight(), faceDetectionListener);
        resetPreviewCallback();
        if (!lowResMode) {
            updateLayoutSize(mediaProfile.getWidth(), mediaProfile.getHeight());
        } else {
            notifyPreviewSize(mediaProfile.getWidth(), mediaProfile.getHeight());
        }
        new StringBuilder("leonMediaProfile:").append(mediaProfile.getWidth()).append("X").append(mediaProfile.getHeight());
        recording = true;
        // The profile frame rate sets the per-window frame cap in scheduleNetworkCheck.
        frameRate = mediaProfile.getRate();

        liveEncoder = new VideoRecorder(getContext());
        liveEncoder.setOnRecordListener(encoderListener);
        liveEncoder.setProfile(mediaProfile);
        liveEncoder.setCameraView(this);
        liveEncoder.setRotation(orientation);
        liveEncoder.setOutputPath(outputPath);
        liveEncoder.startRecording(1);

        poorNetworkCount = 0L;
        frameCount = 0L;
        // At this point recording, liveMode and liveStreaming are all true, so the statistics
        // timer is created.
        scheduleNetworkCheck();

        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshFocus();
                liveController.onReady();
            }
        });
    }

    /**
     * Encoder completion. While streaming, it restarts only if stopRecording(false) left a restart
     * pending. When not streaming, the finished file is an encoder recording and gets its
     * thumbnail and media scan.
     */
    @Override
    public void onComplete() {
        new StringBuilder("leonOnComplete:").append(recording).append("|").append(liveMode).append("|").append(liveStreaming);
        if (recording && liveMode && liveStreaming) {
            if (stopPending) {
                finishRecordingState();
            }
        } else if (!liveStreaming) {
            saveVideoThumbnail();
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * Counts poor-network reports for the current 10-second window, saturating at Long.MAX_VALUE
     * instead of wrapping.
     */
    @Override
    public void onAbnormal(MediaEncoder.AbnormalCode code) {
        if (code == MediaEncoder.AbnormalCode.ABNORMAL_NETWORK_POOR) {
            if (poorNetworkCount < Long.MAX_VALUE) {
                ++poorNetworkCount;
            }
        }
    }

    /**
     * Records the error and keeps the time of the first error in the run. It restarts the stream
     * if a restart was pending and notifies the live listener on the UI thread. For an encoder
     * file recording, it deletes the partial video and thumbnail.
     */
    @Override
    public void onError(MediaEncoder.ErrorCode error, String trace) {
        new StringBuilder("leonOnError:").append(error.name());
        encodeError = true;
        errorCode = error.name();
        if (errorStartTime == 0L) {
            errorStartTime = System.currentTimeMillis();
        }
        // A pending deferred stop turns into an immediate restart here, because the encoder will
        // not finish normally after an error.
        if (recording && liveMode && liveStreaming && stopPending) {
            finishRecordingState();
        }
        if (liveListener != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    liveListener.onLiveError();
                }
            });
        }
        // Deletion applies only outside streaming, where videoFileName names the local file being
        // written.
        if (videoFileName != null && !liveStreaming) {
            deleteFile(StorageInitializer.videoDir + videoFileName);
            deleteFile(StorageInitializer.thumbDir + videoFileName.replace(".mp4", ".jpg"));
        }
    }

    /**
     * Called on the thread that registered the callback, for every preview frame. All listeners
     * see the same buffer, so a listener that keeps it must copy it.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (primaryFrameListener != null) {
            primaryFrameListener.onFrame(data, camera);
        }
        if (secondaryFrameListener != null) {
            secondaryFrameListener.onFrame(data, camera);
        }
        if (recordFrameListener != null) {
            recordFrameListener.onFrame(data, camera);
        }
        if (externalFrameListener != null) {
            externalFrameListener.onFrame(data, camera);
        }
        // The flag is cleared before encoding, so exactly one frame is converted per request.
        if (oneShotPending) {
            oneShotPending = false;
            encodeFrameAsJpeg(data, camera);
        }
        // Frames are counted only while streaming, as the denominator for the poor-network ratio.
        if (recording && liveMode && liveStreaming) {
            if (frameCount < Long.MAX_VALUE) {
                ++frameCount;
            }
        }
        // faceDetector is non-null only after startFaceTracking succeeded. The accelerometer
        // direction is taken as a quarter-turn count, mirrored for camera id 1: (4 - d) % 4 maps 1
        // to 3 and 3 to 1. Results go to faceTrackingListener.
        if (faceDetector != null) {
            faceRotation = Accelerometer.getDirection();
            boolean frontCamera = (1 == cameraId);
            if (frontCamera) {
                // Worked example: direction 0 stays 0 and direction 2 stays 2. Only 1 and 3 swap
                // for the front camera.
                faceRotation = (4 - faceRotation) % 4;
            }
            FaceRect[] faces = ParseResult.parseResult(faceDetector.trackNV21(data, 640, 480, 0, faceRotation));
            if (faceTrackingListener != null) {
                faceTrackingListener.onFacesTracked(faces);
            }
        }
    }

    public final boolean isLive() {
        return liveMode;
    }

    /**
     * Order matters. Autofocus is cancelled and face detection stopped while the camera field is
     * still set, then the preview is stopped, both preview callbacks are cleared, and the device
     * is released. It does nothing when no camera is open.
     */
    public final void releaseCamera() {
        if (camera != null) {
            if (camera != null) {
                camera.cancelAutoFocus();
            }
            updateFaceDetection(false, 0);
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns to the still preview size, or to 640x480 face tracking if lowResMode is on.
     */
    public final void restorePreview() {
        if (camera != null) {
            if (!lowResMode) {
                CameraHelper2.startPreviewWithFaceDetection(camera, previewSize.width, previewSize.height, faceDetectionListener);
                resetPreviewCallback();
                updateLayoutSize(previewSize.width, previewSize.height);
            } else {
                startFaceTracking();
            }
        }
    }

    /**
     * Re-applies the picture size for the stored quality, restarts face detection as action 1,
     * re-applies the flash and releases the exposure and white-balance locks.
     */
    public final void restartPreview() {
        applyPictureQuality();
        updateFaceDetection(true, 1);
        setFlashMode(flashMode);
        unlockExposure();
    }

    /**
     * Restarts the preview at the MediaProfile for the current mode. A profile exists only when
     * the supported list is non-empty; an empty list changes nothing.
     */
    public final void updatePreviewResolution() {
        List<MediaProfile> mediaProfileList = MediaProfile.getSupportedMediaProfiles(getContext(), previewSizeList);
        int size = mediaProfileList.size();
        if (size > 0) {
            MediaProfile mediaProfile = null;
            // In lowResMode, the loop searches from the end for 640x480. If none matches, it ends
            // having selected index 0.
            if (lowResMode) {
                for (int i = size - 1; i >= 0; i--) {
                    mediaProfile = mediaProfileList.get(i);
                    if (mediaProfile.getWidth() != 640 || mediaProfile.getHeight() != 480) {
                    } else {
                        break;
                    }
                }
                if (mediaProfile == null) {
                    mediaProfile = mediaProfileList.get(0);
                }
            } else {
                // The quality code maps to a profile index: -1 gives 3, 0 gives 2, 1 gives 1 and
                // anything else gives 0. The index is clamped to the last entry, so -1 with three
                // profiles uses index 2.
                int profileIndex = 1;
                int videoRecordModel = 0;
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    videoRecordModel = SettingsStore.getVideoQualityFront(getContext());
                else
                    videoRecordModel = SettingsStore.getVideoQuality(getContext());

                if (videoRecordModel == -1) {
                    profileIndex = 3;
                } else if (videoRecordModel == 0) {
                    profileIndex = 2;
                } else if (videoRecordModel != 1) {
                    profileIndex = 0;
                }
                if (profileIndex < size) {
                    mediaProfile = mediaProfileList.get(profileIndex);
                } else {
                    mediaProfile = mediaProfileList.get(size - 1);
                }
            }
            CameraHelper2.startPreviewWithFaceDetection(camera, mediaProfile.getWidth(), mediaProfile.getHeight(), faceDetectionListener);
            new StringBuilder("resolution: ").append(mediaProfile.getWidth()).append(" * ").append(mediaProfile.getHeight());
            resetPreviewCallback();
            if (!lowResMode) {
                updateLayoutSize(mediaProfile.getWidth(), mediaProfile.getHeight());
            } else {
                notifyPreviewSize(mediaProfile.getWidth(), mediaProfile.getHeight());
            }
        }
    }

    /**
     * Requires an AbsoluteLayout parent, because of the cast. It sizes the view to layoutWidth by
     * layoutHeight and offsets it by half the overflow. Layout 1920x1440 inside 1920x1080 gives x
     * = 0 and y = -180.
     */
    protected final void applyLayoutParams(int videoWidth, int videoHeight) {
        int parentWidth = layoutWidth;
        int parentHeight = layoutHeight;
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) getLayoutParams();
        layoutParams.width = parentWidth;
        layoutParams.height = parentHeight;
        layoutParams.x = -(parentWidth - videoWidth) / 2;
        layoutParams.y = -(parentHeight - videoHeight) / 2;
        setLayoutParams(layoutParams);
    }

    // Scales the view so the preview fills the screen and centers it.
    private void updateLayoutSize(int width, int height) {
        new StringBuilder("leonCalcWidth:").append(width).append(" CalcHeight:").append(height);
        final int specifiedWidth = screenWidth;
        final int specifiedHeight = screenHeight;
        // Compares aspect ratios by cross-multiplying. For preview 640x480 on a 1920x1080 screen,
        // 640*1080 = 691200 <= 1920*480 = 921600, so the width is 1920 and the height 1920*480/640
        // = 1440. previewScale becomes 1440/480 = 3.
        if (width * specifiedHeight <= specifiedWidth * height) {
            layoutWidth = specifiedWidth;
            layoutHeight = layoutWidth * height / width;
            // When the preview is relatively wider than the screen, the else branch fixes the
            // height instead and lets the width overflow.
            previewScale = layoutHeight / height;
        } else {
            layoutHeight = specifiedHeight;
            layoutWidth = layoutHeight * width / height;
            previewScale = layoutWidth / width;
        }
        // Layout parameters may only change on the UI thread, so calls from other threads are
        // posted through runOnUi.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyLayoutParams(specifiedWidth, specifiedHeight);
        } else {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    applyLayoutParams(specifiedWidth, specifiedHeight);
                }
            });
        }
    }

    /**
     * Reports the on-screen size of a preview without resizing the view. In landscape the height
     * is the screen height. In portrait the width is the screen width and the height is width * w
     * / h, so 1080 wide with a 640x480 preview gives 1440.
     */
    private void notifyPreviewSize(int width, int height) {
        int notifyWidth = 0;
        int notifyHeight = 0;
        // Both listeners receive the same size. The face-tracking listener uses it to map 640x480
        // face rectangles to the screen.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            int desireHeight = displayMetrics.heightPixels;
            int desireWidth = (int) ((float) (desireHeight * width) / (float) height);
            notifyWidth = desireWidth;
            notifyHeight = desireHeight;
        } else {
            int desireWidth = displayMetrics.widthPixels;
            int desireHeight = (int) ((float) (desireWidth * width) / (float) height);
            notifyWidth = desireWidth;
            notifyHeight = desireHeight;
        }
        if (previewSizeListener != null) {
            previewSizeListener.onPreviewSize(notifyWidth, notifyHeight);
        }
        if (faceTrackingListener != null) {
            faceTrackingListener.onPreviewSize(notifyWidth, notifyHeight);
        }
    }

    /**
     * Scans every camera index for the requested facing. It returns false when the device reports
     * no cameras.
     */
    private static boolean hasCameraFacing(int facing) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (facing == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same profile choice as updatePreviewResolution, then restarts the preview and layout at that
     * size. videoQuality only switches the encoder preset to "slow" at 5 or more. Returns null
     * when no profile is supported, and the preview is then left alone.
     */
    private MediaProfile selectMediaProfile(int videoQuality) {
        MediaProfile mediaProfile = null;
        List<MediaProfile> mediaProfileList = MediaProfile.getSupportedMediaProfiles(getContext(), previewSizeList);
        int size = mediaProfileList.size();
        if (size > 0) {
            if (lowResMode) {
                for (int i = size - 1; i >= 0; i--) {
                    mediaProfile = mediaProfileList.get(i);
                    if (mediaProfile.getWidth() != 640 || mediaProfile.getHeight() != 480) {
                    } else {
                        break;
                    }
                }
                if (mediaProfile == null) {
                    mediaProfile = mediaProfileList.get(0);
                }
            } else {
                int profileIndex = 1;

                int videoRecordModel = 0;
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    videoRecordModel = SettingsStore.getVideoQualityFront(getContext());
                else
                    videoRecordModel = SettingsStore.getVideoQuality(getContext());

                if (videoRecordModel == -1) {
                    profileIndex = 3;
                } else if (videoRecordModel == 0) {
                    profileIndex = 2;
                } else if (videoRecordModel != 1) {
                    profileIndex = 0;
                }

                if (profileIndex < size) {
                    mediaProfile = mediaProfileList.get(profileIndex);
                } else {
                    mediaProfile = mediaProfileList.get(size - 1);
                }
            }
            // The preset is set on the shared MediaProfile object before it goes to the encoder.
            if (videoQuality >= 5) {
                mediaProfile.setPreset("slow");
            }
            CameraHelper2.startPreviewWithFaceDetection(camera, mediaProfile.getWidth(), mediaProfile.getHeight(), faceDetectionListener);
            resetPreviewCallback();
            if (!lowResMode) {
                updateLayoutSize(mediaProfile.getWidth(), mediaProfile.getHeight());
            } else {
                notifyPreviewSize(mediaProfile.getWidth(), mediaProfile.getHeight());
            }
            new StringBuilder("leonMediaProfile:").append(mediaProfile.getWidth()).append("X").append(mediaProfile.getHeight());
        }

        return mediaProfile;
    }

    /**
     * Encoder recording to a local file. It sets liveMode without streaming, names the file, picks
     * and applies a profile, then starts a VideoRecorder with the recording hint set. The
     * recording flag, storage check and video focus follow only when a profile was found.
     */
    public final void startRecording(int videoQuality) {
        audioHelper.start();
        liveMode = true;
        liveStreaming = false;
        videoFileName = String.format(File.separator + fileNameGenerator.generate() + ".mp4");
        String videoPath = StorageInitializer.videoDir + videoFileName;
        MediaProfile mediaProfile = selectMediaProfile(videoQuality);
        if (mediaProfile != null) {
            liveEncoder = new VideoRecorder(getContext());
            liveEncoder.setOnRecordListener(encoderListener);
            liveEncoder.setProfile(mediaProfile);
            liveEncoder.setCameraView(this);
            liveEncoder.setRotation(orientation);
            liveEncoder.setOutputPath(videoPath);
            CameraHelper2.setRecordingHintSafe(camera, true);
            liveEncoder.startRecording(videoQuality);
            recording = true;
            startPeriodicCheck();
            updateFocusMode(false);
        }
    }

    /**
     * Despite its name, this reconnects a live stream; other modes are ignored apart from
     * cancelling the network timer. It clears the counters, stops the encoder and shows the
     * reconnecting state. It then restarts at once, or sets stopPending so onComplete or onError
     * restarts once the encoder finishes.
     */
    public final void stopRecording(boolean immediately) {
        cancelNetworkCheck();
        if (recording && liveMode && liveStreaming && liveEncoder != null) {
            poorNetworkCount = 0L;
            frameCount = 0L;
            encodeError = false;
            errorCode = "";
            liveEncoder.stopRecording();
            stopPending = false;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    liveController.onReconnecting();
                }
            });
            // With immediately false, restarting waits for the encoder's completion or error
            // callback, so both sessions never run at once.
            if (immediately) {
                finishRecordingState();
            } else {
                stopPending = true;
            }
        }
    }

    /**
     * onVideoSaved gets the video path first and the thumbnail path second. onPhotoTaken gets JPEG
     * bytes, cropped in crop mode. onPreviewJpeg gets a JPEG of one preview frame.
     */
    public interface CaptureListener {
        void onCameraOpened();

        void onVideoSaved(String path, String path2);

        void onPhotoTaken(byte[] data);

        void onPreviewJpeg(byte[] data);
    }

    public interface RecordListener {
        void onRecordError();

        void onRecordLimit();
    }

    public interface LiveListener {
        void onLiveError();

        void onLiveTick();
    }

    public interface FaceListener {
        void onFacesDetected(Camera.Face[] faces);
    }

    public interface FaceStateListener {
        void onFaceStateChanged(boolean enabled);
    }

    public interface PanoramaListener {
        void onPanoramaPhoto(byte[] data);
    }

    /**
     * data is the camera's preview buffer in the preview format, 640x480 while face tracking.
     */
    public interface FrameListener {
        void onFrame(byte[] data, Camera camera);
    }

    public interface ZoomListener {
        void onZoomChanged();
    }

    /**
     * Touch focus at view coordinates. If the camera has no focus areas, it only resets the focus
     * mode. Otherwise it cancels any running focus, turns the flash off unless flashMode is 3,
     * sets the focus and metering areas and starts one autofocus pass.
     */
    public final void focusAt(float x, float y) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                camera.cancelAutoFocus();
                List<String> flashModes = params.getSupportedFlashModes();
                // The flash is forced off during the focus pass so it does not fire while
                // focusing.
                if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && flashMode != 3) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                applyTouchFocus(params, x, y);
                try {
                    camera.setParameters(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // After focusing, the flash returns to auto (mode 1), whatever mode was set
                // before.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        setFlashMode(1);
                    }
                });
            } else {
                updateFocusMode(false);
            }
        }
    }

    /**
     * Chooses the focus mode. The S5, and encoder recording while SettingsStore's continuous video
     * focus setting is off, use centre auto focus with an immediate autofocus pass. Otherwise
     * recording or enabled selects continuous-video, and the rest selects continuous-picture.
     * Parameters are committed only when the mode changed.
     */
    public final void updateFocusMode(boolean enabled) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            boolean paraChanged = false;
            // MediaRecorder recording has liveMode false, so it always takes the continuous path
            // here.
            if (!isSamsungS5() && (!recording || (!liveMode || SettingsStore.isVideoFocusContinuous(getContext())))) {
                if (recording || enabled) {
                    if (!Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(params.getFocusMode())) {
                        params.setFocusAreas(null);
                        paraChanged = trySetFocusMode(params, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                } else {
                    if (!Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(params.getFocusMode())) {
                        params.setFocusAreas(null);
                        paraChanged = trySetFocusMode(params, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                }
            } else {
                applyTouchFocus(params, getWidth() / 2, getHeight() / 2);
                if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
                    paraChanged = trySetFocusMode(params, Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            // Any running autofocus is cancelled before new focus settings are committed. In auto
            // mode a new autoFocus pass starts right away so the centre area takes effect.
            if (paraChanged) {
                camera.cancelAutoFocus();
                try {
                    camera.setParameters(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
                    autoFocus(true, null);
                }
            }
        }
    }

    // Falls back to edof, infinity or auto when the requested focus mode is unsupported.
    private boolean trySetFocusMode(Camera.Parameters params, String focusMode) {
        // Returns false when the mode is already current or no fallback exists. Requesting
        // continuous-video on a camera offering only [auto, macro] ends in auto with a centre
        // focus area, and returns true.
        if (!focusMode.equals(params.getFocusMode())) {
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains(focusMode)) {
                params.setFocusMode(focusMode);
                return true;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                return true;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                return true;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                applyTouchFocus(params, getWidth() / 2, getHeight() / 2);
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs an autofocus pass only when focus areas are set. With focusAndMetering, a flash that is
     * not off is switched off for the pass and restored in the callback before the caller's
     * callback runs. Errors from the driver are caught and printed.
     */
    public final void autoFocus(boolean focusAndMetering, final Camera.AutoFocusCallback callback) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Area> focusAreas = getFocusAreasSafe(params);
            if (focusAreas != null && focusAreas.size() != 0) {
                List<String> flashModes = params.getSupportedFlashModes();
                // The old flash mode is captured as a final local only when it must be restored,
                // so null means the flash was left alone.
                final String flashMode = focusAndMetering && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && !Camera.Parameters.FLASH_MODE_OFF.equals(params.getFlashMode()) ? params.getFlashMode() : null;
                if (flashMode != null) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                try {
                    camera.setParameters(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (flashMode != null) {
                        // restore the previous flash mode once focusing finishes
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                Camera.Parameters params = camera.getParameters();
                                params.setFlashMode(flashMode);
                                try {
                                    CameraView.this.camera.setParameters(params);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (callback != null) {
                                    callback.onAutoFocus(success, camera);
                                }
                            }
                        });
                    } else {
                        camera.autoFocus(callback);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public final void stopFaceDetection() {
        updateFaceDetection(false, 0);
    }

    /**
     * deviceOrientation is in degrees, and -1 is ignored. It is rounded to the nearest quarter
     * turn: 100 gives (145 / 90) * 90 = 90 and 350 gives 360. Back camera rotation is (sensor +
     * angle) % 360, and front is (sensor - angle + 360) % 360.
     */
    public final void updateOrientation(int deviceOrientation) {
        if (deviceOrientation != -1 && camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Worked example: a back sensor at 90 with 350 degrees gives (90 + 360) % 360 = 90. A
            // front sensor at 270 with 90 degrees gives (270 - 90 + 360) % 360 = 180.
            int roundedOrientation = (deviceOrientation + 45) / 90 * 90;
            int rotation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - roundedOrientation + 360) % 360;
            } else {
                rotation = (info.orientation + roundedOrientation) % 360;
            }
            // The camera is touched only when the rounded rotation changes, and errors are caught.
            if (rotation != orientation) {
                orientation = rotation;
                if (camera != null) {
                    try {
                        Camera.Parameters params = camera.getParameters();
                        params.setRotation(orientation);
                        camera.setParameters(params);
                        new StringBuilder("current_rotation:").append(orientation);
                    } catch (RuntimeException e) {
                        new StringBuilder("onOrientationChanged:").append(e);
                    }
                }
            }
        }
    }

    /**
     * Delegates to the audio helper when one exists. resumeAudio mirrors it.
     */
    public final void pauseAudio() {
        if (audioHelper != null) {
            audioHelper.pause();
        }
    }

    public final void resumeAudio() {
        if (audioHelper != null) {
            audioHelper.resume();
        }
    }

    public final void refreshFocus() {
        updateFocusMode(false);
    }

    /**
     * Does nothing with no camera, no zoom support or a level already at 0. Otherwise it sets zoom
     * 0 and notifies the zoom listener.
     */
    public final void resetZoom() {
        if (camera == null || !zoomSupported) {
            return;
        }
        Camera.Parameters params;
        int currentZoomLevel = this.zoomLevel;
        params = camera.getParameters();
        if (currentZoomLevel > 0) {
            this.zoomLevel = 0;
            params.setZoom(0);
            camera.setParameters(params);
            if (zoomListener != null) {
                zoomListener.onZoomChanged();
            }
        }
    }

    /**
     * Returns null unless zoom is supported, a camera is open and the list is non-empty. The
     * Camera API gives ratios in hundredths, so 100 means 1x.
     */
    public final List<Integer> getZoomRatios() {
        List<Integer> ratios = null;
        if (zoomSupported && camera != null) {
            List<Integer> zoomRatios = camera.getParameters().getZoomRatios();
            if (zoomRatios != null && zoomRatios.size() > 0) {
                ratios = zoomRatios;
            }
        }
        return ratios;
    }

    /**
     * Uses the same capture guard as takePicture. shutterSoundCallback sits in takePicture's
     * raw-data slot, so the sound plays when raw data is delivered. The result goes to
     * panoramaPictureCallback.
     */
    public final void takePanoramaPicture() {
        if (canCapture && camera != null) {
            canCapture = false;
            camera.takePicture(null, shutterSoundCallback, panoramaPictureCallback);
        }
    }

    /**
     * During MediaRecorder recording, a one-shot camera callback encodes the next frame. In every
     * other state, the flag makes onPreviewFrame encode its next frame.
     */
    public final void requestOneShotPreview() {
        if (camera != null) {
            if (recording && !liveMode) {
                camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        encodeFrameAsJpeg(data, camera);
                    }
                });
            } else {
                oneShotPending = true;
            }
        }
    }

    /**
     * Stamps GPS data into the parameters and takes a picture handled by watermarkPictureCallback.
     * The 0,0 position is treated as no fix.
     */
    public final void takePicture() {
        if (!canCapture || camera == null) {
            return;
        }
        Location lastLoc = locationHelper.getLastLocation();
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.removeGpsData();
            // Old GPS data is removed and a current timestamp set, but the parameters are
            // committed only when a last location exists.
            params.setGpsTimestamp(System.currentTimeMillis() / 1000L);
            if (lastLoc != null) {
                double latitude = lastLoc.getLatitude();
                double longitude = lastLoc.getLongitude();
                boolean validLocation = latitude != 0.0 || longitude != 0.0;
                if (validLocation) {
                    params.setGpsLatitude(latitude);
                    params.setGpsLongitude(longitude);
                    params.setGpsProcessingMethod(lastLoc.getProvider().toUpperCase());
                    if (lastLoc.hasAltitude()) {
                        params.setGpsAltitude(lastLoc.getAltitude());
                    } else {
                        params.setGpsAltitude(0.0);
                    }
                    if (lastLoc.getTime() != 0L) {
                        params.setGpsTimestamp(lastLoc.getTime() / 1000L);
                    }
                }
                // The location's own time, in seconds, replaces the current timestamp when the fix
                // carries one.
                camera.setParameters(params);
            }
        }
        // The guard is cleared just before capture. The picture callbacks set it back once the
        // preview restarts.
        canCapture = false;
        camera.takePicture(null, shutterSoundCallback, watermarkPictureCallback);
    }

    public final void savePicture(byte[] data, String path) {
        savePicture(data, path, true);
    }

    public final void savePicture(byte[] data, String path, boolean notifyGallery) {
        savePicture(data, path, false, notifyGallery);
    }

    /**
     * Writes JPEG bytes to path. The image is re-encoded only when rotation is requested or the
     * maker is Samsung, Sony or Asus, and the orientation is 90 or 270. After re-encoding, GPS
     * EXIF is written again. With notifyGallery, it also asks the scanner, the mount broadcast and
     * MediaStore to index the file.
     */
    public final void savePicture(byte[] data, String path, boolean rotate, boolean notifyGallery) {
        File file = new File(path);
        try {
            Bitmap rotatedBitmap = null;
            FileOutputStream outputStream = new FileOutputStream(file);
            // The default path writes the bytes unchanged, keeping the camera's own EXIF.
            if (!rotate && !DeviceInfo.manufacturer.equalsIgnoreCase("samsung")
                    && !DeviceInfo.manufacturer.equalsIgnoreCase("Sony")
                    && !DeviceInfo.manufacturer.equalsIgnoreCase("Asus")) {
                outputStream.write(data, 0, data.length);
            } else if (orientation != 90 && orientation != 270) {
                outputStream.write(data, 0, data.length);
            } else {
                // Back pictures turn 90 degrees. Front pictures turn 270 degrees and are flipped
                // vertically, then compressed at quality 90.
                Bitmap sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    matrix.postRotate(270.0F);
                    matrix.preScale(1.0F, -1.0F);
                } else {
                    matrix.postRotate(90.0F);
                }
                rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                sourceBitmap.recycle();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            }
            outputStream.flush();
            outputStream.close();
            // rotatedBitmap is non-null only on the re-encode path, so only re-encoded files get
            // EXIF rewritten. Without a usable location, latitude and longitude are written as
            // "0".
            if (rotatedBitmap != null) {
                rotatedBitmap.recycle();
                System.gc();
                // re-encoded pictures lose the camera's EXIF, so write the location again
                Location location = locationHelper.getLastLocation();
                try {
                    ExifInterface exif = new ExifInterface(path);
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        boolean validLocation = latitude != 0.0 || longitude != 0.0;
                        if (validLocation) {
                            if (location.hasAltitude()) {
                                exif.setAttribute("GPSAltitude", Double.toString(location.getAltitude()));
                            } else {
                                exif.setAttribute("GPSAltitude", "0");
                            }
                            exif.setAttribute("GPSLatitude", GpsConverter.convert(latitude));
                            if (latitude > 0.0) {
                                exif.setAttribute("GPSLatitudeRef", "N");
                            } else {
                                exif.setAttribute("GPSLatitudeRef", "S");
                            }
                            exif.setAttribute("GPSLongitude", GpsConverter.convert(longitude));
                            if (longitude > 0.0) {
                                exif.setAttribute("GPSLongitudeRef", "E");
                            } else {
                                exif.setAttribute("GPSLongitudeRef", "W");
                            }
                            exif.setAttribute("GPSProcessingMethod", location.getProvider().toUpperCase());
                            if (location.getTime() != 0L) {
                                exif.setAttribute("GPSTimeStamp", Long.toString(location.getTime() / 1000L));
                            }
                        } else {
                            exif.setAttribute("GPSLongitude", "0");
                            exif.setAttribute("GPSLatitude", "0");
                        }
                    } else {
                        exif.setAttribute("GPSLongitude", "0");
                        exif.setAttribute("GPSLatitude", "0");
                    }
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Three ways to register the file: a scan broadcast, a mount broadcast with a direct
            // scan if that throws, and a direct MediaStore insert. Each failure is caught on its
            // own.
            if (notifyGallery) {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(path)));
                activity.sendBroadcast(intent);
                Context context = activity;
                String[] paths = {path};
                try {
                    Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", uri));
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                        }
                    });
                }
                try {
                    ContentValues values = new ContentValues();
                    values.put("_data", paths[0]);
                    values.put("mime_type", "image/jpeg");
                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final int getMaxZoom() {
        return maxZoomLevel;
    }

    public final int getZoom() {
        return zoomLevel;
    }

    /**
     * index is a whole EV value. It picks the last compensation step i whose i * step, rounded to
     * 2 decimals, equals index. With step 1/3, requesting 1 picks i = 3, since 0.99999 rounds to
     * 1.00. No match sets step 0.
     */
    public final void setExposureCompensation(int index) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            int evMax = params.getMaxExposureCompensation();
            int evMin = params.getMinExposureCompensation();
            float evStep = params.getExposureCompensationStep();
            int mIndex = 0;
            if (evMax != 0 && evMin != 0) {
                for (int i = evMin; i <= evMax; i++) {
                    // Rounding with BigDecimal absorbs float error in i * step, which would
                    // otherwise rarely equal a whole number.
                    float v = new BigDecimal(i * evStep).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (v == index) {
                        mIndex = i;
                    }
                }
                params.setExposureCompensation(mIndex);
                new StringBuilder("set Camera EV:").append(mIndex * evStep);
                camera.setParameters(params);
            }
        }
    }

    /**
     * Stores the crop mode and picks a preview size: 16:9 in crop mode, the stored size otherwise.
     * The preview restarts and the layout follows only when a camera is open and the size actually
     * changed.
     */
    public final void setCropMode(String cropMode) {
        this.cropMode = cropMode;

        Camera.Size newSize = null;
        if (AppConfig.cropEnabled && !TextUtils.isEmpty(this.cropMode) && !"default".equals(this.cropMode)) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                newSize = findBestSize(previewSizeList, 16, 9);
            } else {
                newSize = findBestSize(previewSizeList, 16, 9);
            }
        } else {
            int previewSizeWidth = SettingsStore.getPicPreviewSizeWidth(getContext());
            int previewSizeHeight = SettingsStore.getPicPreviewSizeHeight(getContext());
            newSize = findBestSize(previewSizeList, previewSizeWidth, previewSizeHeight);
        }

        // previewSize must already exist, so a call before the first configureParameters only
        // stores the mode.
        if (newSize != null && previewSize != null && camera != null && (newSize.width != previewSize.width || newSize.height != previewSize.height)) {
            previewSize = newSize;
            CameraHelper2.startPreviewWithFaceDetection(camera, previewSize.width, previewSize.height, faceDetectionListener);
            updateLayoutSize(previewSize.width, previewSize.height);
        }
    }

    /**
     * Applies the size without validation. isPictureSizeSupported can check it first.
     */
    public final void setPictureSize(int width, int height) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setPictureSize(width, height);
            camera.setParameters(params);
        }
    }

    /**
     * Closes the camera and opens the other facing. In encoder mode it keeps the current preview
     * size, then repeats openCamera's setup and tells listeners the camera is open.
     */
    public final void switchCamera() {
        Camera.Size size = null;
        if (recording && liveMode && camera != null) {
            size = camera.getParameters().getPreviewSize();
        }

        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 1) {
            if (hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else if (hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        } else {
            // With two or more cameras, the running encoder's rotation is inverted before the
            // switch, and the id toggles only if the other facing exists.
            if (liveEncoder != null)
                liveEncoder.invertRotation();
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
            } else if (hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
        }
        // The old camera must be released before the other one can be opened.
        releaseCamera();
        camera = Camera.open(cameraId);
        canCapture = true;

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            configureParameters(parameters);
            setFlashMode(flashMode);
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.setFaceDetectionListener(faceDetectionListener);
                resetPreviewCallback();
                // Encoder modes keep the size the encoder was started with. Other modes use the
                // preview size configureParameters picked.
                if (size != null) {
                    CameraHelper2.startPreviewWithFaceDetection(camera, size.width, size.height, faceDetectionListener);
                    updateLayoutSize(size.width, size.height);
                } else {
                    camera.startPreview();
                }
                cameraOpened = true;
                enableFaceDetectionIfSupported();
                if (hasExposureCompensation()) {
                    setExposureCompensation(prefs.getInt("ExposureValue", 0));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (captureListener != null) {
            captureListener.onCameraOpened();
        }
    }

    public final void setShutterSoundPlayer(HintPlayer player) {
        shutterSoundPlayer = player;
    }

    /**
     * Passed as the raw-picture callback. The sound plays unless the "Shutter_Sound" preference is
     * true, and only when a player has been set.
     */
    Camera.PictureCallback shutterSoundCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bitmap, Camera camera) {
            if (!prefs.getBoolean("Shutter_Sound", false) && shutterSoundPlayer != null) {
                shutterSoundPlayer.play(1);
            }
        }
    };

    /**
     * Empty shutter callback. The takePicture calls in this class pass null for the shutter
     * argument.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    /**
     * Exact match against the camera's supported picture sizes. It returns false when no camera is
     * open.
     */
    public final boolean isPictureSizeSupported(int width, int height) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            for (Camera.Size size : pictureSizes) {
                if (size.width == width && size.height == height) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the JPEG from takePicture. It crops in crop mode, restarts the preview, delivers the
     * bytes, allows the next capture and restarts face detection as action 2.
     */
    Camera.PictureCallback watermarkPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            setFaceDetectionEnabled(false);
            // Cropping decodes, cuts the CropCalculator rectangle and compresses at quality 100.
            // Bitmap.compress writes no EXIF, so a cropped JPEG loses the GPS data set in
            // takePicture.
            if (AppConfig.cropEnabled && !TextUtils.isEmpty(cropMode) && !"default".equals(cropMode)) {
                Bitmap picBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                CropCalculator mCropCalculator = new CropCalculator(picBitmap.getWidth(), picBitmap.getHeight());
                mCropCalculator.setMode(cropMode);
                Bitmap cropBitmap = Bitmap.createBitmap(picBitmap, mCropCalculator.left(), mCropCalculator.top(), mCropCalculator.width(), mCropCalculator.height());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                data = bos.toByteArray();
                cropBitmap.recycle();
                System.gc();
            }

            // Reset it back to preview mode.
            camera.startPreview();
            if (captureListener != null) {
                captureListener.onPhotoTaken(data);
            }
            // Capture is allowed again only after the preview restarts, so a second takePicture
            // cannot hit a stopped preview.
            canCapture = true;
            updateFaceDetection(true, 2);
        }
    };

    /**
     * Same as watermarkPictureCallback without cropping.
     */
    Camera.PictureCallback simplePictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            setFaceDetectionEnabled(false);
            camera.startPreview();
            if (captureListener != null) {
                captureListener.onPhotoTaken(data);
            }
            canCapture = true;
            updateFaceDetection(true, 2);
        }
    };

    private FaceTrackingListener faceTrackingListener;

    /**
     * Only updates the flag on listed devices; the camera is not called. updateFaceDetection then
     * starts detection only when the flag is false.
     */
    private void setFaceDetectionEnabled(boolean enable) {
        if (isFaceDetectionDevice()) {
            if (enable) {
                faceDetectionActive = true;
            } else {
                faceDetectionActive = false;
            }
        }
    }

    public final void setFacesListener(FaceTrackingListener listener) {
        this.faceTrackingListener = listener;
    }

    public interface FaceTrackingListener {
        void onPreviewSize(int width, int height);

        void onFacesTracked(FaceRect[] faces);
    }

    private PreviewSizeListener previewSizeListener;

    public final void setPreviewSizeListener(PreviewSizeListener listener) {
        this.previewSizeListener = listener;
    }

    public interface PreviewSizeListener {
        void onPreviewSize(int width, int height);
    }

    /**
     * Restarts the preview, then hands the JPEG to panoramaListener. Running out of memory, or a
     * missing listener, is caught: capture is allowed again, but face detection is not restarted.
     */
    public Camera.PictureCallback panoramaPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            setFaceDetectionEnabled(false);

            try {
                camera.startPreview();
                panoramaListener.onPanoramaPhoto(data);
                canCapture = true;
                updateFaceDetection(true, 2);

            } catch (OutOfMemoryError e) {
                // canCapture is restored in each failure path, or takePanoramaPicture would stay
                // blocked.
                new StringBuilder("picturePanorama OutOfMemoryError").append(e);
                canCapture = true;
            } catch (NullPointerException e) {
                new StringBuilder("picturePanorama NullPointerException").append(e);
                canCapture = true;
            }

        }
    };

    public final void stopLocation() {
        if (locationHelper != null)
            locationHelper.setActive(false);
    }

    /**
     * Locks auto exposure and white balance where supported, then commits. unlockExposure is its
     * inverse and is called from restartPreview.
     */
    public final void lockExposure() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (autoExposureLockSupported)
                parameters.setAutoExposureLock(true);
            if (autoWhiteBalanceLockSupported)
                parameters.setAutoWhiteBalanceLock(true);
            camera.setParameters(parameters);
        }
    }

    public final void unlockExposure() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (autoExposureLockSupported)
                parameters.setAutoExposureLock(false);
            if (autoWhiteBalanceLockSupported)
                parameters.setAutoWhiteBalanceLock(false);
            camera.setParameters(parameters);
        }
    }

    /**
     * On the first open it uses the front camera when there is more than one and forceBackCamera
     * is false; later opens reuse cameraId. It then configures, sets flash, attaches the surface,
     * registers callbacks, starts the preview and face detection, and restores the stored exposure
     * value. Camera errors show a toast.
     */
    public final void openCamera() {
        try {
            int cameraCount = Camera.getNumberOfCameras();
            // Reopens use the facing constant matching cameraId, so only ids 0 and 1 are reopened.
            if (cameraOpened) {
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                } else {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
            } else {
                // The first open also records which camera it chose in cameraId.
                if (cameraCount == 1 || forceBackCamera) {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
            }
            // Camera.open() without an id returns null when there is no back-facing camera, which
            // leads to the "not support camera" toast.
            if (camera == null) {
                camera = Camera.open();
            }
            if (camera == null) {
                Toast.makeText(activity, "not support camera", Toast.LENGTH_LONG).show();
            } else {
                Camera.Parameters parameters = camera.getParameters();
                configureParameters(parameters);
                setFlashMode(flashMode);
                camera.setPreviewDisplay(surfaceHolder);
                resetPreviewCallback();
                camera.setFaceDetectionListener(faceDetectionListener);
                camera.startPreview();
                cameraOpened = true;
                enableFaceDetectionIfSupported();
                if (hasExposureCompensation()) {
                    setExposureCompensation(prefs.getInt("ExposureValue", 0));
                }
            }
            if (captureListener != null) {
                captureListener.onCameraOpened();
            }
        } catch (RuntimeException e) {
            new StringBuilder("RuntimeException:").append(e);
            e.printStackTrace();
            Toast.makeText(activity, "Fail to connect to camera service", Toast.LENGTH_LONG).show();
        } catch (IOException ioe) {
            new StringBuilder("IOException:").append(ioe);
        }
    }

    /**
     * Same quality-to-size mapping as configureParameters, applied to the open camera by itself.
     */
    public final void applyPictureQuality() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            int pictureSizeQuality;
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                pictureSizeQuality = SettingsStore.getPictureQualityFront(getContext());
            else
                pictureSizeQuality = SettingsStore.getPictureQuality(getContext());
            if (pictureSizes.size() >= 3) {
                if (pictureSizeQuality == 0) {
                    new StringBuilder("pictureSizeQuality_PIC_HIGH ").append(pictureSizes.get(0).width).append(" ").append(pictureSizes.get(0).height);

                    params.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
                } else if (pictureSizeQuality == 1) {
                    new StringBuilder("pictureSizeQuality_PIC_MEDIUM ").append(pictureSizes.get(1).width).append(" ").append(pictureSizes.get(1).height);

                    params.setPictureSize(pictureSizes.get(1).width, pictureSizes.get(1).height);
                } else if (pictureSizeQuality == 2) {
                    new StringBuilder("pictureSizeQuality_PIC_LOW ").append(pictureSizes.get(2).width).append(" ").append(pictureSizes.get(2).height);

                    params.setPictureSize(pictureSizes.get(2).width, pictureSizes.get(2).height);
                }
            } else if (pictureSizes.size() == 2) {
                if (pictureSizeQuality == 0) {
                    new StringBuilder("pictureSizeQuality_PIC_HIGH ").append(maxPictureWidth).append(" ").append(maxPictureHeight);

                    params.setPictureSize(maxPictureWidth, maxPictureHeight);
                } else if (pictureSizeQuality == 1) {
                    new StringBuilder("pictureSizeQuality_PIC_MEDIUM ").append(pictureSizes.get(0).width).append(" ").append(pictureSizes.get(0).height);

                    params.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
                } else if (pictureSizeQuality == 2) {
                    new StringBuilder("pictureSizeQuality_PIC_LOW ").append(pictureSizes.get(1).width).append(" ").append(pictureSizes.get(1).height);

                    params.setPictureSize(pictureSizes.get(1).width, pictureSizes.get(1).height);
                }
            } else {
                params.setPictureSize(maxPictureWidth, maxPictureHeight);
            }

            camera.setParameters(params);
        }
    }

    /**
     * The camera cannot render without a surface, so it is released here. surfaceCreated opens it
     * again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Opens only with the CAMERA permission granted. Without it, no camera is opened and
     * openCamera must be called after permission is given.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (PermissionHelper.hasPermission(getContext(), "android.permission.CAMERA")) {
            openCamera();
        }
    }

    /**
     * Torch timings in milliseconds for the runnables below, volatile so another thread can change
     * them between runs.
     */
    public volatile int torchOnMs = 10;
    public volatile int torchOffLongMs = 990;
    public volatile int torchOffShortMs = 390;

    /**
     * One pulse per run: torch on for torchOnMs, then off for torchOffLongMs, about 1000 ms with
     * the defaults. It sleeps on the thread that runs it, and an interrupt or camera error ends
     * the run.
     */
    public volatile Runnable torchPulseRunnable = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                Camera.Parameters paramsOn = camera.getParameters();
                Camera.Parameters paramsOff = camera.getParameters();
                paramsOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                paramsOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                try {
                    camera.setParameters(paramsOn);
                    Thread.sleep(torchOnMs);
                    camera.setParameters(paramsOff);
                    Thread.sleep(torchOffLongMs);
                } catch (InterruptedException | RuntimeException e) {
                    return;
                }
            }
        }
    };

    /**
     * Two quick pulses per run, each on for torchOnMs and off for torchOffShortMs, 800 ms in total
     * with the defaults.
     */
    public volatile Runnable torchBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                Camera.Parameters paramsOn = camera.getParameters();
                Camera.Parameters paramsOff = camera.getParameters();
                paramsOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                paramsOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                for (int i = 0; i < 2; i++) {
                    try {
                        camera.setParameters(paramsOn);
                        Thread.sleep(torchOnMs);
                        camera.setParameters(paramsOff);
                        Thread.sleep(torchOffShortMs);
                    } catch (InterruptedException | RuntimeException e) {
                        return;
                    }
                }
            }
        }
    };

    /**
     * Re-applies the stored flash mode, for example after a torch pulse has left the flash off.
     */
    public volatile Runnable reapplyFlashRunnable = new Runnable() {
        @Override
        public void run() {
            setFlashMode(flashMode);
        }
    };

    // mode 1 = auto, 2 = on, 3 = off
    /**
     * Applies the camera's colour effect at this index of its supported list (the filter panel).
     */
    public final void setFilter(int index) {
        // Needs an open camera. index must be within the camera's supported colour effects, and
        // the order is the device's own list.
        Camera.Parameters params = camera.getParameters();
        params.setColorEffect(params.getSupportedColorEffects().get(index));
        camera.setParameters(params);
    }

    /**
     * Applies mode 1, 2 or 3 only if the camera lists the matching flash mode, and stores
     * flashMode only then. A camera with no flash modes, or a request it cannot meet, changes
     * nothing.
     */
    public final void setFlashMode(int mode) {
        if (camera != null) {
            CameraView.flashSupported = false;
            Camera.Parameters params = camera.getParameters();
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null && flashModes.size() > 0) {
                CameraView.flashSupported = true;
                for (int i = 0; i < flashModes.size(); i++) {
                    new StringBuilder("supportFlashModes:").append(flashModes.get(i));
                }
            }
            if (flashSupported) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) && mode == 1) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    this.flashMode = 1;
                    camera.setParameters(params);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON) && mode == 2) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    this.flashMode = 2;
                    camera.setParameters(params);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && mode == 3) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.flashMode = 3;
                    camera.setParameters(params);
                }
            }
        }
    }

    public final void setPrimaryFrameListener(FrameListener listener) {
        primaryFrameListener = listener;
    }

    public final void setExternalFrameListener(FrameListener listener) {
        this.externalFrameListener = listener;
    }

    public final void setFaceListener(FaceListener listener) {
        this.faceListener = listener;
    }

    public final void setZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    public final void setLiveListener(LiveListener listener) {
        this.liveListener = listener;
    }

    public final void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    public final void setPanoramaListener(PanoramaListener listener) {
        this.panoramaListener = listener;
    }

    public final void setFaceStateListener(FaceStateListener listener) {
        this.faceStateListener = listener;
    }

    public final void setCaptureListener(CaptureListener listener) {
        this.captureListener = listener;
    }

    public final void setLiveController(LiveController controller) {
        this.liveController = controller;
    }

    public final int getOrientation() {
        return this.orientation;
    }

    /**
     * Drops the runnable when there is no activity or it is finishing, so callbacks after shutdown
     * are silently skipped.
     */
    public final void runOnUi(Runnable runnable) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    public final void setRecordFrameListener(FrameListener listener) {
        recordFrameListener = listener;
    }

    private CaptureListener captureListener;
    private LiveListener liveListener;
    private FaceListener faceListener;
    private FaceStateListener faceStateListener;
    private ZoomListener zoomListener;
    private PanoramaListener panoramaListener;
    private RecordListener recordListener;

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    public final int getCameraId() {
        return cameraId;
    }

    /**
     * Requires an Activity context. It loads preferences and display metrics, registers this view
     * for surface callbacks, starts location updates, takes the screen size and hooks up the
     * shared audio helper with this view.
     */
    private void initialize(Context context) {
        activity = (Activity) context;

        prefs = activity.getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
        displayMetrics = CameraHelper2.getDisplayMetrics2(context);
        autoFocusFeature = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);

        fileNameGenerator = new FileNameGenerator();

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        locationHelper = new LocationHelper(activity, this);
        locationHelper.setActive(true);

        activity.getWindow().getWindowManager().getDefaultDisplay().getRealSize(new Point());

        DisplayMetrics dm = CameraHelper2.getDisplayMetrics2(context);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        if (previewRect == null)
            previewRect = new RectF();

        encoderListener = CameraView.this;
        audioHelper = CameraHelper.Holder.INSTANCE;
        audioHelper.init(context, CameraView.this);
    }

    /**
     * Forwards hardware-detected faces to faceListener. It is registered as the camera's face
     * listener on every open and on most preview restarts.
     */
    private Camera.FaceDetectionListener faceDetectionListener = new Camera.FaceDetectionListener() {

        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            if (CameraView.this.faceListener != null)
                faceListener.onFacesDetected(faces);
        }
    };

    /**
     * Forwards frames to the record and external listeners only, leaving out the primary and
     * secondary listeners and the face and JPEG handling of onPreviewFrame.
     */
    private Camera.PreviewCallback forwardingPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (recordFrameListener != null) {
                recordFrameListener.onFrame(data, camera);
            }
            if (externalFrameListener != null) {
                externalFrameListener.onFrame(data, camera);
            }
        }
    };

    /**
     * Surface size changes do not reconfigure the camera; sizing is handled by updateLayoutSize.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        new StringBuilder("surfaceChanged width ").append(width).append(" height ").append(height);
    }
}
