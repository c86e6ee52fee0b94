/*
 * Draws an overlay over the camera preview that receives face-detection results, maps each face
 * from driver coordinates to view pixels, and draws boxes on each frame. Depending on the mode, it
 * locks onto one face, a pair or a group and compares its position with a target rectangle. It
 * either sends a turn direction to the dock controller or runs a countdown that ends in
 * cameraView.takePicture(). onFacesDetected stores the faces and calls invalidate, and onDraw does
 * all the guidance work. The counting, readyFlag, direction and face-lock fields carry state from
 * one frame to the next. The camera view and the countdown text must be set before faces arrive,
 * because onDraw and startCountdown use them without a null check.
 */
package com.torrodor.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrodor.widget.ViewHelper;
import com.torrodor.ble.DockManager;
import com.torrodor.camera.guide.ActionListener;
import com.torrodor.camera.guide.DirectionHints;
import com.torrodor.camera.guide.FaceGeometry;
import com.torrodor.camera.guide.OrientationInfo;
import com.torrodor.camera.guide.PaintFactory;
import com.torrodor.device.DeviceInfo;
import com.torrodor.countdown.CountdownCallback;
import com.torrodor.lib.LightSensor;
import com.torrodor.lib.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StickFaceView extends View {
    private Handler handler = new Handler();
    private ArrayList<Camera.Face> faceList;
    /**
     * Locked face kept across frames. It is held for up to 1000 ms from primaryFaceTime, so the
     * same person stays selected while faces are re-sorted by size.
     */
    private Camera.Face primaryFace;

    private Paint myPaint;
    private Matrix matrix;
    /**
     * Shorter and longer screen sides, whichever way the device is held.
     */
    private int shortSide, longSide;
    private DisplayMetrics displayMetrics;

    private Camera.Face[] detectedFaces;
    private boolean hasFaces;

    private RectF faceRect;
    /**
     * Target rectangle rebuilt by FaceGeometry from orientation and zoom. Guidance compares the
     * tracked face's center against it.
     */
    private RectF targetRect; // 目標框位置
    private RectF guideRect; // 臉位置

    private boolean reminderPending;
    /**
     * One fifth of the short side. zoneForOffset treats a vertical offset up to half of this as on
     * target.
     */
    private int spacingY;
    private int spacingX;
    private CameraView cameraView;
    private int mode = -1;
    private DockManager controller;
    private int streak = 0;
    private boolean stableFlag = false;
    /**
     * True from startCountdown until cancelCountdown. While it is set, several branches leave the
     * running countdown alone.
     */
    private boolean counting = false;
    /**
     * Set only by applyGuidance after a nonzero hint, and cleared after a capture. Outside the
     * group path, a countdown starts only when it is true, so the subject must have been guided at
     * least once.
     */
    private boolean readyFlag = false;
    private int countdownSeconds = 0;
    private Handler timerHandler = new Handler();
    private CountDownTimer countdownTimer;
    private long primaryFaceTime;
    private boolean enabled = false;
    private int rotation = 0;
    private int orientation = 0;
    private int marginX;
    /**
     * Left and right limits of a 16:9 frame inside the long side. Boxes touching them are not
     * drawn.
     */
    private int rightBound;
    private LightSensor lightSensor = new LightSensor();
    private View overlayView;
    private ActionListener gestureListener;
    private OrientationInfo zoomController;
    private TextView countdownText;
    private ImageView indicatorView;
    private CountdownCallback listener;

    /**
     * Returns 0 when the offset is at most half of spacingY, and 2 otherwise. With spacingY 216,
     * an offset of 108 gives 0 and 109 gives 2.
     */
    private int zoneForOffset(float offset) {
        if (offset <= spacingY * 0.5) {
            return 0;
        } else {
            return offset > spacingY * 0.5 ? 2 : 0;
        }
    }

    public StickFaceView(Context context) {
        super(context, null);
        init(context);
    }

    public StickFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Real display size, so the short and long sides include the system bars.
        displayMetrics = CameraHelper2.getDisplayMetrics2(context);

        if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
            shortSide = displayMetrics.widthPixels;
            longSide = displayMetrics.heightPixels;
        } else {
            shortSide = displayMetrics.heightPixels;
            longSide = displayMetrics.widthPixels;
        }

        hasFaces = false;

        myPaint = PaintFactory.createPaint(Color.RED, 10);
        faceRect = new RectF();
        targetRect = new RectF();
        guideRect = new RectF();

        // For a 1080×1920 screen, spacingX is 1920/9 = 213 and spacingY is 1080/5 = 216.
        spacingX = longSide / 9;
        spacingY = shortSide / 5;
        new StringBuilder("spacingX:").append(spacingX).append(" spacingY:").append(spacingY);

        // zoomController must exist before updateZoom, because updateZoom rebuilds targetRect from
        // it using the current orientation, which starts at 0.
        zoomController = new OrientationInfo(displayMetrics, rotation);
        updateZoom(rotation);

        // Margins for 1080×1920: width = 1920, height = 1920 − 1436.4 = 483.6. The cast comes
        // before the division, so marginX = 483/2 = 241 and rightBound = 1679.
        int width = shortSide * 16 / 9;
        float height = width - shortSide * 1.33F;
        marginX = (int) height / 2;
        rightBound = longSide - marginX;
    }

    /**
     * setOrientation does not rebuild the target, so call this after changing orientation.
     */
    public final void updateGuideRect() {
        targetRect = FaceGeometry.buildTargetRect(getContext(), orientation, zoomController);
    }

    /**
     * Rotates the countdown text and the indicator to match, then passes the rotation to the zoom
     * controller and rebuilds the target.
     */
    public final void setDisplayRotation(int rotation) {
        this.rotation = rotation;
        if (countdownText != null) {
            countdownText.setRotation(this.rotation);
        }
        if (indicatorView != null) {
            indicatorView.setRotation(this.rotation);
        }
        updateZoom(this.rotation);
    }

    public final void setOverlayView(View overlay) {
        overlayView = overlay;
    }

    private Runnable checkMissingFaceRunnable
            = new Runnable() {
        @Override
        public final void run() {
            if (mode != 11 && mode != 12 && mode == 13) {
                // nothing is done yet when no face has been seen for five seconds
            }
        }
    };

    public final void setIndicatorView(ImageView indicator) {
        indicatorView = indicator;
    }

    public final void setCountdownText(TextView countdownText) {
        this.countdownText = countdownText;
    }

    public final void setController(DockManager controller) {
        this.controller = controller;
    }

    public final void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public final void setGestureListener(ActionListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public final void setListener(CountdownCallback listener) {
        this.listener = listener;
    }

    public final void setDetecting(boolean detecting) {
        enabled = detecting;
        hasFaces = false;
        invalidate();
    }

    /**
     * Runs for each detection callback and always ends in invalidate, so onDraw does the real
     * work. An empty array posts a single delayed 5-second check; reminderPending keeps it from
     * being posted again. When faces come back, resumeRunnable clears that pending check.
     */
    public final void onFacesDetected(Camera.Face[] faces, boolean active) {
        enabled = active;
        if (!active) {
            hasFaces = false;
            invalidate();
            return;
        }

        if (faces.length == 0) {
            hasFaces = false;
            if (!reminderPending) {
                reminderPending = true;
                handler.postDelayed(checkMissingFaceRunnable, 5000L);
            }

        } else {
            hasFaces = true;
            // Keeps the array reference; onDraw reads it on the next frame.
            detectedFaces = faces;
            if (reminderPending) {
                handler.post(resumeRunnable);
            }
        }
        invalidate();
    }

    private Runnable resumeRunnable
            = new Runnable() {
        @Override
        public final void run() {
            StickFaceView.this.reminderPending = false;
            // Removes every callback still queued on this handler, including the pending
            // missing-face check.
            handler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * Stops the dock, cancels any countdown and drops the face lock. Setting direction to -1 after
     * resetDirection has set it to 0 means the next resetDirection call sends stopMoving again.
     */
    public final void clearFaces() {
        resetDirection();
        cancelCountdown();
        primaryFace = null;
        if (indicatorView != null) {
            indicatorView.setVisibility(View.GONE);
        }
        direction = -1;
        if (reminderPending) {
            handler.post(resumeRunnable);
        }
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final void setCountdownSeconds(int seconds) {
        countdownSeconds = seconds;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Mode 1. While the lock is under 1000 ms old, the last face whose center lies within 100
     * units (squared distance under 10000) of the locked one becomes the match and renews the
     * lock. If no face is that close, the largest face is used for this frame, but the lock is not
     * renewed, so it expires. Zone 0 leads to a capture check, and any other zone leads to
     * guidance.
     */
    private void handleSingleFace(Canvas canvas) {
        Camera.Face matchedFace = null;
        if (primaryFace != null && System.currentTimeMillis() - primaryFaceTime < 1000L) {
            for (Camera.Face candidate : faceList) {
                double dist = Math.pow(primaryFace.rect.centerX() - candidate.rect.centerX(), 2) + Math.pow(primaryFace.rect.centerY() - candidate.rect.centerY(), 2);
                if (dist < Double.MAX_VALUE && dist < 10000.0) {
                    matchedFace = candidate;
                }
            }
            if (matchedFace == null) {
                // faceList is sorted largest first in onDraw, so index 0 is the widest face.
                matchedFace = faceList.get(0);
            } else {
                primaryFace = matchedFace;
                primaryFaceTime = System.currentTimeMillis();
            }
        } else {
            primaryFace = faceList.get(0);
            matchedFace = primaryFace;
            primaryFaceTime = System.currentTimeMillis();
        }
        guideRect = FaceGeometry.mapFace(matchedFace, cameraView.getCameraId(), matrix);
        // The box is drawn only when it lies strictly inside the 16:9 margins, but guidance below
        // runs either way.
        if (!isOutside(guideRect, marginX, rightBound)) {
            drawFaceBox(canvas, guideRect, myPaint);
        }
        if (!checkFaceInGuide(1)) {
            float[] pos = computeOffset(new float[2]);
            int zone = zoneForOffset(pos[1]);
            if (zone == 0) {
                scheduleCaptureCheck();
            } else {
                applyGuidance(guideRect, 1, zone);
            }
        }
    }

    /**
     * Bounds are inclusive, so a rectangle whose left edge equals minX counts as outside.
     */
    private static boolean isOutside(RectF rect, int minX, int maxX) {
        return rect.left <= minX || rect.right >= maxX;
    }


    /**
     * out[1] is the offset across the screen's short side. For 90 and 270 the axes swap so the
     * same zone test applies. Any other orientation leaves both values at 0, which counts as on
     * target.
     */
    private float[] computeOffset(float[] out) {
        if (orientation == 0 || orientation == 180) {
            out[0] = Math.abs(guideRect.centerX() - targetRect.centerX());
            out[1] = Math.abs(guideRect.centerY() - targetRect.centerY());
        } else if (orientation == 270 || orientation == 90) {
            out[0] = Math.abs(guideRect.centerY() - targetRect.centerY());
            out[1] = Math.abs(guideRect.centerX() - targetRect.centerX());
        }
        return out;
    }

    /**
     * When an overlay view is set, it is laid out at the face rectangle's size and drawn with the
     * canvas moved to the rectangle's top-left corner, then restored. Without an overlay, a plain
     * rectangle is drawn with the given paint.
     */
    private void drawFaceBox(Canvas canvas, RectF rect, Paint paint) {
        RectF adjusted = new RectF(rect);
        int offset = (cameraView.getWidth() - displayMetrics.widthPixels) / 2;
        if (offset > 0) {
            adjusted.left -= offset;
            adjusted.right -= offset;
        }

        if (overlayView != null) {
            overlayView.measure((int) (rect.right - rect.left),
                    (int) (rect.bottom - rect.top));
            overlayView.layout((int) rect.left, (int) rect.top, (int) rect.right,
                    (int) rect.bottom);
            canvas.save();
            canvas.translate(rect.left, rect.top);
            overlayView.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Mode 4 uses the same face lock and edge test as mode 1, but when the face is on target it
     * only stops the dock and never starts a countdown.
     */
    private void handleSideFace(Canvas canvas) {
        Camera.Face matchedFace = null;
        if (primaryFace != null && System.currentTimeMillis() - primaryFaceTime < 1000L) {
            for (Camera.Face candidate : faceList) {
                double dist = Math.pow(primaryFace.rect.centerX() - candidate.rect.centerX(), 2) + Math.pow(primaryFace.rect.centerY() - candidate.rect.centerY(), 2);
                if (dist < Double.MAX_VALUE && dist < 10000.0) {
                    matchedFace = candidate;
                }
            }
            if (matchedFace == null) {
                matchedFace = faceList.get(0);
            } else {
                primaryFace = matchedFace;
                primaryFaceTime = System.currentTimeMillis();
            }
        } else {
            primaryFace = faceList.get(0);
            matchedFace = primaryFace;
            primaryFaceTime = System.currentTimeMillis();
        }
        guideRect = FaceGeometry.mapFace(matchedFace, cameraView.getCameraId(), matrix);
        if (!isOutside(guideRect, marginX, rightBound)) {
            drawFaceBox(canvas, guideRect, myPaint);
        }

        if (!checkFaceInGuide(4)) {
            float[] position = computeOffset(new float[2]);
            int zone = zoneForOffset(position[1]);
            if (zone == 0) {
                resetDirection();
            } else {
                applyGuidance(guideRect, 4, zone);
            }
        }
    }

    /**
     * Nothing happens in group mode while enough faces are seen and a countdown runs. A hint of 0
     * stops the dock. Any other hint cancels the countdown, sends the command only when it differs
     * from the last direction and a connected device is present, and marks the view ready for a
     * later countdown.
     */
    private void applyGuidance(RectF guide, int stage, int zone) {
        byte hint = DirectionHints.getRotationHint(guide, targetRect, orientation, cameraView.getCameraId());
        if (stage != 3 || !hasEnoughFaces() || !counting) {
            if (hint == 0) {
                resetDirection();
            } else {
                cancelCountdown();
                if (direction != hint) {
                    direction = hint;
                    if (controller != null && controller.getConnectedDevice() != null && controller.getConnectedDevice().connected) {
                        controller.getConnectedDevice().sendParamCommand(hint, 0, zone);
                    }
                }
                readyFlag = true;
            }
        }
    }

    private void resetState() {
        resetDirection();
        cancelCountdown();
    }


    /**
     * Mode 11. As in mode 1, while the lock is fresh a face within 100 units of the locked one
     * keeps it, otherwise the largest face is taken; the lock is renewed each frame. The edge test
     * uses the full long side instead of the 16:9 margins.
     */
    private void handleTiltedFace(Canvas canvas) {
        Camera.Face matchedFace = null;

        if (!(primaryFace == null || System.currentTimeMillis() - primaryFaceTime >= 1000L)) {
            int n;
            int size;
            n = 0;
            size = faceList.size();
            while (true) {
                if (n >= size) {
                    break;
                }
                Camera.Face face = faceList.get(n);
                if (Math.pow(this.primaryFace.rect.centerX() - face.rect.centerX(), 2.0)
                        + Math.pow(this.primaryFace.rect.centerY() - face.rect.centerY(), 2.0) < 10000.0) {
                    matchedFace = face;
                }
                n++;
            }
        }
        if (matchedFace == null) {
            matchedFace = faceList.get(0);
        }
        primaryFace = matchedFace;
        primaryFaceTime = System.currentTimeMillis();
        guideRect = FaceGeometry.mapFace(matchedFace, cameraView.getCameraId(), matrix);
        if (!isOutside(guideRect, 0, longSide)) {
            drawFaceBox(canvas, guideRect, myPaint);
        }

        // Like mode 4, reaching the target here only stops the dock.
        if (!checkFaceInGuide(11)) {
            float[] position = computeOffset(new float[2]);
            int zone = zoneForOffset(position[1]);
            if (zone == 0) {
                resetDirection();
            } else {
                applyGuidance(guideRect, 11, zone);
            }
        }
    }

    /**
     * Trace for mode 3: if multiTake is false and enough faces are seen, the second branch starts
     * the countdown without needing readyFlag. If multiTake is true and too few faces are seen,
     * nothing starts. If multiTake is false and too few faces are seen, the first branch applies
     * and readyFlag is required. Every other mode always takes the first branch.
     */
    private void scheduleCaptureCheck() {
        resetDirection();
        boolean multiTake = SettingsStore.getFaceTrackingMultiLimitTake(getContext());

        if (mode != 3 || !multiTake && !hasEnoughFaces()) {
            if (!counting && readyFlag) {
                startCountdown();
                return;
            }
            return;
        }
        if (!counting && (!multiTake || hasEnoughFaces())) {
            startCountdown();
        }
    }

    private void startCountdown() {
        counting = true;
        countdownText.setVisibility(View.VISIBLE);
        // Removing any queued run first keeps two timers from being created when this is called
        // again.
        timerHandler.removeCallbacks(countdownRunnable);
        // Groups with enough faces wait 2500 ms before the timer starts; every other case waits
        // 1000 ms.
        if (mode == 3 && hasEnoughFaces()) {
            timerHandler.postDelayed(countdownRunnable, 2500L);
        } else {
            timerHandler.postDelayed(countdownRunnable, 1000L);
        }
    }

    private void updateZoom(int rotation) {
        zoomController.setRotation(rotation);
        updateGuideRect();
    }


    /**
     * Only acts while counting. It clears the text, hides the indicator, drops the queued start
     * and cancels a running timer.
     */
    private void cancelCountdown() {
        if (counting) {
            countdownText.setText("");
            countdownText.setVisibility(View.GONE);
            if (indicatorView != null) {
                indicatorView.setVisibility(View.GONE);
            }
            counting = false;
            timerHandler.removeCallbacks(countdownRunnable);
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }

    private Runnable countdownRunnable = new Runnable() {
        private int lastSecond;

        @Override
        public final void run() {
            lastSecond = countdownSeconds;
            // Adds 50 ms per second. For 3 seconds the timer runs 3150 ms with ticks every 100 ms.
            int duration = countdownSeconds * 1000 + countdownSeconds * 50;
            countdownTimer = new CountDownTimer(duration, 100L) {
                @Override
                public final void onFinish() {
                    // The 250 ms delay and the second counting check let a cancel that arrives
                    // during that delay still stop the picture.
                    if (counting) {
                        timerHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (counting) {
                                    cameraView.takePicture();
                                    if (gestureListener != null) {
                                        if (mode == 1) {
                                            gestureListener.onSingleCapture();
                                        } else if (mode == 2) {
                                            gestureListener.onPairCapture();
                                        } else if (mode == 3) {
                                            gestureListener.onGroupCapture();
                                        }
                                    }
                                    readyFlag = false;
                                    cancelCountdown();
                                }
                            }
                        }, 250L);
                    }
                }

                @Override
                public final void onTick(long millisRemaining) {
                    if (counting) {
                        // With 3 seconds, lastSecond starts at 3, so nothing is shown until the
                        // remaining time rounds to 2 (below 2500 ms), which shows "3". After that
                        // it shows "2" below 1500 ms and "1" below 500 ms.
                        int seconds = Math.round(millisRemaining / 1000.0F);
                        if (seconds != lastSecond) {
                            lastSecond = seconds;
                            ViewHelper.animateTick(countdownText);
                            if (listener != null) {
                                listener.onCountdownTick(lastSecond + 1);
                            }
                            countdownText.setText(String.valueOf(lastSecond + 1));
                        }
                    } else {
                        cancel();
                    }
                }
            }.start();
        }
    };

    /**
     * Returns true only on Lenovo or Asus models, or when light is under 10 lux, and only if the
     * face center lies inside the target. Stage 1 then schedules a capture, and stages 4 and 11
     * stop the dock. On false, the caller runs its own zone test instead.
     */
    private boolean checkFaceInGuide(int stage) {
        if ((DeviceInfo.model.equalsIgnoreCase("Lenovo")
                || DeviceInfo.model.equalsIgnoreCase("Asus")
                || lightSensor.getLux() < 10.0)
                && targetRect.contains(guideRect.centerX(), guideRect.centerY())) {
            if (stage == 1) {
                scheduleCaptureCheck();
            }
            if (stage == 4 || stage == 11) {
                resetDirection();
            }
            return true;
        }
        return false;
    }


    /**
     * False until the first frame with faces has built faceList.
     */
    private boolean hasEnoughFaces() {
        return faceList != null && faceList.size() >= SettingsStore.getFaceTrackingMultiLimit(getContext());
    }

    /**
     * -1 before any command and after clearFaces, 0 once the dock was told to stop, otherwise the
     * last hint sent.
     */
    private byte direction = -1;

    private void resetDirection() {
        if (direction != 0) {
            if (controller != null) {
                controller.stopMoving();
            }
            direction = 0;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        lightSensor.stopListening();
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (enabled) {
            matrix = new Matrix();
            if (hasFaces) {
                lightSensor.startListening();
                // In dim light, the zoom is raised to at least 0.15; in normal light it goes back
                // to 0. The target is rebuilt only when the zoom value changes.
                if (lightSensor.getLux() < 10.0) {
                    if (zoomController.getZoom() < 0.15) {
                        zoomController.setZoom(0.15F);
                        targetRect = FaceGeometry.buildTargetRect(getContext(), orientation, zoomController);
                    }
                } else if (zoomController.getZoom() > 0.0F) {
                    zoomController.setZoom(0.0F);
                    targetRect = FaceGeometry.buildTargetRect(getContext(), orientation, zoomController);
                }

                matrix.postRotate(0.0f);
                // Driver face coordinates run from -1000 to 1000. Scaling by size/2000 and
                // shifting by half the size maps them onto the view: for width 1080, -1000 becomes
                // 0 and 1000 becomes 1080.
                matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
                matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
                faceList = new ArrayList<>();

                for (int i = 0; i < detectedFaces.length; i++) {
                    Camera.Face curFace = detectedFaces[i];
                    faceList.add(curFace);
                    faceRect = FaceGeometry.mapFace(curFace, cameraView.getCameraId(), matrix);

                    // Mode 2 draws every face only while the pair is not yet close. Modes 1, 4 and
                    // 11 draw only their chosen face in their own handlers, and modes 12 and 13
                    // draw none. Any other mode, such as 3, draws every face that lies inside the
                    // margins.
                    if (mode == 2) {
                        if (!stableFlag && !(faceRect.left <= marginX) && !(faceRect.right >= rightBound)) {
                            drawFaceBox(canvas, faceRect, myPaint);
                        }
                    } else if (mode != 11 && mode != 12 && mode != 13 && mode != 1 && mode != 4) {
                        if (!(faceRect.left <= marginX) && !(faceRect.right >= rightBound)) {
                            drawFaceBox(canvas, faceRect, myPaint);
                        }
                    }
                }

                // Sort largest first
                Collections.sort(faceList, new Comparator() {
                    @Override
                    public final int compare(Object o1, Object o2) {
                        Camera.Face first = (Camera.Face) o1;
                        Camera.Face second = (Camera.Face) o2;
                        // Sorts by width in descending order: widths 300 and 500 give 500 first.
                        return second.rect.width() - first.rect.width();
                    }
                });

                switch (mode) {
                    default:
                        break;
                    case 1: {
                        handleSingleFace(canvas);
                        break;
                    }
                    case 2: {
                        // Pair mode needs exactly two faces. Centers closer than 1.2 times the sum
                        // of the box widths count as together. For widths 200 and 180 the limit is
                        // 456, so centers 400 apart pass.
                        if (detectedFaces.length == 2) {
                            // 兩人合體
                            int cam = cameraView.getCameraId();
                            Camera.Face first = faceList.get(0);
                            Camera.Face second = faceList.get(1);
                            guideRect = FaceGeometry.mapFacePair(first, second, cam, matrix);
                            RectF rectF1 = FaceGeometry.mapFace(first, cam, matrix);
                            RectF rectF2 = FaceGeometry.mapFace(second, cam, matrix);

                            // 兩個框中心的距離
                            float dx = Math.abs(rectF1.centerX() - rectF2.centerX());
                            float dy = Math.abs(rectF1.centerY() - rectF2.centerY());
                            float distance = (float) Math.sqrt(dx * dx + dy * dy);
                            float[] position = computeOffset(new float[]{0, 0});
                            int zone = zoneForOffset(position[1]);

                            if (zone == 0) {
                                resetDirection();
                                if (distance < 1.2f * (rectF1.width() + rectF2.width())) {
                                    if (!counting) {
                                        if (indicatorView != null) {
                                            indicatorView.setVisibility(View.VISIBLE);
                                        }
                                        stableFlag = true;
                                        if (!counting && readyFlag) {
                                            startCountdown();
                                        }
                                        streak = 0;
                                    }
                                } else {
                                    stableFlag = false;
                                    if (indicatorView != null) {
                                        indicatorView.setVisibility(View.GONE);
                                    }
                                    cancelCountdown();
                                    // Counts frames where the pair is apart, resetting to 0 once
                                    // it passes 10 on Lenovo and 15 otherwise.
                                    ++streak;
                                    int thr = DeviceInfo.model.equalsIgnoreCase("Lenovo") ? 10 : 15;
                                    if (streak > thr) {
                                        streak = 0;
                                    }
                                }
                            } else if (!counting) {
                                stableFlag = false;
                                if (indicatorView != null) {
                                    indicatorView.setVisibility(View.GONE);
                                }
                                ++streak;
                                int thr = DeviceInfo.model.equalsIgnoreCase("Lenovo") ? 10 : 15;
                                if (streak > thr) {
                                    streak = 0;
                                }
                                applyGuidance(guideRect, 2, zone);
                            }
                        } else {
                            if (!counting) {
                                resetState();
                            }
                        }
                        break;
                    }
                    case 4: {
                        handleSideFace(canvas);
                        break;
                    }
                    case 3: {
                        int cam = cameraView.getCameraId();
                        // The group rectangle is built from all faces. While enough faces are seen
                        // and a countdown runs, an on-target frame leaves it untouched.
                        guideRect = FaceGeometry.mapFaceList(faceList, cam, matrix);
                        float[] position = computeOffset(new float[]{0, 0});
                        int offset = zoneForOffset(position[1]);
                        if (offset == 0) {
                            if (hasEnoughFaces() && counting) {
                                break;
                            }
                            scheduleCaptureCheck();
                        } else {
                            applyGuidance(guideRect, 3, offset);
                        }
                        break;
                    }
                    case 11: {
                        handleTiltedFace(canvas);
                    }
                }
            } else {
                // No faces in this frame: the light sensor stops, the dock stops, the countdown is
                // cancelled, and pair mode hides its indicator.
                lightSensor.stopListening();
                canvas.drawColor(Color.TRANSPARENT);
                resetState();
                if (mode == 2 && indicatorView != null) {
                    indicatorView.setVisibility(View.GONE);
                }
            }
        } else {
            lightSensor.stopListening();
        }
    }
}
