/*
 * Lets the user mark an object on the camera preview and follows it with a KCF tracker. While
 * tracking is on, the selection comes either from a drag on the view or, in the beta selection
 * mode, from a centred box that is confirmed after a five-second countdown. That selection is
 * mapped from view pixels into a preview frame shrunk by scaleFactor. The camera callback fills
 * two preview buffers and wakes a worker thread, which shrinks the frame, initializes or updates
 * the tracker and maps the result back to view pixels. onDraw then draws corner brackets and
 * passes the box to the tracking session, or draws a lost-target frame with a hint.
 */
package com.torrodor.camare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torrodor.widget.ViewHelper;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.camera.CameraView;
import com.torrodor.camera.guide.OrientationInfo;
import com.torrodor.countdown.CountdownCallback;
import com.torrodor.ui.R;
import com.galnovio.base.loader.NativeLoader;
import com.galnovio.tracker.KCFTracker;
import com.galnovio.tracker.RectF;
import com.galnovio.wonderfie.image.DensityUtil;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ObjectTrackView extends View {

    /**
     * Static, so it affects every instance: it draws the session's rectangle in orange and makes
     * refreshTracker prepare the session again.
     */
    public static boolean debugDraw = false;
    /**
     * Preview size in pixels. The defaults match the buffers allocated in the constructor, and the
     * callback replaces them when the camera reports another width.
     */
    private int frameHeight = 480, frameWidth = 640;
    private Mat smallMat = new Mat();
    private Mat grayMat = new Mat();
    /**
     * Tracking coordinates are preview pixels divided by this factor, so preview x 400 becomes 40
     * in trackRect.
     */
    private int scaleFactor = 10; // 缩放倍率
    /**
     * Target box in the shrunk frame's coordinates, written by commitSelection and by the tracker.
     */
    private RectF trackRect = new RectF();
    /**
     * Target box in view pixels, derived from trackRect for drawing and for the session.
     */
    private android.graphics.RectF displayRect = new android.graphics.RectF();
    private DockManager cameraInfo;
    private CameraView cameraView;
    private TextView hintView;
    private TrackerSession tracker;

    private Mat[] frameBuffers;
    /**
     * Stays -1 until the first frame arrives, then alternates between 0 and 1 as the worker flips
     * it after each wake.
     */
    private int readIndex = -1;
    private Object frameLock = new Object();

    private boolean stopped = false;
    private boolean frontCamera;
    private CountdownCallback listener;
    private Paint boxPaint = new Paint();
    private Paint textPaint = new Paint();

    private int rotation;

    /**
     * Both zoom factors stay 1.0 in this class, so they leave the coordinate maps unchanged.
     */
    private float zoomX = 1.0f;
    private float zoomY = 1.0f;
    private boolean touching = false;
    private PointF touchStart = new PointF();
    /**
     * Preview pixels per view pixel, set when a selection begins. Example: a 640-wide preview on a
     * 1280-wide camera view gives 0.5.
     */
    private float scaleX, scaleY;
    private boolean forceEnabled = false;
    /**
     * Set by restartTracking; the value 100 turns on the automatic centred box in onDraw.
     */
    private int pendingMode;

    private DisplayMetrics metrics;
    private OrientationInfo orientationInfo;
    private boolean targetFound = false;
    private boolean tracking = false;
    private KCFTracker kcfTracker;
    /**
     * -1 means no target. 0 means a selection was committed and the worker must initialize the
     * tracker on its next frame. 1 means the tracker is being updated.
     */
    private int trackState = -1;
    private Bitmap normalBitmap, loseBitmap;
    private NinePatch normalPatch, losePatch;
    private ArrayList<android.graphics.RectF> rectHistory = new ArrayList<android.graphics.RectF>();
    private PointF ptBuf;
    private android.graphics.RectF selection;
    private Paint orangePaint = new Paint();
    private float cornerLength = 25f;
    /**
     * Allows the automatic selection box to be shown. It is cleared by any touch during tracking
     * or when the countdown finishes.
     */
    public volatile boolean running = true;

    private Context context;

    public ObjectTrackView(Context context) {
        this(context, null, 0);
    }

    public ObjectTrackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    static {
        NativeLoader.loadLibrary("HvSob");
        NativeLoader.loadLibrary("HvTracker");
        NativeLoader.loadLibrary("opencv_java3");
    }

    /**
     * If loading the target images fails, the bitmaps are cleared and the nine-patches stay null,
     * so the lost-target frame is not drawn.
     */
    public ObjectTrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        frameBuffers = new Mat[2];
        // Height times 1.5 rows holds a 4:2:0 YUV preview, so the 640x480 default gives 720 rows.
        frameBuffers[0] = new Mat(frameHeight + frameHeight / 2, frameWidth, org.opencv.core.a.a);
        frameBuffers[1] = new Mat(frameHeight + frameHeight / 2, frameWidth, org.opencv.core.a.a);

        metrics = new DisplayMetrics();
        metrics = getResources().getDisplayMetrics();
        orientationInfo = new OrientationInfo(metrics, 0);
        kcfTracker = new KCFTracker();
        ptBuf = new PointF();
        selection = new android.graphics.RectF();

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(44f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(6);
        boxPaint.setAntiAlias(true);
        boxPaint.setColor(Color.GREEN);

        orangePaint.setAntiAlias(true);
        orangePaint.setStyle(Paint.Style.STROKE);
        orangePaint.setStrokeWidth(4);
        orangePaint.setColor(Color.rgb(0xff, 165, 0));
        try {
            normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.object_target_normal);
            loseBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.object_target_lose);
            normalPatch = toNinePatch(normalBitmap);
            losePatch = toNinePatch(loseBitmap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            normalBitmap = null;
            loseBitmap = null;
        }
    }

    /**
     * Returns null unless the decoded bitmap carries a valid nine-patch chunk.
     */
    private static NinePatch toNinePatch(Bitmap imgBMP)
    {
        byte[] chunk = imgBMP.getNinePatchChunk();
        return NinePatch.isNinePatchChunk(chunk) ? new NinePatch(imgBMP, chunk, null) : null;
    }

    /**
     * Keeps left and top as the minimum whatever the drag direction. Example: start (200,300) and
     * current (100,350) give left 100, top 300, right 200, bottom 350.
     */
    private void updateSelection(float x, float y)
    {
        selection.left = Math.min(x, touchStart.x);
        selection.top = Math.min(y, touchStart.y);
        selection.right = selection.left + Math.abs(x - touchStart.x);
        selection.bottom = selection.top + Math.abs(y - touchStart.y);
    }

    /**
     * Draws an L-shaped bracket of cornerLength at each corner instead of a full outline. A
     * 100-wide box with 25-pixel corners leaves a 50-pixel gap in the middle of each edge.
     */
    private void drawCorners(Canvas canvas, android.graphics.RectF rectBuf)
    {
        Path path = new Path();
        path.moveTo(rectBuf.left, rectBuf.top + cornerLength);
        path.lineTo(rectBuf.left, rectBuf.top);
        path.lineTo(rectBuf.left + cornerLength, rectBuf.top);
        path.moveTo(rectBuf.right - cornerLength, rectBuf.top);
        path.lineTo(rectBuf.right, rectBuf.top);
        path.lineTo(rectBuf.right, rectBuf.top + cornerLength);
        path.moveTo(rectBuf.right, rectBuf.bottom - cornerLength);
        path.lineTo(rectBuf.right, rectBuf.bottom);
        path.lineTo(rectBuf.right - cornerLength, rectBuf.bottom);
        path.moveTo(rectBuf.left + cornerLength, rectBuf.bottom);
        path.lineTo(rectBuf.left, rectBuf.bottom);
        path.lineTo(rectBuf.left, rectBuf.bottom - cornerLength);
        path.moveTo(rectBuf.left, rectBuf.top + cornerLength);
        canvas.drawPath(path, boxPaint);
    }

    /**
     * Needs scaleX and scaleY to be set first. Example: with scaleX 0.5, a selection left of 400
     * view pixels becomes 400 * 0.5 / 10 = 20. Setting trackState to 0 makes the worker initialize
     * the tracker on its next frame.
     */
    public final void commitSelection() {
        trackState = 0;
        trackRect.setX(selection.left * scaleX / zoomX / scaleFactor);
        trackRect.setY(selection.top * scaleY / zoomX / scaleFactor);
        trackRect.setWidth(selection.width() * scaleX / zoomX / scaleFactor);
        trackRect.setHeight(selection.height() * scaleY / zoomX / scaleFactor);
    }

    public final void startTracking(int mode) {
        if (kcfTracker == null) {
            // The worker releases and nulls kcfTracker when it exits, so a later start needs a new
            // one.
            kcfTracker = new KCFTracker();
        }
        tracking = true;
        stopped = false;
        running = true;
        // The worker only waits on frameLock until frames arrive, so starting it before the
        // session is built is harmless.
        new Thread(new TrackingWorker()).start();
        // The session must exist before refreshTracker, which only pushes the view size and
        // orientation to a non-null session.
        tracker = new TrackerSession(getContext(), cameraInfo, frontCamera, getWidth(), getHeight(), orientationInfo, cameraView);
        refreshTracker();
        tracker.prepare();
        tracker.setListener(listener);
        tracker.setHintView(hintView);
        tracker.begin();
        tracker.start(mode);
    }

    /**
     * Must be set before an automatic-mode countdown starts, because its tick and finish callbacks
     * use this view directly.
     */
    public final void setCountdownView(TextView countdownView) {
        this.countdownView = countdownView;
    }

    private CountDownTimer countdownTimer;
    private TextView countdownView;
    private long countdownSeconds = 0;

    public final void setCameraInfo(DockManager cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public final void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        if (this.cameraView != null) {
            // This callback drops frames unless tracking is on.
            this.cameraView.setRecordFrameListener(new FrameCallback());
        }
    }

    public final void setListener(CountdownCallback listener) {
        this.listener = listener;
    }

    /**
     * frontCamera only reaches a session built by startTracking, so it should be set before
     * tracking starts. setRotation then pushes the orientation to any current session.
     */
    public final void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        if ((this.forceEnabled) || (cameraInfo != null && DeviceCompat.isGimbalDockName(cameraInfo.getDeviceName()))) {
            this.frontCamera = true;
        }
        setRotation(rotation);
    }

    public final void stopTracking() {
        if (tracker != null) {
            tracker.pause();
            // Only a session in mode 1 is resumed right after the pause.
            if (tracker.getMode() == 1) {
                tracker.resume();
            }
        }
        tracking = false;
        trackState = -1;
        stopped = true;
        synchronized (frameLock) {
            // notifyAll wakes the worker so it sees stopped, leaves its loop and releases the KCF
            // tracker.
            frameLock.notifyAll();
        }
        invalidate();
        // Only the reference is dropped, so the next automatic-mode draw creates a fresh
        // countdown.
        countdownTimer = null;
    }

    public final void restartTracking(int mode) {
        // The session always starts in mode 2, and the requested mode only picks the selection
        // behaviour in onDraw.
        startTracking(2);
        pendingMode = mode;
    }

    public final void setHintView(TextView hintView) {
        this.hintView = hintView;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
        orientationInfo.setRotation(rotation);
        refreshTracker();
    }

    public final boolean isTracking() {
        return tracking;
    }

    /**
     * The view size is copied into the orientation info on each call, because it can change after
     * the session was built.
     */
    public final void refreshTracker() {
        if (tracker != null) {
            orientationInfo.setWidth(getWidth());
            orientationInfo.setHeight(getHeight());
            tracker.setOrientation(orientationInfo);
            tracker.refresh();
        }
        if (debugDraw) {
            if (tracker != null) {
                tracker.prepare();
            }
            invalidate();
        }
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (debugDraw && tracker != null && tracker.rect != null) {
            canvas.drawRect(tracker.rect, orangePaint);
        }
        // By the first draw the view has been laid out, so the size that refreshTracker passes on
        // is real.
        if (!initialized) {
            initialized = true;
            refreshTracker();
        }

        RemoteConfig.getInstance();
        if (RemoteConfig.isBetaOptionOpen()&&running){//如果是选择模式

            if (pendingMode == 100){
                // Same preview-to-view scale as on touch, needed by commitSelection when the
                // countdown ends.
                scaleY = frameHeight / (cameraView.getHeight() * 1.0f);
                scaleX = frameWidth / (cameraView.getWidth() * 1.0f);
                // Centres a 150 dp square. If it comes to 450 px on a 1080-wide view, left is
                // (1080 - 450) / 2 = 315 and right is 765.
                float left = (cameraView.getWidth() - DensityUtil.dpToPx(context, 150f)) / 2;
                float right = left + DensityUtil.dpToPx(context, 150f);
                float top = (cameraView.getHeight() - DensityUtil.dpToPx(context, 150f)) / 2;
                float bottom = top + DensityUtil.dpToPx(context, 150f);
                selection.set(left, top, right, bottom);
                canvas.drawRect(selection, boxPaint);

                // The null check keeps repeated redraws from starting a second countdown.
                if(countdownTimer==null){
                    countdownTimer = new CountDownTimer(5000, 1000){
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Whole seconds left, truncated: 3400 ms shows 3.
                            countdownSeconds = millisUntilFinished / 1000;
                            countdownView.setText("" + countdownSeconds);
                            countdownView.setVisibility(View.VISIBLE);
                            ViewHelper.animateTick(countdownView);
                        }
                        @Override
                        public void onFinish() {
                            // Commits the centred box as the target, and clearing running stops
                            // the box from being drawn again.
                            ObjectTrackView.this.commitSelection();
                            running = false;
                            countdownTimer = null;
                            countdownView.setVisibility(View.GONE);
                            postInvalidate();
                        }
                    }.start();
                }
            }

        }

        if (touching && tracking) {
            drawCorners(canvas, selection);
        }



        if (trackState > 0) {
            if (targetFound) {
                // The session receives the view-space box every time a found target is drawn.
                tracker.updateTarget(displayRect);
                drawCorners(canvas, displayRect);
            } else {
                // The session is paused and resumed on every draw while the target is lost.
                tracker.pause();
                tracker.resume();
                android.graphics.RectF trackRect = displayRect;
                if (losePatch != null) {
                    losePatch.draw(canvas, trackRect);
                    if (rotation == 270) {
                        canvas.save();
                        // After moving to the view centre and rotating, the text lands on screen
                        // just right of the box at its vertical centre, drawn turned with the
                        // display.
                        canvas.translate(cameraView.getWidth() / 2, cameraView.getHeight() / 2);
                        canvas.rotate(rotation);
                        textPaint.setColor(Color.DKGRAY);
                        canvas.drawText(getResources().getString(R.string.gw_objecttacking_custom_setting_tip), cameraView.getHeight() / 2 - this.displayRect.centerY() - 4, this.displayRect.right + 48 - cameraView.getWidth() / 2, textPaint);
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText(getResources().getString(R.string.gw_objecttacking_custom_setting_tip), cameraView.getHeight() / 2 - this.displayRect.centerY(), this.displayRect.right + 44 - cameraView.getWidth() / 2, textPaint);
                        canvas.restore();
                    } else if (rotation == 0) {
                        // The dark copy is drawn 4 pixels right and down of the white one as a
                        // shadow, centred 44 pixels below the box.
                        textPaint.setColor(Color.DKGRAY);
                        canvas.drawText(getResources().getString(R.string.gw_objecttacking_custom_setting_tip), this.displayRect.centerX() + 4, this.displayRect.bottom + 48, textPaint);
                        textPaint.setColor(Color.WHITE);
                        canvas.drawText(getResources().getString(R.string.gw_objecttacking_custom_setting_tip), this.displayRect.centerX(), this.displayRect.bottom + 44, textPaint);
                    }
                }
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean initialized = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 如果倒计时已开始，则关闭
        if (countdownTimer !=null){
            // The reference stays non-null after cancel, so onDraw does not start another
            // countdown.
            countdownTimer.cancel();
        }

        // While tracking, every touch ends the automatic box and is consumed. Otherwise false lets
        // the touch pass on.
        if (tracking) {
            running = false;
            // 画矩形
            float x = event.getX();
            float y = event.getY();
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:// 手指按下
                    touching = true;
                    touchStart.x = x;
                    touchStart.y = y;
                    selection.left = x;
                    selection.top = y;
                    selection.right = x;
                    selection.bottom = y;
                    // The session is paused while a new box is drawn, and trackState -1 stops the
                    // worker from using the old box.
                    if (trackState > 0 && tracker != null) {
                        tracker.pause();
                    }
                    trackState = -1;
                    scaleY = frameHeight / (cameraView.getHeight() * 1.0f);
                    scaleX = frameWidth / (cameraView.getWidth() * 1.0f);
                    break;
                case MotionEvent.ACTION_UP:// 手指松手
                    touching = false;
                    updateSelection(x, y);
                    // Sides must exceed 25 view pixels and the aspect ratio must stay under 32.
                    // Example: 30x900 passes (ratio 30) but 20x100 fails. A rejected drag leaves
                    // trackState at -1, so nothing is tracked until a valid drag.
                    if (selection.width() / zoomX > 25 && selection.height() / zoomX > 25
                            && selection.width() / selection.height() < 32
                            && selection.height() / selection.width() < 32) {
                        commitSelection();
                        // Inverse of commitSelection. Example: trackRect x 20 with scaleX 0.5
                        // gives 20 * 10 / 0.5 = 400 view pixels, so the box shows at once before
                        // the worker runs.
                        displayRect.left = (int)(trackRect.getX() * zoomX * scaleFactor / scaleX);
                        displayRect.top = (int)(trackRect.getY() * zoomX * scaleFactor / scaleY);
                        displayRect.right = (int)((trackRect.getX() + trackRect.getWidth()) * zoomX * scaleFactor
                                / scaleX);
                        displayRect.bottom = (int)((trackRect.getY() + trackRect.getHeight()) * zoomX * scaleFactor
                                / scaleY);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:// 手指移动
                    touching = true;
                    updateSelection(x, y);
                    break;
            }
            invalidate();
            return true;
        }
        return false;
    }

    // Processes the two preview buffers in turn while the frame callback fills the other one.
    private final class TrackingWorker implements Runnable {
        @Override
        public final void run() {
            do {
                synchronized (frameLock) {
                    try {
                        // A stop that arrives between passes is seen here, so the worker does not
                        // wait again.
                        if (!stopped) {
                            frameLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!stopped) {
                    if (!frameBuffers[readIndex].b()) {
                        Mat frame = frameBuffers[readIndex];
                        // Frames are skipped while no target is selected (state -1).
                        if (trackState >= 0) {
                            Imgproc.a(frame, grayMat, 92);
                            // Both values passed are divided by scaleFactor using integer
                            // division, so for example 645 becomes 64.
                            org.opencv.core.e smallSize = new org.opencv.core.e(
                                    grayMat.a() / scaleFactor,
                                    grayMat.d() / scaleFactor);
                            Imgproc.a(grayMat, smallMat, smallSize);
                            // Applied only when the camera id is 1, before tracking, so trackRect
                            // matches the view's orientation.
                            if (cameraView.getCameraId() == 1) {
                                Core.a(smallMat, smallMat);
                            }
                            if (trackState == 0) {
                                kcfTracker.init(smallMat, trackRect);
                                trackState = 1;
                            } else if (kcfTracker.update(smallMat, trackRect)) {
                                // Same mapping as on touch release, also divided by zoomY.
                                // Example: x 20 with scaleX 0.5 becomes 400.
                                displayRect.left = (int)(trackRect.getX() * zoomX * scaleFactor
                                        / scaleX / zoomY);
                                displayRect.top = (int)(trackRect.getY() * zoomX * scaleFactor
                                        / scaleY / zoomY);
                                displayRect.right = (int)((trackRect.getX() + trackRect.getWidth()) / scaleX
                                        * zoomX * scaleFactor / zoomY);
                                displayRect.bottom = (int)((trackRect.getY() + trackRect.getHeight()) / scaleY
                                        * zoomX * scaleFactor / zoomY);
                                targetFound = true;
                            } else {
                                targetFound = false;
                            }
                            // postInvalidate because this runs off the UI thread.
                            postInvalidate();
                        }
                    }
                    // The worker reads the buffer filled one callback earlier while the callback
                    // writes the other one. Example: after the first frame it reads 0 and flips to
                    // 1, then the next frame writes 0 while the worker reads 1.
                    readIndex = 1 - readIndex;
                }
            } while (!stopped);
            // Release happens on this thread after the loop, so kcfTracker is never freed while
            // init or update is running.
            if (kcfTracker != null) {
                kcfTracker.release();
                kcfTracker = null;
            }
        }
    }

    public final class FrameCallback implements CameraView.FrameListener {
        @Override
        public final void onFrame(byte[] data, Camera camera) {
            if (tracking) {
                synchronized(frameLock) {
                    if (camera != null) {
                        Camera.Size szPrev = camera.getParameters().getPreviewSize();
                        // Only the width is compared. A new size reallocates both buffers, so
                        // 1280x720 gives 1080 rows by 1280 columns.
                        if (frameWidth != szPrev.width) {
                            frameWidth = szPrev.width;
                            frameHeight = szPrev.height;
                            frameBuffers[0] = new Mat(frameHeight + frameHeight / 2, frameWidth,
                                    org.opencv.core.a.a);
                            frameBuffers[1] = new Mat(frameHeight + frameHeight / 2, frameWidth,
                                    org.opencv.core.a.a);
                        }
                    }
                    // On the first frame both buffers get the same data, so the buffer the worker
                    // reads first is never empty.
                    if (-1 == readIndex) {
                        readIndex = 0;
                        frameBuffers[readIndex].a(data);
                    }
                    frameBuffers[1 - readIndex].a(data);
                    // Wakes the single worker waiting on this lock.
                    frameLock.notify();
                }
            }
        }
    }
}
