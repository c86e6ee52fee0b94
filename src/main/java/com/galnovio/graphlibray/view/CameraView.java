/*
 * Runs the device camera inside a SurfaceView: once the surface exists it opens the chosen camera,
 * picks 4:3 picture and preview sizes, and hands the captured JPEG bytes to a CaptureListener. A
 * touch-up sets focus and metering areas and starts autofocus, and onDraw animates a focus box or
 * sticker until the state returns to idle. With face detection on, the widest face from each
 * callback enters a seven-entry window, and when all seven centres stay close a three-second
 * countdown triggers takePicture. When the camera reports a non-empty exposure range, preview
 * frames are double-buffered under frameLock for a background thread that nudges exposure
 * compensation. releaseCamera runs on surface destruction and after every picture, so startPreview
 * must run again to continue.
 */
package com.galnovio.graphlibray.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.c.a.b.a.e;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.analytics.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * The view is its own surface callback, preview-frame sink, face listener, autofocus callback and
 * picture callback, so all camera events land on the methods below and share its fields.
 */
@SuppressWarnings("deprecation") public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.FaceDetectionListener, Camera.AutoFocusCallback, Camera.PictureCallback {

    /**
     * Surface lifecycle codes held in surfaceState; startPreview and onTouchEvent refuse to act
     * while it is SURFACE_DESTROYED.
     */
    public static final int SURFACE_CREATED = 2015050400;

    public static final int SURFACE_CHANGED = 2015050401;

    public static final int SURFACE_DESTROYED = 2015050402;

    /**
     * Orientation modes; in ORIENTATION_FIX the preview display is turned 90 degrees, and the
     * rotation, touch and face mappings assume that turn.
     */
    public static final int ORIENTATION_FIX = 2015071400;

    public static final int ORIENTATION_FREE = 2015071401;

    /**
     * Capture states for the face-detection flow: PENDING waits for a steady face, COUNTDOWN runs
     * the timer, CAPTURED stops further countdowns.
     */
    public static final int STATE_PENDING = 2015071700;

    public static final int STATE_COUNTDOWN = 2015071701;

    public static final int STATE_CAPTURED = 2015071702;

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private Camera.Size defaultPictureSize;
    /**
     * Read by startPreview, setDisplayRotation and enableFaceDetection, so it must be set before
     * those calls to take effect.
     */
    private int orientationMode = ORIENTATION_FREE;
    /**
     * Camera ids stay -1 until hasDualCamera finds a camera facing that way; -1 means none known.
     */
    private int frontCameraId = -1;
    private int backCameraId = -1;
    private int currentCameraId = -1;
    /**
     * Set through setTargetSize; a targetHeight of zero makes startPreview derive the preview
     * width from the parent's height instead.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Divides touch coordinates before they are mapped into camera area space.
     */
    private float scale = 1;
    /**
     * A negative value means no shutter sound; the checks use >= 0.
     */
    private int shutterSoundRes = -1;
    /**
     * Degrees passed to Camera.Parameters.setRotation, both at start and whenever
     * setDisplayRotation changes it.
     */
    private int rotation = 0;
    /**
     * Becomes true after the first successful startPreview and releaseCamera leaves it set;
     * switchCamera and surfaceChanged read it to decide how to restart the preview.
     */
    private boolean previewReady = false;
    /**
     * Taken from the supported focus mode list; it decides whether takePicture focuses first or
     * shoots at once.
     */
    private boolean autoFocusSupported = false;
    private int surfaceState = SURFACE_DESTROYED;
    /**
     * Set by forceCustomSize; switches the picture size choice from the largest 4:3 size to
     * chooseSize.
     */
    private boolean useCustomSize = false;
    private TextView countdownView;

    public CameraView(Context context) {
        super(context);
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor ends here: the holder reports surface events back to this view, and the
     * dp-based sizes and both paints are set up before any drawing.
     */
    private void init() {
        com.galnovio.graphlibray.GraphLib.getInstance().init();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Camera previews on old platforms need a push-buffer surface; later platforms set the
        // type themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // touchBoxSize is the half-width of the focus square in pixels, and it is also the
        // starting radius of the sticker animation.
        touchBoxSize = DensityUtil.dpToPx(getContext(), 50);
        // The sticker animation shrinks toward minRadius by radiusStep per frame, then flickers
        // between minRadius and maxRadius.
        minRadius = DensityUtil.dpToPx(getContext(), 30);
        maxRadius = DensityUtil.dpToPx(getContext(), 31);
        radiusStep = DensityUtil.dpToPx(getContext(), 3);
        focusPaint = new Paint();
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
        focusPaint.setColor(focusColor);
        focusPaint.setAntiAlias(true);
        focusStrokePaint = new Paint();
        focusStrokePaint.setStyle(Paint.Style.STROKE);
        focusStrokePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2));
        focusStrokePaint.setColor(Color.RED);
        focusStrokePaint.setAntiAlias(true);
    }

    /**
     * Reads the camera's current focus mode each call and accepts only auto or macro, because only
     * those modes can run a one-shot autoFocus.
     */
    private boolean isAutoFocusAvailable() {
        if (camera != null) {
            String focusMode = camera.getParameters().getFocusMode();
            if (focusMode != null && (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the camera chosen by currentCameraId on API 10 and later, and the default camera below
     * that; any exception gives false, so startPreview can wait and retry.
     */
    private boolean openCamera() {
        try {
            if (Build.VERSION.SDK_INT > 9) {
                camera = Camera.open(currentCameraId);
            } else {
                camera = Camera.open();
            }

            return true;
        } catch (Exception e) {
            new StringBuilder("Camera is not available (in use or does not exist): ").append(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Tries three passes over sizes whose ratio equals 4/3 as a float: the smallest height at or
     * above 1200, then the smallest height at or above targetHeight, then the height nearest
     * targetHeight. For example, 4:3 heights 960, 1536 and 2448 give 1536. With only 480 and 960
     * and a targetHeight of 720, the second pass gives 960. If no 4:3 size exists, it falls back
     * to 320x240.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        Camera.Size size = null;
        int diff = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width / (float) s.height == 4f / 3f) {
                int diff2 = s.height - 1200;
                if (diff2 >= 0 && diff2 < diff) {
                    diff = diff2;
                    size = s;
                }
            }
        }

        // diff is still Integer.MAX_VALUE here, because a pass that found nothing never lowered
        // it, so each later pass starts fresh.
        if (size == null) {
            for (Camera.Size s : sizes) {
                if (s.width / (float) s.height == 4f / 3f) {
                    int diff2 = s.height - targetHeight;
                    if (diff2 >= 0 && diff2 < diff) {
                        diff = diff2;
                        size = s;
                    }
                }
            }
        }

        if (size == null) {
            for (Camera.Size s : sizes) {
                if (s.width / (float) s.height == 4f / 3f) {
                    int diff2 = Math.abs(s.height - targetHeight);
                    if (diff2 < diff) {
                        diff = diff2;
                        size = s;
                    }
                }
            }
        }

        if (size == null) {
            size = camera.new Size(320, 240);
        }

        return size;
    }

    /**
     * Each sound plays on its own new thread, so the caller is never blocked while
     * MediaPlayer.create prepares the resource.
     */
    private void playSound(final int soundRes) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                MediaPlayer mp = MediaPlayer.create(getContext(), soundRes);
                // MediaPlayer.create returns null when the resource cannot be prepared, and that
                // case is skipped quietly.
                if (mp != null)
                    mp.start();
            }
        }).start();
    }

    /**
     * Created by countdownRunnable and cancelled and cleared by cancelCountdown.
     */
    private CountDownTimer countdownTimer;
    private Paint focusPaint;
    /**
     * Two frame buffers, allocated in startPreview only when the exposure range is non-empty;
     * onPreviewFrame writes one while FrameProcessor reads the other.
     */
    private Mat[] yuvBuffers;
    private Thread processorThread;
    /**
     * Signals the processor loop to exit; releaseCamera sets it before joining the thread.
     */
    private boolean stopProcessing;
    private CaptureListener listener;

    /**
     * Set target width and height.
     *
     * @param width  target width
     * @param height target height
     */
    public void setTargetSize(int width, int height) {
        // Both values are read only inside startPreview and chooseSize, so a change shows up at
        // the next start, for instance through switchCamera.
        targetWidth = width;
        targetHeight = height;
    }

    /**
     * Set shutter sound resource.
     *
     * @param soundRes resource
     */
    public void setShutterSoundRes(int soundRes) {
        shutterSoundRes = soundRes;
    }

    /**
     * Set custom sticker bitmap
     *
     * @param resId resource id
     */
    public void loadSticker(int resId) {
        // Ids of zero or below are ignored. The old sticker is recycled only after the new one
        // loads, so a failed load keeps the previous sticker.
        if (resId > 0) {

            ActivityTracker.getInstance();
            BaseActivity activity = ActivityTracker.getTopActivity();
            ImageLoader loader = new ImageLoader();
            // The loader receives the width and height of the screen of the activity on top.
            e imageSize = new e(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));
            Bitmap bmp = loader.loadBitmap(resId, imageSize);
            if (bmp != null) {
                if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                    stickerBitmap.recycle();
                }

                stickerBitmap = bmp;
            }
        }
    }

    /**
     * Set custom sticker nine patch.
     *
     * @param resId resource id
     */
    public void loadNinePatch(int resId) {
        // Ignores ids of zero or below and keeps the old bitmap if decoding fails.
        if (resId > 0) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
            if (bmp != null) {
                if (ninePatchBitmap != null && !ninePatchBitmap.isRecycled()) {
                    ninePatchBitmap.recycle();
                    ninePatchBitmap = null;
                }
                // Clears the old NinePatch, because it points at the bitmap just recycled; a new
                // bitmap without a chunk would otherwise leave it in use.
                if (ninePatch != null) {
                    ninePatch = null;
                }

                ninePatchBitmap = bmp;
                // Without nine-patch chunk data, onDraw stretches the plain bitmap over the face
                // rectangle instead.
                if (ninePatchBitmap.getNinePatchChunk() != null) {
                    ninePatch = new NinePatch(ninePatchBitmap, ninePatchBitmap.getNinePatchChunk(), null);
                }
            }
        }
    }

    /**
     * Set custom countdown text view.
     *
     * @param view view
     */
    public void setCountdownView(TextView view) {
        // This view is made visible when a countdown starts and hidden by cancelCountdown; each
        // tick writes a number into it and animates it.
        countdownView = view;
    }

    /**
     * Camera events callback.
     */
    public interface CaptureListener {
        /**
         * Called before the preview size is applied to the camera, on whichever thread runs
         * startPreview, which may be a background thread started from surfaceChanged.
         */
        public void onPreviewSizeChosen(Camera.Size size);

        public void onPreviewStarted();

        public void onCountdownEnd();

        /**
         * Delivered after the camera has already been released.
         */
        public void onPictureData(byte[] data);

        /**
         * Fires only while previewReady is still false, so it comes once in the view's life.
         */
        public void onFirstPreview();
    }

    /**
     * Set capture listener.
     *
     * @param listener listener
     */
    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * Start preview.need first call startPreview, and then can call onDraw
     *
     * @return preview success or not
     */
    public boolean startPreview() {
        // Acts only when no camera is open and the surface still exists; otherwise it returns
        // false without side effects.
        if (camera == null && surfaceState != SURFACE_DESTROYED) {
            // Shares the lock with releaseCamera, so opening and releasing cannot interleave; the
            // check just inside stops a second thread from opening the camera twice.
            synchronized (this) {
                if (camera != null) return false;
                // Up to ten attempts 100 ms apart give the camera about a second to be freed by
                // another user.
                for (int i = 0; i < 10; i++) {
                    if (openCamera()) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (camera == null) return false;

                try {
                    // init size and rotation
                    Camera.Parameters parameters = camera.getParameters();
                    List<Camera.Size> pSizes = parameters.getSupportedPreviewSizes();
                    List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

                    Camera.Size size = null;
                    // By default it takes the 4:3 picture size with the largest area; with
                    // forceCustomSize it uses chooseSize. Either way 320x240 is the last resort.
                    if (!useCustomSize) {
                        int maxSize = 0;
                        for (Camera.Size s : pictureSizes) {
                            if (s.width / (float) s.height == 4f / 3f) {
                                if (s.width * s.height > maxSize) {
                                    maxSize = s.width * s.height;
                                    size = s;
                                }
                            }
                        }

                        if (size == null) {
                            size = camera.new Size(320, 240);
                        }
                    } else {
                        size = chooseSize(pictureSizes);
                    }

                    pictureSize = size;
                    // Always computed with chooseSize, whatever mode is set; getPictureSize
                    // returns this value, not pictureSize.
                    defaultPictureSize = chooseSize(pictureSizes);

                    // The preview width to aim for is the height times 4/3, for example a
                    // targetHeight of 720 gives 960. With no target height the parent must be a
                    // ViewGroup that has been laid out.
                    int width = targetHeight != 0 ? (int) (targetHeight * (4f / 3f)) : (int) (((ViewGroup) getParent()).getHeight() * (4f / 3f));

                    size = null;
                    int diff = Integer.MAX_VALUE;

                    // Prefers sizes at least as wide as 4:3 whose width is closest to the goal.
                    // With a goal of 960, 960x720 (diff 0) beats 1280x720 (diff 320).
                    for (Camera.Size s : pSizes) {
                        if (s.width / (float) s.height >= 4f / 3f) {
                            int diff2 = Math.abs(s.width - width);
                            if (diff2 < diff) {
                                diff = diff2;
                                size = s;
                            }
                        }
                    }

                    // Only when no size is 4:3 or wider does any ratio qualify.
                    if (size == null) {
                        diff = Integer.MAX_VALUE;
                        for (Camera.Size s : pSizes) {
                            int diff2 = Math.abs(s.width - width);
                            if (diff2 < diff) {
                                diff = diff2;
                                size = s;
                            }
                        }
                    }

                    previewSize = size;

                    if (listener != null) {
                        listener.onPreviewSizeChosen(previewSize);
                    }

                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setRotation(rotation);

                    // focus modes and exposure range
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    // Scans the supported modes; isAutoFocusAvailable instead checks the mode in
                    // use.
                    autoFocusSupported = false;
                    for (String mode : focusModes) {
                        if (Camera.Parameters.FOCUS_MODE_AUTO.equalsIgnoreCase(mode)) {
                            autoFocusSupported = true;
                            break;
                        }
                    }
                    // These limits bound the brightness adjustments made later from the processor
                    // thread.
                    maxExposure = parameters.getMaxExposureCompensation();
                    minExposure = parameters.getMinExposureCompensation();
                    exposureCompensation = parameters.getExposureCompensation();

                    camera.setParameters(parameters);
                    camera.setPreviewDisplay(surfaceHolder);
                    // Display orientation is set only in fixed mode; free mode leaves the camera's
                    // default.
                    if (orientationMode == ORIENTATION_FIX) {
                        camera.setDisplayOrientation(90);
                    }
                    camera.setFaceDetectionListener(this);

                    // calc preview brightness
                    if (maxExposure != minExposure) {
                        yuvBuffers = new Mat[2];
                        yuvBuffers[0] = new Mat(previewSize.height, previewSize.width, org.opencv.core.a.a);
                        yuvBuffers[1] = new Mat(previewSize.height, previewSize.width, org.opencv.core.a.a);
                        camera.setPreviewCallback(this);
                    }
                    camera.startPreview();
                    // The processor thread starts after the preview, and releaseCamera must stop
                    // it before the camera goes away.
                    stopProcessing = false;
                    processorThread = new Thread(new FrameProcessor());
                    processorThread.start();

                    if (listener != null) {
                        listener.onPreviewStarted();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Reached only when the locked block did not return, meaning this call started the
            // preview.
            if (listener != null && !previewReady) {
                listener.onFirstPreview();
            }
            previewReady = true;
            return true;
        }

        return false;
    }

    /**
     * Take a picture immediately or use auto-focus to take a picture, depending on the camera implementation
     */
    public void takePicture() {
        // Calls before startPreview has succeeded, or after a release, do nothing. With autofocus
        // the picture is taken from onAutoFocus whatever the focus result was; without it the
        // shutter sound plays and the shot is immediate.
        if (camera != null && previewReady) {
            if (autoFocusSupported) {
                camera.autoFocus(this);
            } else {
                if (shutterSoundRes >= 0) {
                    playSound(shutterSoundRes);
                }
                camera.takePicture(null, null, this);
            }
        }
    }

    /**
     * Release camera.
     */
    public void releaseCamera() {
        // Waking the processor with notify and joining it before the camera is released stops it
        // from setting exposure on a released camera. The focus fields are reset so no animation
        // survives the release.
        synchronized (this) {
            try {
                stopProcessing = true;
                synchronized (frameLock) {
                    frameLock.notify();
                }
                if (processorThread != null) {
                    processorThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                processorThread = null;
            }
            if (camera != null) {
                stopFaceDetection();
                camera.stopPreview();
                // Clearing the preview callback stops further frames from reaching the buffers
                // once the camera is stopped.
                camera.setPreviewCallback(null);
                camera.release();
            }
            focusState = 3;
            focusTime = -1;
            multiTouch = false;
            hasTouchFocus = false;
            camera = null;
            if (yuvBuffers != null) {
                yuvBuffers[0].c();
                yuvBuffers[1].c();
            }
        }
    }

    /**
     * Set display rotation.
     *
     * @param currentOrientation rotation.
     */
    public void setDisplayRotation(int currentOrientation) {
        // In fixed mode the sensor offset is folded in: back camera at orientation 0 gives 90,
        // front camera at 90 gives 180. Free mode keeps the orientation as given. An open camera
        // gets the rotation at once; otherwise startPreview applies it.
        if (orientationMode == ORIENTATION_FIX) {
            if (isFrontCamera()) {
                rotation = (270 - currentOrientation) % 360;
            } else {
                rotation = (currentOrientation + 90) % 360;
            }
        } else {
            rotation = currentOrientation % 360;
        }
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(rotation);
            camera.setParameters(parameters);
        }
    }

    /**
     * Switch camera.this method will call releaseCamera() and startPreview(), so your should set target size before call this method if necessary.
     */
    public void switchCamera() {
        releaseCamera();
        // An id that matches neither camera, -1 included, moves to the back camera.
        if (currentCameraId == backCameraId) {
            currentCameraId = frontCameraId;
        } else {
            currentCameraId = backCameraId;
        }
        // A view whose preview never started only swaps the id, and the surface callbacks start
        // the preview later.
        if (previewReady) {
            startPreview();
        }
    }

    /**
     * Check whether current camera is front or back camera
     *
     * @return current camera is front camera or not
     */
    public boolean isFrontCamera() {
        // The -1 check stops an unknown id from counting as front when no front camera was found.
        return currentCameraId == frontCameraId && currentCameraId != -1;
    }

    /**
     * Enable orientation fix; the preview display is rotated by 90 degrees.
     */
    public void enableOrientationFix() {
        orientationMode = ORIENTATION_FIX;
    }

    /**
     * Check whether camera has front and back camera or not
     *
     * @return has or not has both camera
     */
    public boolean hasDualCamera() {
        // Besides answering, this sets currentCameraId, front first and back otherwise, so it must
        // run before startPreview to choose a camera. When several cameras face the same way, the
        // last one wins.
        if (Build.VERSION.SDK_INT > 9) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameras = Camera.getNumberOfCameras();
            for (int i = 0; i < cameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                }
            }
        }
        if (frontCameraId >= 0) {
            currentCameraId = frontCameraId;
        } else if (backCameraId >= 0) {
            currentCameraId = backCameraId;
        }

        return backCameraId >= 0 && frontCameraId >= 0;
    }

    /**
     * Set when any event has more than one pointer and cleared on a single-pointer down, so a
     * pinch's final lift never triggers focus.
     */
    private boolean multiTouch = false;
    private boolean hasTouchFocus = false;
    private PointF touchPoint = new PointF();
    private int touchBoxSize = 0;
    private Paint focusStrokePaint;
    private int focusColor = Color.WHITE;
    private int successColor = Color.GREEN;
    private int failColor = Color.RED;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are ignored while face detection drives the capture; the method still returns
        // true, so the view consumes every event.
        if (camera != null && surfaceState != SURFACE_DESTROYED && !faceDetecting) {
            if (event.getPointerCount() != 1) {
                multiTouch = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean touchFocus = false;

                if (!multiTouch) {

                    if (camera != null) {
                        try {
                            // A running autofocus is cancelled first so the new area takes over;
                            // focusState 3 means idle, which hides the animation.
                            camera.cancelAutoFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        focusState = 3;
                    }

                    if (camera != null) {

                        hasTouchFocus = false;
                        float touchX = event.getX();
                        float touchY = event.getY();

                        // map touch point to camera area coordinates (-1000..1000)
                        float x = touchY / scale / previewSize.width * 2000 - 1000;
                        float y = touchX / scale / previewSize.height * 2000 - 1000;

                        // The box half-size is converted with the preview height, so a 150 px
                        // touchBoxSize on a 720 preview gives about 417 area units.
                        float boxSize = touchBoxSize / scale / previewSize.height * 2000;

                        Rect rect = new Rect();
                        rect.left = clampExposure((int) (x - boxSize));
                        rect.top = clampExposure((int) (y - boxSize));
                        rect.right = clampExposure((int) (x + boxSize));
                        rect.bottom = clampExposure((int) (y + boxSize));
                        List<Camera.Area> areas = new ArrayList<>();
                        areas.add(new Camera.Area(rect, 1000));

                        if (camera != null) {
                            Camera.Parameters parameters = camera.getParameters();
                            // Focus areas are set only when the camera accepts them and is in auto
                            // or macro mode; otherwise metering alone may still use the area.
                            if (parameters.getMaxNumFocusAreas() != 0 && isAutoFocusAvailable()) {
                                parameters.setFocusAreas(areas);
                                touchFocus = true;
                                if (parameters.getMaxNumMeteringAreas() != 0) {
                                    parameters.setMeteringAreas(areas);
                                }

                                camera.setParameters(parameters);
                            } else if (parameters.getMaxNumMeteringAreas() != 0) {
                                parameters.setMeteringAreas(areas);
                                camera.setParameters(parameters);
                            }
                        }

                        // The raw touch position is kept for drawing; the focus box is centred
                        // there instead of at the view centre.
                        if (touchFocus) {
                            hasTouchFocus = true;
                            touchPoint.x = event.getX();
                            touchPoint.y = (int) event.getY();
                        }
                    }

                    if (camera != null && surfaceState != SURFACE_DESTROYED) {
                        if (isAutoFocusAvailable()) {
                            // Records success or failure and the time for onDraw, and plays the
                            // focus sound only on success and only while the context is an
                            // Activity that is not finishing.
                            Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
                                @Override
                                public final void onAutoFocus(boolean success, Camera camera) {

                                    focusState = success ? 1 : 2;
                                    focusTime = System.currentTimeMillis();
                                    postInvalidate();

                                    if (success && focusSoundRes >= 0) {
                                        if (!(CameraView.this.getContext() instanceof Activity) || ((Activity) CameraView.this.getContext()).isFinishing())
                                            return;
                                        playSound(focusSoundRes);
                                    }
                                }
                            };

                            // Starting at state 0 with the radius at touchBoxSize restarts the
                            // sticker animation; focusTime -1 keeps it running until the result
                            // arrives.
                            focusState = 0;
                            focusTime = -1;
                            currentRadius = touchBoxSize;
                            radiusShrinking = false;
                            try {
                                camera.autoFocus(focusCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If autoFocus throws, the callback runs directly with false, so
                                // the failure colour still shows and the state times out.
                                focusCallback.onAutoFocus(false, camera);
                            }
                        } else if (touchFocus) {
                            focusState = 1;
                            focusTime = System.currentTimeMillis();
                        }
                        invalidate();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getPointerCount() == 1) {
                    multiTouch = false;
                }
            }
        }
        return true;
    }

    /**
     * Clamps a value into the camera area range -1000..1000; the focus rectangle needs it because
     * the box can reach past the edge.
     */
    private static int clampExposure(int value) {
        if (value > 1000)
            value = 1000;
        else if (value < -1000)
            value = -1000;
        return value;
    }

    private int radiusStep;
    private int minRadius;
    private int maxRadius;
    private int currentRadius;
    private boolean radiusShrinking = false;

    private Bitmap stickerBitmap;

    /**
     * 0 focusing, 1 succeeded, 2 failed, 3 idle; onDraw draws only when it is not 3.
     */
    int focusState = 3;
    /**
     * -1 means no result yet; otherwise the state returns to idle 1000 ms after this time.
     */
    long focusTime = -1;

    private NinePatch ninePatch;
    private Bitmap ninePatchBitmap;

    /**
     * In face mode it draws only the nine-patch over the face; otherwise it draws the focus
     * animation.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (camera != null && surfaceState != SURFACE_DESTROYED) {
            if (faceDetecting) {
                if (ninePatchBitmap != null && faceRect != null) {
                    if (ninePatch != null) {
                        ninePatch.draw(canvas, faceRect);
                    } else {
                        canvas.drawBitmap(ninePatchBitmap, null, faceRect, focusPaint);
                    }
                }
            } else {
                // focus animation
                if (focusState != 3) {
                    float x;
                    float y;
                    if (!hasTouchFocus) {
                        // Without a touch focus the box is centred, which covers autofocus started
                        // by anything other than a touch.
                        x = canvas.getWidth() / 2;
                        y = canvas.getHeight() / 2;
                    } else {
                        x = touchPoint.x;
                        y = touchPoint.y;
                    }

                    // With no usable sticker, a square of side 2 x touchBoxSize is drawn in white,
                    // green or red for focusing, success or failure.
                    if (stickerBitmap == null || stickerBitmap.isRecycled()) {
                        if (focusState == 0) {
                            focusPaint.setColor(focusColor);
                        } else if (focusState == 1) {
                            focusPaint.setColor(successColor);
                        } else if (focusState == 2) {
                            focusPaint.setColor(failColor);
                        }

                        canvas.drawRect(
                                x - touchBoxSize, //left
                                y - touchBoxSize,   //top
                                x + touchBoxSize, //right
                                y + touchBoxSize, //bottom
                                focusPaint
                        );
                    } else {
                        Rect rect = new Rect((int) (x - currentRadius),
                                (int) (y - currentRadius),
                                (int) (x + currentRadius),
                                (int) (y + currentRadius)
                        );
                        canvas.drawBitmap(stickerBitmap, null, rect, focusPaint);
                        // The sticker radius drops by radiusStep each frame, then flickers between
                        // maxRadius and minRadius. In dp with a 50 start and step 3: 50, 47, ...
                        // 32, 29 falls below 30, then 31, 30, 31, and so on.
                        if (!radiusShrinking) {
                            currentRadius -= radiusStep;
                            if (currentRadius < minRadius) {
                                radiusShrinking = true;
                                currentRadius = maxRadius;
                            }
                        } else {
                            if (currentRadius == minRadius) {
                                currentRadius = maxRadius;
                            } else {
                                currentRadius = minRadius;
                            }
                        }
                    }

                    // A result fades back to idle after one second; while focusing the time is -1,
                    // so the animation keeps going.
                    if (focusTime != -1 && System.currentTimeMillis() > focusTime + 1000) {
                        focusState = 3;
                    }

                    // Redraws every 70 ms while the animation is active; once the state is 3 this
                    // is no longer reached, so the loop ends by itself.
                    postInvalidateDelayed(70);
                }
            }
        }
    }

    /**
     * Enable face detection, that will capture photo automatically.
     */
    public void enableFaceDetection() {
        // Starts only if the camera can detect at least one face, and any failure leaves face mode
        // off.
        if (!faceDetecting && camera != null && camera.getParameters().getMaxNumDetectedFaces() > 0) {
            try {
                camera.startFaceDetection();
                faceDetecting = true;
                captureState = STATE_PENDING;

                // set matrix
                faceMatrix.reset();
                //前置
                faceMatrix.setScale(isFrontCamera() ? -1 : 1, 1);
                if (orientationMode == ORIENTATION_FIX) {
                    faceMatrix.postRotate(90);
                }

                // Face rectangles come in -1000..1000 driver units; after mirroring and rotation
                // this scales and centres them into view pixels. In a 1080x1440 view, (0,0) maps
                // to (540,720) and (1000,1000) to (1080,1440).
                faceMatrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
                faceMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean faceDetecting = false;
    /**
     * Size of the sliding window of recent faces; stability is judged only once it is full.
     */
    private int maxFaces = 7;
    /**
     * Largest allowed centre difference on each axis, in driver units, between any two faces in
     * the window.
     */
    private int faceDistanceTolerance = 30;
    private int captureState = STATE_PENDING;
    private List<Camera.Face> faceList = new ArrayList<Camera.Face>();
    private Matrix faceMatrix = new Matrix();
    private int focusSoundRes = -1;
    private RectF faceRect;

    /**
     * Set focus sound, also played on each countdown tick.
     * <p/>
     * if not set this, no sound is played.
     *
     * @param focusSoundRes focus sound resource.
     */
    public void setFocusSoundRes(int focusSoundRes) {
        this.focusSoundRes = focusSoundRes;
    }

    /**
     * The Handler binds to the looper of the thread that built the view, so countdown work runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Each tick rounds the time left to whole seconds and updates the view only when that number
     * changes. Ticks near 3100, 2100 and 1100 ms give 3 (unchanged from the start value), 2 and 1.
     */
    private Runnable countdownRunnable = new Runnable() {
        private int remainingSeconds;

        @Override
        public final void run() {
            remainingSeconds = 3;
            // 3 seconds plus a small margin, ticking every second
            countdownTimer = new CountDownTimer(3100, 1000) {

                @Override
                public final void onFinish() {
                    // cancelCountdown resets the state to PENDING and hides the view, so CAPTURED
                    // must be set after it to block further countdowns before the shot.
                    handler.postDelayed(new Runnable() {
                        public final void run() {
                            cancelCountdown();
                            captureState = STATE_CAPTURED;
                            if (listener != null) {
                                listener.onCountdownEnd();
                            }
                            takePicture();
                        }
                    }, 10);
                }

                @Override
                public final void onTick(long millisUntilFinished) {

                    if (Math.round((float) millisUntilFinished / 1000.0f) != remainingSeconds) {
                        remainingSeconds = Math.round(millisUntilFinished / 1000.0f);

                        if (countdownView != null) {
                            // Each new number fades out and doubles in size around its centre over
                            // 500 ms after a 100 ms delay; the end state is kept until the next
                            // tick restarts it.
                            AnimationSet countdownAnimSet = new AnimationSet(true);
                            AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0f);
                            animationAlpha.setDuration(500);
                            animationAlpha.setStartOffset(100);
                            ScaleAnimation animationScale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animationScale.setDuration(500);
                            animationScale.setStartOffset(100);

                            countdownAnimSet.addAnimation(animationAlpha);
                            countdownAnimSet.addAnimation(animationScale);

                            countdownAnimSet.setFillBefore(false);
                            countdownAnimSet.setFillAfter(true);

                            countdownView.startAnimation(countdownAnimSet);

                            if (focusSoundRes >= 0) {
                                playSound(focusSoundRes);
                            }
                            countdownView.setText("" + remainingSeconds);
                        }
                    }
                }
            };

            countdownTimer.start();
        }
    };

    /**
     * Returns to PENDING and removes both the queued start and any running timer, so nothing fires
     * after a cancel.
     */
    private void cancelCountdown() {
        captureState = STATE_PENDING;
        if (countdownView != null) {
            countdownView.setVisibility(View.GONE);
        }

        handler.removeCallbacks(countdownRunnable);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Only the widest face counts, and its rectangle is mapped to view pixels for onDraw. The
     * first seven callbacks just fill the window; after that each callback drops the oldest entry
     * and checks stability. A steady window in PENDING starts the countdown 100 ms later, and
     * movement during COUNTDOWN cancels it.
     */
    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (faces.length != 0) {
            Camera.Face face = null;
            Camera.Face maxFace = null;
            int maxWidth = -1;
            for (Camera.Face f : faces) {

                if ((face = f).rect.width() > maxWidth) {
                    maxWidth = f.rect.width();
                    maxFace = f;
                }
            }

            face = maxFace;
            faceRect = new RectF();
            faceRect.set(face.rect);
            faceMatrix.mapRect(faceRect);

            if (faceList.size() < maxFaces) {
                faceList.add(face);
            } else {
                faceList.remove(0);
                faceList.add(face);
                if (captureState != STATE_CAPTURED) {
                    if (facesStable()) {
                        if (captureState == STATE_PENDING) {
                            captureState = STATE_COUNTDOWN;
                            if (countdownView != null) {
                                countdownView.setVisibility(View.VISIBLE);
                            }
                            handler.removeCallbacks(countdownRunnable);
                            handler.postDelayed(countdownRunnable, 100);
                        }
                    } else if (captureState == STATE_COUNTDOWN) {
                        cancelCountdown();
                    }
                }
            }
        } else {
            // An empty result hides the overlay but leaves the window untouched.
            faceRect = null;
        }

        invalidate();
    }

    /**
     * Compares every pair of the seven centres, so it succeeds only if they all lie within 30
     * units of each other on both axes. Centres x = 100 and 125 pass; 100 and 135 fail. Callers
     * must ensure the list holds at least maxFaces entries.
     */
    private boolean facesStable() {
        for (int i = 0; i < maxFaces; i++) {
            Camera.Face face = faceList.get(i);
            int centerX = face.rect.centerX();
            int centerY = face.rect.centerY();

            for (int j = i + 1; j < maxFaces; j++) {
                Camera.Face otherFace = faceList.get(j);
                int otherCenterX = otherFace.rect.centerX();
                int otherCenterY = otherFace.rect.centerY();
                int diffX = Math.abs(otherCenterX - centerX);
                int diffY = Math.abs(otherCenterY - centerY);
                if (diffX > faceDistanceTolerance || diffY > faceDistanceTolerance) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Resets the view-side face state: the flag, any countdown, the window and the overlay.
     */
    private void stopFaceDetection() {
        if (camera != null && faceDetecting) {
            try {
                faceDetecting = false;
                if (captureState == STATE_COUNTDOWN) {
                    cancelCountdown();
                }
                faceList.clear();
                faceRect = null;
                invalidate();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Read only in startPreview, so it affects the next start.
     */
    public void forceCustomSize() {
        useCustomSize = true;
    }

    /**
     * Returns the chooseSize result from the last startPreview, which differs from the applied
     * picture size unless forceCustomSize is set; null before any start.
     */
    public Camera.Size getPictureSize() {
        return defaultPictureSize;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (shutterSoundRes >= 0) {
            playSound(shutterSoundRes);
        }
        try {
            this.camera.takePicture(null, null, CameraView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        releaseCamera();
        if (listener != null) {
            listener.onPictureData(data);
        }
    }

    /**
     * Guards the handoff between onPreviewFrame on the camera's callback thread and
     * FrameProcessor.
     */
    private Object frameLock = new Object();
    /**
     * -1 until the first frame; afterwards it is the buffer FrameProcessor reads next, while
     * onPreviewFrame writes the other one.
     */
    private int bufferIndex = -1;

    /**
     * Waits for a notify from onPreviewFrame or releaseCamera; if the stop flag is already set it
     * skips the wait. After each frame it flips bufferIndex so the next read uses the buffer just
     * written.
     */
    private final class FrameProcessor implements Runnable {
        @Override
        public final void run() {
            do {
                synchronized (frameLock) {
                    try {
                        if (!stopProcessing) {
                            frameLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!stopProcessing) {
                    if (!yuvBuffers[bufferIndex].b()) {
                        calcPreview(yuvBuffers[bufferIndex]);
                    }
                    bufferIndex = 1 - bufferIndex;
                }
            } while (!stopProcessing);
        }
    }

    private int maxExposure = 0;
    private int minExposure = 0;
    private int exposureCompensation = 0;
    /**
     * Brightness ratios below 0.45 count as dark and above 0.65 as bright; anything between needs
     * no change.
     */
    private double lowBrightnessRatio = 0.45;
    private double highBrightnessRatio = 0.65;
    private int frameCounter = 0;
    /**
     * Holds the last ten verdicts: -1 dark, 0 fine, 1 bright.
     */
    private List<Integer> brightnessHistory = new ArrayList<>();

    /**
     * Calculate preview brightness using OpenCV.
     *
     * @param frameBuffer frame data need to calc bright.
     */
    private void calcPreview(Mat frameBuffer) {

        double yPosition = Core.a(frameBuffer).a[0];
        double totalBright = frameBuffer.h() * 255 * frameBuffer.g();
        // 图像平均亮度
        double aveLuminance = yPosition / totalBright;

        int changed = 0;
        if (aveLuminance < lowBrightnessRatio) {
            changed = -1;
        } else if (aveLuminance > highBrightnessRatio) {
            changed = 1;
        }

        // No adjustment is made until ten verdicts are collected, and each later frame slides the
        // window by one.
        if (brightnessHistory.size() < 10) {
            brightnessHistory.add(changed);
        } else {
            brightnessHistory.remove(0);
            brightnessHistory.add(changed);

            // 判断最近10次的亮度状态是否相等
            boolean needAdjust = true;
            // Exposure changes only when all ten verdicts agree and are not 0, so a single odd
            // frame never moves it.
            for (int i = 1; i < brightnessHistory.size(); i++) {
                if (brightnessHistory.get(i) != brightnessHistory.get(i - 1)) {
                    needAdjust = false;
                    break;
                }
            }
            if (!needAdjust || changed == 0) {
                return;
            }

            // 计算适当的调节幅度
            int step = 0;
            if (changed != 0) {
                // The step grows with the distance past the threshold. A ratio of 0.35 is 0.10
                // below 0.45 and gives 3; 0.68 is 0.03 above 0.65 and gives 1.
                double diff = changed == 1 ? aveLuminance - highBrightnessRatio : lowBrightnessRatio - aveLuminance;
                if (diff > 0.08) {
                    step = 3;
                } else if (diff > 0.05) {
                    step = 2;
                } else {
                    step = 1;
                }
            }

            // All ten entries are equal here, so the first one gives the direction: dark raises
            // compensation, bright lowers it, clamped to the camera's limits.
            if (brightnessHistory.get(0) == -1) {
                // 若果已经调整为最高亮度依旧无法达到预期，便不再调节
                if (exposureCompensation < maxExposure) {
                    int newExposure = exposureCompensation + step;
                    if (newExposure > maxExposure) {
                        newExposure = maxExposure;
                    }
                    setExposureCompensation(newExposure);
                }
            } else if (brightnessHistory.get(0) == 1) {
                // 若果已经调整为最暗依旧无法达到预期，便不再调节
                if (exposureCompensation > minExposure) {
                    int newExposure = exposureCompensation - step;
                    if (newExposure < minExposure) {
                        newExposure = minExposure;
                    }
                    setExposureCompensation(newExposure);
                }
            }
        }
    }

    /**
     * Runs on the processor thread. The value is read back from the camera so exposureCompensation
     * matches what the driver accepted, and clearing the history means the next change needs ten
     * fresh frames.
     */
    private void setExposureCompensation(int newExposure) {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setExposureCompensation(newExposure);
                camera.setParameters(parameters);
                parameters = camera.getParameters();
                exposureCompensation = parameters.getExposureCompensation();
                brightnessHistory.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // double-buffer the frame and wake the processor thread
        synchronized (frameLock) {
            // The very first frame fills both buffers and sets the index to 0, so the processor
            // has data whichever slot it reads.
            if (bufferIndex == -1) {
                bufferIndex = 0;
                yuvBuffers[bufferIndex].a(data);
            }
            // Each frame goes into the slot opposite bufferIndex, and notify wakes the processor.
            yuvBuffers[1 - bufferIndex].a(data);
            frameLock.notify();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A camera is opened only when none is open. The first time, startPreview runs on a new
        // thread so its retries and camera setup stay off the UI thread; listener callbacks then
        // arrive on that thread.
        surfaceState = SURFACE_CHANGED;
        if (camera == null) {
            if (!previewReady) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        startPreview();
                    }
                }).start();
            } else {
                startPreview();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceState = SURFACE_CREATED;
        // A SurfaceView skips onDraw unless this is cleared, and the focus and face overlays rely
        // on onDraw.
        setWillNotDraw(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Marking the surface destroyed before the release stops startPreview and onTouchEvent
        // from acting on the closing surface.
        surfaceState = SURFACE_DESTROYED;
        releaseCamera();
    }
}
