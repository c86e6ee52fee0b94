/*
 * Runs hand-gesture detection on live camera preview frames and reports hits on screen. The frame
 * listener installed by start2 builds an OpenCV Mat from each preview buffer under a shared lock
 * and wakes a background detection thread. That thread hands the current frame to the tracker and
 * pushes the results to the gesture overlay. A non-empty result shows a toast, then further toasts
 * are held off for five seconds. init and setGestureView must be called before start2, and stop
 * ends the thread, which then releases the tracker.
 */
package com.torrodor.camare;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torrodor.camera.CameraOption;
import com.torrodor.camera.CameraView;
import com.torrodor.countdown.CountdownCallback;
import com.torrodor.ui.R;
import com.galnovio.base.loader.NativeLoader;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class GestureTrackController {
    /**
     * The holder defers creating the single instance until getInstance first touches it, and JVM
     * class initialization runs that creation once even under concurrent calls.
     */
    private static final class InstanceHolder {
        public static GestureTrackController instance = new GestureTrackController();
    }

    private GestureTrackController() {

    }

    public static GestureTrackController getInstance() {
        return InstanceHolder.instance;
    }

    Context context;
    CameraView cameraView;
    TextView hintView;
    CameraOption cameraOption;
    CountdownCallback listener;
    private int mode = 2;
    private CameraView.FrameListener frameListener;
    private boolean active = false;
    private GestureRecognitionView gestureView;

    /**
     * A new lock is made by each start2, and both the frame callback and the detection loop
     * synchronize on it, so it must exist before frames arrive.
     */
    private Object frameLock;
    /**
     * Volatile because stop writes it on the caller's thread while the detection loop reads it on
     * its own thread.
     */
    private volatile boolean stopRequested = false;
    /**
     * Stays null until the first frame arrives, which is what the detection loop waits for.
     */
    private Mat frameMat;
    private int previewHeight, previewWidth;
    private Tracker tracker;
    /**
     * Set while a toast was shown within the last five seconds, and cleared by a delayed runnable
     * on the camera view.
     */
    boolean processing = false;

    static {
        NativeLoader.loadLibrary("HvSob");
        NativeLoader.loadLibrary("HvTracker");
        NativeLoader.loadLibrary("opencv_java3");
    }

    /**
     * start2 does nothing while the camera view is null, and process shows toasts only when both
     * hintView and listener are set.
     */
    public final void init(Context context, CameraView cameraView, TextView hintView, CountdownCallback listener) {
        this.context = context;
        this.cameraView = cameraView;
        this.hintView = hintView;
        this.listener = listener;
    }

    public final void setGestureView(GestureRecognitionView gestureView) {
        this.gestureView = gestureView;
    }

    /**
     * Runs on the detection thread. The tracker fills a temporary container, and the result array
     * is read from it before the container is released.
     */
    public final void process(Mat framed) {
        org.opencv.core.c[] results;
        org.opencv.core.b detections = new org.opencv.core.b();
        tracker.detect(framed, detections);
        results = detections.j();
        detections.release();
        if (gestureView != null) {
            gestureView.setCameraFacing(cameraView.getCameraId());
            gestureView.setPreviewSize(previewWidth, previewHeight);
            gestureView.setResults(results);
        }
        if (results.length != 0) {
            if (hintView != null && listener != null) {
                // Example: a hit at 0 s shows a toast and sets processing, hits at 1 to 4 s show
                // nothing, the delayed runnable clears the flag at 5 s, and the next hit shows a
                // toast again.
                if (!processing) {
                    // Posted to the camera view because Toast needs a Looper thread, and this code
                    // runs on the detection thread.
                    this.cameraView.post(new Runnable() {
                        @Override
                        public void run() {
                            String notice = context.getString(R.string.Challenge_hand_gesture_detected_foro);
                            Toast toast = Toast.makeText(context, notice, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                    processing = true;
                    cameraView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            processing = false;
                        }
                    }, 5000);
                }
            }
        }
    }


    /**
     * The lock and tracker are created before the listener is installed, because onFrame
     * synchronizes on frameLock and skips frames while tracker is null. The listener object is
     * made once and reused on restart. stopRequested is cleared before the thread starts so the
     * new loop does not exit at once.
     */
    public final void start2() {
        if (cameraView == null || gestureView == null) {
            return;
        }
        frameLock = new Object();
        tracker = new TrackerImpl();
        if (cameraView != null && tracker != null) {
            if (frameListener == null) {
                frameListener = new FrameCallback();
            }
            cameraView.setExternalFrameListener(frameListener);
        }
        active = true;
        gestureView.setVisibility(View.VISIBLE);
        stopRequested = false;
        new Thread(new DetectionLoop()).start();
    }

    /**
     * Only flags are set here; the tracker is released by the detection loop on its next pass.
     */
    public final void stop() {
        active = false;
        stopRequested = true;
        if (gestureView != null) {
            gestureView.setVisibility(View.GONE);
        }
    }

    public final boolean isActive() {
        return active;
    }

    private final class DetectionLoop implements Runnable {
        @Override
        public final void run() {
            do {
                synchronized (frameLock) {
                    // Blocks only until the first frame exists. frameMat is never set back to
                    // null, so later passes skip the wait and process whatever frame is current.
                    while (frameMat == null) {
                        try {
                            frameLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Releasing inside the lock means onFrame, which checks tracker under the same
                    // lock, never hands a frame to a released tracker.
                    if ((stopRequested) && (tracker != null)) {
                        tracker.release();
                        tracker = null;
                    }
                }
                // process runs outside the lock so the camera callback can keep storing frames
                // during detection.
                if (!stopRequested) {
                    process(frameMat);
                }
            } while (!stopRequested);
        }
    }

    public final class FrameCallback implements CameraView.FrameListener {
        @Override
        public final void onFrame(byte[] data, Camera camera) {
            synchronized (frameLock) {
                if (camera != null && tracker != null) {
                    previewHeight = camera.getParameters().getPreviewSize().height;
                    previewWidth = camera.getParameters().getPreviewSize().width;
                    tracker.setSize(previewWidth, previewHeight);
                    // A 4:2:0 YUV frame has a full luma plane plus half as many chroma rows, so a
                    // 640x480 preview gives 720 rows by 640 columns.
                    Mat yuv = new Mat(previewHeight + previewHeight / 2, previewWidth, org.opencv.core.a.a);
                    frameMat = new Mat();
                    yuv.a(data);
                    Imgproc.a(yuv, frameMat, 93);
                    yuv.release();
                    if (cameraView.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        // This in-place step runs only when the view reports the front-facing
                        // camera id.
                        Core.a(frameMat, frameMat);
                    }
                    // Wakes the detection loop if it is still waiting for its first frame.
                    frameLock.notify();
                }
            }
        }
    }
}
