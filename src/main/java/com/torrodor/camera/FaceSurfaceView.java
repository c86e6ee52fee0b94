/*
 * Draws detected faces over the camera preview and steers a motorized dock toward them, then runs
 * a countdown and takes a picture once the target sits inside a guide rectangle. Each detection
 * frame enters through onFacesDetected, which clears the surface and hands the faces to drawFaces.
 * drawFaces scales them from a 640x480 reference space with scaleMatrix, picks a target rect
 * according to mode, and measures its offset from guideRect with FaceGeometry.computeOffset. A
 * nonzero offset goes to applyResult, which turns it into a direction byte for sendGuidance, while
 * a zero offset stops the dock and may start the countdown. The methods share last-sent state,
 * per-frame flags and the countingDown flag, and delayed runnables on two Handlers clear or stop
 * that state after faces change or vanish.
 */
package com.torrodor.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrodor.widget.ViewHelper;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.ble.DockManager;
import com.torrodor.camera.guide.ActionListener;
import com.torrodor.camera.guide.DirectionHints;
import com.torrodor.camera.guide.FaceGeometry;
import com.torrodor.camera.guide.OrientationInfo;
import com.torrodor.camera.guide.PaintFactory;
import com.torrodor.countdown.CountdownCallback;
import com.torrodor.device.DeviceInfo;
import com.torrodor.lib.AppConfig;
import com.torrodor.lib.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceSurfaceView extends SurfaceView {

    /**
     * Reference detection size; setSurfaceSize divides the surface edges by these to build
     * scaleMatrix.
     */
    private final int refWidth = 640;
    private final int refHeight = 480;
    private Paint facePaint;
    private Paint greenPaint;
    private RectF guideRect;
    private DockManager controller;
    private CameraView cameraView;
    private RectF targetRect;
    private StateListener stateListener;
    /**
     * Selects the targeting path in drawFaces: 1 single face, 2 pair, 3 group, 4 tracked face, 11
     * aligned; 12 and 13 only affect drawing and hide delays; -1 until setMode is called.
     */
    private int mode = -1;
    /**
     * Consecutive pair-mode frames in which the two faces were not close or not centered; once it
     * passes the threshold, onFaceLost fires and the count restarts.
     */
    private int missCount = 0;
    /**
     * True while the pair hint image is shown; in mode 2 drawFaces skips drawing the individual
     * face boxes while it is set.
     */
    private boolean hintVisible = false;
    private ImageView hintView;
    private CountDownTimer countDownTimer;
    /**
     * True from startCountdown until stopCountdown; many paths check it so a running countdown is
     * not disturbed.
     */
    private boolean countingDown = false;
    private TextView countText;
    private View overlayView;
    /**
     * Last offset passed to sendGuidance; together with lastGuidance it suppresses resending an
     * unchanged command.
     */
    private int lastX = 0;
    private int lastY = 0;

    private Handler uiHandler = new Handler();

    /**
     * Last direction byte sent; resetController and resetTracking set it to 0 so the next command
     * goes out even if it repeats.
     */
    private byte lastGuidance;
    /**
     * Marks that the current frame reached a final decision (centered, stopped or no faces);
     * sendGuidance clears it.
     */
    private boolean frameDone = false;
    /**
     * Copy of frameDone from the last decision; a difference between the two also makes
     * sendGuidance resend.
     */
    private boolean prevResult;

    /**
     * Mirrors the active flag of the latest frame; drawFaces draws and steers only while it is
     * true.
     */
    private boolean detectionEnabled = false;

    private Paint bluePaint;

    /**
     * Posts resetRunnable and hideRunnable; uiHandler carries the countdown and cooldown
     * runnables.
     */
    private Handler handler = new Handler();
    /**
     * All faces of the current frame, sorted widest first; target pickers and hasEnoughFaces read
     * it.
     */
    private ArrayList<Rect> faceRects;
    private boolean hasFaces;
    private RectF faceRect;
    /**
     * Each of these guards keeps at most one of its runnables queued; the runnable clears the flag
     * when it runs.
     */
    private boolean hidePending = false;
    private boolean resetPending = false;
    private boolean clearPending = false;
    private SharedPreferences prefs;
    /**
     * Fraction of the camera size used for the debug grid step; stays 0 until updateFaceScale
     * finds a custom speed.
     */
    private float faceScale;
    private boolean useLocalMode = false;
    private OrientationInfo cameraInfo;
    /**
     * Set for 3 seconds after a group capture; while set, drawFaces returns before the mode switch
     * for modes that reach the check.
     */
    private boolean cooldown = false;

    /**
     * Number of group captures since the last reset.
     */
    private int trackCount = 0;
    private int rotation = 0;
    /**
     * Horizontal limits for drawing face boxes; computed once in init.
     */
    private int leftBound;
    private int rightBound;
    private ActionListener gestureListener;
    /**
     * Debug-only rectangles, rebuilt by updateGuide.
     */
    private ArrayList<RectF> gridRects;
    /**
     * Set when a direction command is recorded and cleared after a capture; outside group mode a
     * countdown starts only while it is set, so each new shot needs fresh movement first.
     */
    private boolean sendPending = false;
    /**
     * Candidate faceScale values chosen by the tracking speed setting 0, 1 or 2.
     */
    private static float smallSizeRatio = 0.05f;
    private static float mediumSizeRatio = 0.1f;
    private static float largeSizeRatio = 0.2f;
    /**
     * Share of each camera dimension kept as the central region that clamps boundsRect.
     */
    private static float centerRatio = 0.5f;
    /**
     * Face chosen last frame and when; for one second after that, pickers prefer the current face
     * nearest to it.
     */
    private Rect lastFaceRect;
    private long lastFaceTime;
    /**
     * Dead zone for mode 11: the dock is only re-aimed after the target center leaves it; all zero
     * until updateBounds runs.
     */
    private RectF boundsRect;
    private DisplayMetrics displayMetrics;
    /**
     * Screen size sorted so shortEdge is the smaller side regardless of device orientation.
     */
    private int shortEdge, longEdge;
    /**
     * Selects the full-preview guide and enables zoom scaling of guideRect; setFullPreview forces
     * it true in preview mode.
     */
    private boolean fullPreview = true;
    /**
     * When true, drawFaces outlines guideRect and gridRects and updateGuide builds the grid.
     */
    public static boolean debugDraw = false;
    /**
     * Latch for mode 11; once true it stays true until onDetectionStop.
     */
    private boolean needsReposition;
    private float zoomScale = 1;
    /**
     * Guide size captured in init; setZoom scales from these so repeated zooms do not compound.
     */
    private float boxWidth;
    private float boxHeight;
    private CountdownCallback countdownListener;
    /**
     * Time of the last move or stop command; sendGuidance and resetController share it as a 60 ms
     * throttle.
     */
    private long lastSendTime = 0;

    public FaceSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceSurfaceView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Acts only when the offset, the direction or the frame state differs from what was last
     * recorded.
     */
    private void sendGuidance(byte guidance, int x, int y) {
        if (lastX != x || lastY != y || lastGuidance != guidance
                || prevResult != frameDone) {

            stopCountdown();
            frameDone = false;
            // At most one command per 60 ms; the new values are recorded even when this check
            // skips the send.
            if (System.currentTimeMillis() - lastSendTime >= 60) {
                lastSendTime = System.currentTimeMillis();
                if (controller != null)
                    controller.sendDirection(guidance, x, y);
            }
            lastX = x;
            lastY = y;
            lastGuidance = guidance;
            prevResult = frameDone;
            // Records that movement was requested, which tryStartCountdown and checkFacesClose
            // need before starting a countdown outside group mode.
            sendPending = true;
        }

    }

    /**
     * Pair decision once both faces are centered: the pair counts as close when the center
     * distance is under 1.2 times the summed widths. Example: widths 100 and 120 give a limit of
     * 264, so centers 250 apart pass and 300 apart fail.
     */
    private void checkFacesClose(float distanceCenter, RectF rectLeft,
                                 RectF rectRight) {
        resetController();
        // Inside this branch nothing changes while a countdown already runs, so an ongoing shot is
        // left alone.
        if (distanceCenter < (rectLeft.width() + rectRight.width()) * 1.2f) {
            if (!countingDown) {
                if (hintView != null) {
                    hintView.setVisibility(View.VISIBLE);
                    hintVisible = true;
                } else {
                    hintVisible = false;
                }
                if (!countingDown) {
                    if (sendPending)
                        startCountdown();
                }
                // Clearing the last-sent values lets the next direction command go out even if it
                // repeats.
                resetTracking();
                missCount = 0;
                onFaceReady();
            }
        } else {
            hintVisible = false;
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }
            stopCountdown();
            missCount++;
            // A lower miss threshold applies when DeviceInfo reports one particular model name.
            int threshold = 15;
            if (DeviceInfo.model.equalsIgnoreCase("Lenovo"))
                threshold = 10;
            if (missCount > threshold) {
                missCount = 0;
                onFaceMissed();
            }
        }

        // Marked done on both branches so the next sendGuidance call sees the frame settled.
        frameDone = true;
        prevResult = frameDone;
    }

    /**
     * Sets up paints, rects and geometry from the display size; scaleMatrix stays identity until
     * setSurfaceSize.
     */
    private void init(Context context) {
        prefs = context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
        gridRects = new ArrayList<RectF>();
        boundsRect = new RectF();
        scaleMatrix = new Matrix();
        displayMetrics = CameraHelper2.getDisplayMetrics2(context);
        // Sort the two screen dimensions so later math works the same in portrait and landscape.
        if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
            shortEdge = displayMetrics.widthPixels;
            longEdge = displayMetrics.heightPixels;
        } else {
            shortEdge = displayMetrics.heightPixels;
            longEdge = displayMetrics.widthPixels;
        }
        hasFaces = false;
        facePaint = PaintFactory.createPaint(Color.parseColor("#fff000"), 10);
        greenPaint = PaintFactory.createPaint(Color.GREEN, 1);
        bluePaint = PaintFactory.createPaint(Color.BLUE, 1);
        faceRect = new RectF();
        guideRect = new RectF();
        targetRect = new RectF();
        cameraInfo = new OrientationInfo(displayMetrics, rotation);
        // Builds guideRect for the starting rotation; boxWidth and boxHeight must be read after
        // this.
        applyRotation(rotation);
        boxWidth = Math.abs(guideRect.left - guideRect.right);
        boxHeight = Math.abs(guideRect.top - guideRect.bottom);

        // Cast applies before the halving. Example: longEdge 1920, shortEdge 1080: 1920 - 1436.4 =
        // 483.6, cast to 483, halved to 241, so rightBound = 1920 - 482 = 1438.
        int ellipConst = (int) (longEdge - shortEdge * 1.33f) / 2;

        leftBound = 0;
        rightBound = longEdge - ellipConst * 2;

    }

    /**
     * Mode 1 target: one face, held across frames, steered to the guide and shot once centered.
     */
    private void drawSingleFace(Canvas canvas) {
        int[] offsets;
        // The widest face is the default, since faceRects is sorted by width before this runs.
        Rect bestRect = faceRects.get(0);
        // while the last pick is under a second old, choose among the current faces
        if (lastFaceRect != null
                && System.currentTimeMillis() - lastFaceTime < 1000) {

            bestRect = FaceGeometry.nearest(lastFaceRect, faceRects);
        }
        // Falls back to the widest face when nearest returns no match.
        if (bestRect == null)
            bestRect = faceRects.get(0);
        lastFaceRect = bestRect;
        lastFaceTime = System.currentTimeMillis();

        targetRect = FaceGeometry.toRectF(bestRect, cameraView.getCameraId(), scaleMatrix);
        // don't bother drawing if it's outside app's bounds
        if (!isOutside(targetRect, leftBound, rightBound)) {
            drawBox(canvas, targetRect, facePaint);
        }
        // offsets of the target from the guide rect
        offsets = FaceGeometry.computeOffset(fullPreview, getWidth(), getHeight(),
                faceScale, cameraInfo, targetRect, guideRect);
        int x = offsets[0];
        int y = offsets[1];

        // Both offsets zero means the face is centered, so a countdown may start instead of a
        // move.
        if (x == 0 && y == 0) {
            tryStartCountdown();
            finishFrame();
        } else {
            applyResult(targetRect, 1, x, y, 0.0f, null, null);
        }
    }

    /**
     * check if face is outside given bounds
     */

    private static boolean isOutside(RectF rect, int left, int right) {
        // Touching a bound counts as outside.
        return rect.left <= left || rect.right >= right;
    }

    /**
     * draw the overlay view if set, otherwise draw the rect
     */

    private void drawBox(Canvas canvas, RectF rectF, Paint paint) {

        // The overlay is laid out to the rect size at its position, and the canvas is shifted so
        // it paints at the rect's corner.
        if (overlayView != null) {
            overlayView.measure((int) (rectF.right - rectF.left),
                    (int) (rectF.bottom - rectF.top));
            overlayView.layout((int) rectF.left, (int) rectF.top,
                    (int) rectF.right, (int) rectF.bottom);
            // save and restore undo the translation so later drawing uses unshifted coordinates.
            canvas.save();
            canvas.translate(rectF.left, rectF.top);
            overlayView.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawRect(rectF, paint);
        }

    }

    /**
     * Runs once per frame with the canvas already cleared; faces are in reference coordinates and
     * flip is passed to FaceGeometry for conversion.
     */
    private void drawFaces(Canvas canvas, Rect[] faces, boolean flip) {

        if (debugDraw) {
            canvas.drawRect(guideRect, greenPaint);
            for (RectF r : gridRects) {
                canvas.drawRect(r, bluePaint);
            }
        }

        // With detection off only the debug outlines above are drawn, and no timers or dock
        // commands are touched.
        if (detectionEnabled) {

            if (hasFaces) {

                // Faces are added before the skip checks below, so faceRects holds every detected
                // face even when its box is not drawn.
                faceRects = new ArrayList<Rect>();
                for (Rect face : faces) {
                    faceRects.add(face);
                    faceRect = FaceGeometry.toRectF(face, flip, scaleMatrix);
                    // Pair mode draws every in-bounds face unless the pair hint is showing.
                    if (mode == 2) {
                        if (hintVisible || faceRect.left <= leftBound
                                || faceRect.right >= rightBound)
                            continue;
                    } else {
                        // Modes 1, 4 and 11-13 draw only their chosen target inside their own
                        // pickers, so generic boxes are skipped here.
                        if (mode == 11 || mode == 12 || mode == 13
                                || mode == 1 || mode == 4
                                || faceRect.left <= leftBound
                                || faceRect.right >= rightBound)
                            continue;
                        // During the post-capture cooldown the frame ends here, skipping the mode
                        // switch and the reset timer.
                        if (cooldown)
                            return;
                    }
                    drawBox(canvas, faceRect, facePaint);

                }
                // Descending width, so index 0 is the largest face; pair mode treats the first two
                // as the two widest.
                Collections.sort(faceRects, new Comparator() {

                    @Override
                    public int compare(Object arg0, Object arg1) {
                        Rect r1 = (Rect) arg0;
                        Rect r2 = (Rect) arg1;
                        return r2.width() - r1.width();
                    }

                });

                int[] offsets;
                int x = 0;
                int y = 0;

                // Modes without a case here still get their boxes drawn and the timers handled
                // below.
                switch (this.mode) {

                    case 11: {
                        drawAligned(canvas);

                    }
                    break;
                    case 1: {
                        drawSingleFace(canvas);

                    }
                    break;
                    case 2: {

                        // Pair logic needs exactly two faces; any other count ends the frame
                        // without steering.
                        if (faces.length == 2) {

                            int cameraId = cameraView.getCameraId();
                            // Despite the names, these are the wider and the narrower face, not
                            // positions.
                            Rect leftRect = faceRects.get(0);
                            Rect rightRect = faceRects.get(1);
                            targetRect = FaceGeometry.unionRectF(leftRect, rightRect, cameraId, scaleMatrix);
                            RectF leftRectF = FaceGeometry.toRectF(leftRect, cameraId, scaleMatrix);
                            RectF rightRectF = FaceGeometry.toRectF(rightRect, cameraId, scaleMatrix);
                            float distanceX = Math.abs(leftRectF.centerX() - rightRectF.centerX());
                            float distanceY = Math.abs(leftRectF.centerY() - rightRectF.centerY());
                            // Euclidean distance between the two converted face centers, used for
                            // the closeness test.
                            float distanceCenter = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);

                            offsets = FaceGeometry.computeOffset(fullPreview, getWidth(), getHeight(),
                                    faceScale, cameraInfo, targetRect, guideRect);
                            x = offsets[0];
                            y = offsets[1];
                            // Same closeness decision as checkFacesClose, but always with a miss
                            // threshold of 15.
                            if (x == 0 && y == 0) {
                                resetController();
                                // Example: widths 80 and 90 give a limit of 204, so centers 180
                                // apart count as close.
                                if (distanceCenter < (leftRectF.width() + rightRectF.width()) * 1.2f) {
                                    if (!countingDown) {
                                        if (hintView != null) {
                                            hintView.setVisibility(View.VISIBLE);
                                            hintVisible = true;
                                        } else {
                                            hintVisible = false;
                                        }
                                        if (!countingDown && sendPending)
                                            startCountdown();
                                        resetTracking();
                                        missCount = 0;
                                        onFaceReady();
                                    }
                                } else {
                                    hintVisible = false;
                                    if (hintView != null) {
                                        hintView.setVisibility(View.GONE);
                                    }
                                    stopCountdown();
                                    missCount++;
                                    if (missCount > 15) {
                                        missCount = 0;
                                        onFaceMissed();
                                    }
                                }
                                frameDone = true;
                                prevResult = frameDone;

                            } else {
                                // While a countdown runs, an off-center pair is neither steered
                                // nor counted as a miss.
                                if (!countingDown) {
                                    hintVisible = false;
                                    if (hintView != null) {
                                        hintView.setVisibility(View.GONE);

                                    }
                                    missCount++;
                                    if (missCount > 15) {
                                        missCount = 0;
                                        onFaceMissed();
                                    }

                                    applyResult(targetRect, 2, x, y, distanceCenter, leftRectF, rightRectF);
                                }
                            }

                        } else {
                            // Without a pair and with no countdown, the dock is stopped and any
                            // countdown state is cleared.
                            if (!countingDown) {

                                frameDone = true;
                                prevResult = frameDone;

                                resetController();

                                stopCountdown();
                            } else {
                                // During a countdown the frame ends here so the running shot is
                                // not cancelled.
                                return;
                            }
                        }
                    }
                    break;

                    case 3: {

                        int cameraId = cameraView.getCameraId();
                        targetRect = FaceGeometry.groupRectF(faceRects, cameraId, scaleMatrix);
                        offsets = FaceGeometry.computeOffset(fullPreview, getWidth(), getHeight(),
                                faceScale, cameraInfo, targetRect, guideRect);
                        x = offsets[0];
                        y = offsets[1];
                        if (x == 0 && y == 0) {
                            processGroup();

                        } else {
                            applyResult(targetRect, 3, x, y, 0.0f, null, null);
                        }
                    }
                    break;
                    case 4: {
                        drawTrackedFace(canvas);

                    }
                    break;

                }

                // Posted only by the first frame after the last reset, so resetRunnable runs 500
                // ms after that frame rather than after the latest one.
                if (!resetPending) {
                    handler.removeCallbacks(resetRunnable);
                    handler.postDelayed(resetRunnable, 500);
                    resetPending = true;
                }

                if (isPreviewMode()) {
                    if (!hidePending)
                        handler.removeCallbacks(hideRunnable);
                } else if (mode == 1 || mode == 4) {
                    if (!hidePending) {
                        handler.removeCallbacks(hideRunnable);
                    }
                } else if (mode == 11 || mode == 12 || mode == 13) {
                    if (!hidePending) {
                        handler.removeCallbacks(hideRunnable);
                    }
                }
            } else {
                // No faces this frame: the countdown ends at once and the dock is stopped now or
                // after a delay that depends on the mode.
                if (!clearPending) {
                    stopCountdown();
                    canvas.drawColor(Color.TRANSPARENT);
                    frameDone = true;
                    prevResult = frameDone;

                    if (!resetPending) {
                        handler.removeCallbacks(resetRunnable);
                        handler.postDelayed(resetRunnable, 500);
                        resetPending = true;
                    }
                    // Gimbal dock devices wait 300 ms before hideRunnable stops the dock; modes 1,
                    // 4 and 11-13 wait 800 ms.
                    if (isPreviewMode()) {
                        if (!hidePending) {
                            handler.removeCallbacks(hideRunnable);
                            handler.postDelayed(hideRunnable, 300);
                            hidePending = true;
                        }
                    } else if (mode == 1 || mode == 4) {
                        if (!hidePending) {
                            handler.removeCallbacks(hideRunnable);
                            handler.postDelayed(hideRunnable, 800);
                            hidePending = true;
                        }
                    } else if (mode == 11 || mode == 11 || mode == 12
                            || mode == 13) {
                        if (!hidePending) {
                            handler.removeCallbacks(hideRunnable);
                            handler.postDelayed(hideRunnable, 800);
                            hidePending = true;
                        }
                    } else {
                        // Other modes stop the dock and hide the hint immediately.
                        resetController();

                        stopCountdown();
                        if (hintView != null) {
                            hintView.setVisibility(View.GONE);
                        }
                    }
                }

            }

        }

    }

    /**
     * Turns an off-center target into either a dock command or the mode's centered action; mode
     * selects the centered action and the pair arguments are used only in mode 2.
     */
    private void applyResult(RectF rectF, int mode, int x, int y,
                             float distanceCenter, RectF leftRectF, RectF rightRectF) {
        byte guidance;
        // AppConfig.useDiagonalHints chooses between the diagonal and the axis-only direction
        // encodings.
        if (AppConfig.useDiagonalHints)
            guidance = DirectionHints.getDiagonalHint(rectF, guideRect, rotation,
                    cameraView.getCameraId());
        else
            guidance = DirectionHints.getDirectionHint(rectF, guideRect, rotation,
                    cameraView.getCameraId());

        // Only on gimbal dock devices does a target fully inside the guide, or with its center
        // inside, count as already aimed.
        boolean guide = isPreviewMode() && (guideRect.contains(rectF)
                || guideRect.contains(rectF.centerX(), rectF.centerY()));
        // controller must be set here, since its dockOrientation is read directly.
        if (!guide) {
            if (controller.dockOrientation == 1) {
                // With dock orientation 1, a zero x offset with direction 37 or 38 is handled as
                // centered; orientation 2 uses 39 or 40 the same way.
                if (x == 0 && (guidance == 37 || guidance == 38)) {
                    if (mode == 1) {
                        tryStartCountdown();
                        frameDone = true;

                    } else if (mode == 2) {
                        checkFacesClose(distanceCenter, leftRectF, rightRectF);

                    } else if (mode == 3) {
                        processGroup();

                    } else if (mode == 4 || mode == 11) {
                        resetController();
                        frameDone = true;

                    }


                } else if (x > 0) {
                    // In group mode with enough faces a running countdown is protected by sending
                    // nothing; otherwise the command goes out, which cancels any countdown inside
                    // sendGuidance.
                    if (mode == 3 && hasEnoughFaces()) {
                        if (!countingDown) {
                            sendGuidance(guidance, x, y);
                        }
                    } else {
                        sendGuidance(guidance, x, y);
                    }


                } else {
                    if (mode == 3 && hasEnoughFaces()) {
                        if (!countingDown) {
                            sendGuidance(guidance, x, y);
                        }
                    } else {
                        sendGuidance(guidance, x, y);
                    }
                }

            } else if (controller.dockOrientation == 2) {
                if (x == 0 && (guidance == 39 || guidance == 40)) {
                    if (mode == 1) {
                        tryStartCountdown();
                        frameDone = true;
                    } else if (mode == 2) {
                        checkFacesClose(distanceCenter, leftRectF, rightRectF);
                    } else if (mode == 3) {
                        processGroup();

                    } else if (mode == 4 || mode == 11) {
                        resetController();
                        frameDone = true;
                    }

                } else if (x > 0) {
                    if (mode == 3 && hasEnoughFaces()) {
                        if (!countingDown) {
                            sendGuidance(guidance, x, y);
                        }

                    } else {
                        sendGuidance(guidance, x, y);
                    }
                } else {
                    if (mode == 3 && hasEnoughFaces()) {
                        if (!countingDown) {
                            sendGuidance(guidance, x, y);
                        }

                    } else {
                        sendGuidance(guidance, x, y);
                    }
                }
            } else {
                // Any other dock orientation never takes the centered shortcut and only sends
                // commands.
                if (mode == 3 && hasEnoughFaces()) {
                    if (!countingDown) {
                        sendGuidance(guidance, x, y);
                    }

                } else {
                    sendGuidance(guidance, x, y);
                }
            }
        } else {
            if (mode == 1) { // If there's just 1 target, try to shoot it
                tryStartCountdown();
                frameDone = true;

            } else if (mode == 2)
            {
                checkFacesClose(distanceCenter, leftRectF, rightRectF);

            } else if (mode == 3)
            {
                processGroup();

            } else if (mode == 4 || mode == 11)
            {
                resetController();
                frameDone = true;

            }
        }

    }


    /**
     * Static helper used from the timer's anonymous class; animates the digit and forwards the
     * shown number to the countdown listener.
     */
    static void animateCountText(FaceSurfaceView faceSurfaceView,
                                 TextView countText, int seconds) {

        ViewHelper.animateTick(countText);
        if (faceSurfaceView.countdownListener != null)
            faceSurfaceView.countdownListener.onCountdownTick(seconds);

    }

    /**
     * Clears the last-sent values so an unchanged command is sent again, and re-arms the 500 ms
     * reset.
     */
    private Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            resetTracking();
            resetPending = false;
        }
    };

    /**
     * Delayed stop after faces disappear: halts the dock and any countdown, then allows a new hide
     * to be queued.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            resetController();

            stopCountdown();

            hidePending = false;

        }
    };

    /**
     * Ends the group-mode capture cooldown 3 seconds after it started.
     */
    private Runnable cooldownRunnable = new Runnable() {

        @Override
        public void run() {
            cooldown = false;
        }
    };
    /**
     * Identity until setSurfaceSize; maps reference face coordinates onto the surface.
     */
    private Matrix scaleMatrix;

    /**
     * Mode 4 target: follows one face like mode 1, but no path here starts a countdown, so this
     * mode only steers.
     */
    private void drawTrackedFace(Canvas canvas) {
        int[] offsets;
        Rect bestRect = faceRects.get(0);
        // while the last pick is under a second old, choose among the current faces
        if (lastFaceRect != null
                && System.currentTimeMillis() - lastFaceTime < 1000) {

            bestRect = FaceGeometry.nearest(lastFaceRect, faceRects);
        }
        if (bestRect == null)
            bestRect = faceRects.get(0);
        lastFaceRect = bestRect;
        lastFaceTime = System.currentTimeMillis();

        targetRect = FaceGeometry.toRectF(bestRect, cameraView.getCameraId(), scaleMatrix);
        // don't bother drawing if it's outside app's bounds
        if (!isOutside(targetRect, leftBound, rightBound)) {
            drawBox(canvas, targetRect, facePaint);
        }
        // offsets of the target from the guide rect
        offsets = FaceGeometry.computeOffset(fullPreview, getWidth(), getHeight(),
                faceScale, cameraInfo, targetRect, guideRect);
        int x = offsets[0];
        int y = offsets[1];

        // Centered: stop moving and settle the frame instead of capturing.
        if (x == 0 && y == 0) {
            resetController();
            finishFrame();
        } else {
            applyResult(targetRect, 4, x, y, 0.0f, null, null);
        }

    }

    /**
     * Mode 11 target: like mode 1 picking, but the dock moves only after the face leaves
     * boundsRect, and never captures.
     */
    private void drawAligned(Canvas canvas) {
        int[] offsets;
        Rect bestRect = faceRects.get(0);
        // while the last pick is under a second old, choose among the current faces
        if (lastFaceRect != null
                && System.currentTimeMillis() - lastFaceTime < 1000) {

            bestRect = FaceGeometry.nearest(lastFaceRect, faceRects);
        }
        if (bestRect == null)
            bestRect = faceRects.get(0);
        lastFaceRect = bestRect;
        lastFaceTime = System.currentTimeMillis();

        targetRect = FaceGeometry.toRectF(bestRect, cameraView.getCameraId(), scaleMatrix);
        // don't bother drawing if it's outside app's bounds
        if (!isOutside(targetRect, leftBound, rightBound)) {
            drawBox(canvas, targetRect, facePaint);
        }

        // once the target leaves boundsRect on a side the dock can follow, keep re-aiming
        if (boundsRect.centerX() != 0 && boundsRect.centerY() != 0) {
            // Only the first exit side tested in order left, right, top, bottom decides; a
            // rotation and dock orientation pair can exclude that side. Example: rotation 270 with
            // dock orientation 1 and the face left of the box leaves the latch false.
            if (!needsReposition) {
                if (boundsRect.left > targetRect.centerX())
                    needsReposition = !(cameraInfo.getRotation() == 270
                            && controller.dockOrientation == 1 || cameraInfo
                            .getRotation() == 90
                            && controller.dockOrientation == 2);
                else if (boundsRect.right < targetRect.centerX())
                    needsReposition = !(cameraInfo.getRotation() == 90
                            && controller.dockOrientation == 1 || cameraInfo
                            .getRotation() == 270
                            && controller.dockOrientation == 2);
                else if (boundsRect.top > targetRect.centerY())
                    needsReposition = !(cameraInfo.getRotation() == 0
                            && controller.dockOrientation == 1 || cameraInfo
                            .getRotation() == 180
                            && controller.dockOrientation == 2);
                else if (boundsRect.bottom < targetRect.centerY())
                    needsReposition = !(cameraInfo.getRotation() == 180
                            && controller.dockOrientation == 1 || cameraInfo
                            .getRotation() == 0
                            && controller.dockOrientation == 2);
            }
        } else {
            // A boundsRect with a zero center is treated as not yet computed, so the dock always
            // re-aims.
            needsReposition = true;
        }
        // Once latched, every frame re-aims until both offsets reach zero; the latch itself is not
        // cleared here.
        if (needsReposition) {
            offsets = FaceGeometry.computeOffset(fullPreview, getWidth(), getHeight(),
                    faceScale, cameraInfo, targetRect, guideRect);
            int x = offsets[0];
            int y = offsets[1];
            if (x != 0 || y != 0) {
                applyResult(targetRect, 11, x, y, 0.0f, null, null);
                return;
            }
        }
        // Reached when no move is needed or the target is centered.
        resetController();
        finishFrame();
    }

    /**
     * Assigns and tests in one step; start or stop hooks run on every call, not only on a change.
     */
    private void setDetection(boolean enable) {
        if ((detectionEnabled = enable))
            onDetectionStart();
        else
            onDetectionStop();
    }

    /**
     * Clears the mode 11 latch so re-aiming waits for the face to leave boundsRect again.
     */
    private void onDetectionStop() {
        needsReposition = false;
    }

    /**
     * Guide geometry depends on rotation, so every rotation change rebuilds guideRect.
     */
    private void applyRotation(int rotation) {

        cameraInfo.setRotation(rotation);
        updateGuide();
    }

    /**
     * Builds the mode 11 dead zone: for chosen gimbal models it equals the guide, otherwise the
     * guide grows by a sensitivity multiple of a step and is clamped to the central half of the
     * frame.
     */
    private void updateBounds() {

        if (ProductCatalog.isChosenGimbalFamily(getContext())) {
            boundsRect.set(guideRect);
        } else {

            int width, height;

            // Setting below 0 becomes 1, 0 to 5 is used as is, and above 5 keeps the default 5;
            // after the decrement the multiplier is one less.
            int setting = SettingsStore.getVideoTrackingSensitivity(getContext());
            int sensitivity = 5;
            int boundLeft, boundTop, boundRight, boundBottom;

            width = cameraInfo.getWidth();
            height = cameraInfo.getHeight();

            // Example: 1920x1080 gives a 960x540 center region with corners at 480, 270 and far
            // edges at 1440, 810.
            int shortBoundX = (int) (width * centerRatio);
            int shortBoundY = (int) (height * centerRatio);

            int cornerX = (width - shortBoundX) / 2;
            int cornerY = (height - shortBoundY) / 2;

            int maxRight = width - cornerX;
            int maxBottom = height - cornerY;

            // Step is one eighth of the gap between the center region and the guide. Example:
            // region 960, guide 300 gives (960 - 300) / 8 = 82 after truncation.
            int chunkX = (int) ((shortBoundX - guideRect.width()) / 4f / 2f);
            int chunkY = (int) ((shortBoundY - guideRect.height()) / 4f / 2f);

            if (setting < 0) {
                sensitivity = 1;
            } else if (setting <= 5)
                sensitivity = setting;

            sensitivity--;

            boundLeft = (int) (guideRect.left - chunkX * sensitivity);
            boundTop = (int) (guideRect.top - chunkY * sensitivity);
            boundRight = (int) (guideRect.right + chunkX * sensitivity);
            boundBottom = (int) (guideRect.bottom + chunkY * sensitivity);

            // Clamp each edge so the dead zone never extends beyond the center region; with
            // sensitivity 3 the example guide grows by 164 per side before clamping.
            boundLeft = boundLeft < cornerX ? cornerX : boundLeft;
            boundRight = boundRight > maxRight ? maxRight : boundRight;
            boundTop = boundTop < cornerY ? cornerY : boundTop;
            boundBottom = boundBottom > maxBottom ? maxBottom : boundBottom;
            boundsRect.set(boundLeft, boundTop, boundRight, boundBottom);

        }

    }

    /**
     * Runs on every active frame, so setting changes reach faceScale and boundsRect without a
     * restart.
     */
    private void onDetectionStart() {
        updateFaceScale();
        updateBounds();
    }

    /**
     * Only the pair-mode paths call these: onFaceReady when the centered pair is close, onFaceLost
     * after too many misses.
     */
    public interface StateListener {
        void onFaceLost();

        void onFaceReady();
    }

    private void onFaceMissed() {
        if (stateListener != null)
            stateListener.onFaceLost();
    }

    private void onFaceReady() {
        if (stateListener != null)
            stateListener.onFaceReady();
    }

    /**
     * True when local mode is set, or when the connected dock device is a gimbal dock; false with
     * no controller.
     */
    private boolean isPreviewMode() {
        if (useLocalMode)
            return true;
        if (controller != null)
            return DeviceCompat.isGimbalDockDevice(controller.getConnectedDevice());
        else
            return false;
    }

    /**
     * Stops the dock first, then starts a countdown if none is running and the mode's rule allows
     * it.
     */
    private void tryStartCountdown() {
        resetController();
        // Group mode needs no prior movement; if the multi-limit-take setting is on it also needs
        // enough faces.
        if (mode == 3) {
            if (!countingDown) {
                if (!SettingsStore.getFaceTrackingMultiLimitTake(getContext()) || hasEnoughFaces())
                    startCountdown();
            }
        } else {
            if (!countingDown) {
                // Other modes need a recorded move since the last capture.
                if (sendPending) {
                    startCountdown();
                }
            }
        }
    }

    /**
     * countText must be set before this is called; the timer itself starts later, when
     * countdownRunnable runs.
     */
    private void startCountdown() {

        countingDown = true;
        countText.setVisibility(View.VISIBLE);
        uiHandler.removeCallbacks(countdownRunnable);
        // Group shots start after 500 ms, other modes after 1000 ms.
        if (mode == 3)
            uiHandler.postDelayed(countdownRunnable, 500);
        else
            uiHandler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Builds and starts the visible countdown; onFinish schedules the capture if the countdown was
     * not cancelled meanwhile.
     */
    private Runnable countdownRunnable = new Runnable() {
        private int lastSecond;

        @Override
        public void run() {

            // Countdown length comes from shared preferences with a default of 2 seconds.
            int sec = prefs.getInt("Count_Down_Sec_Face", 2);
            lastSecond = sec;
            int ms = 0;
            // Only 2, 3 and 5 seconds are mapped, each with a small margin; any other stored value
            // leaves ms at 0.
            if (sec == 2)
                ms = 2000 + 50;
            else if (sec == 3)
                ms = 3000 + 100;
            else if (sec == 5)
                ms = 5000 + 250;

            // Ticks every 100 ms; Example for 3 s (3100 ms): digits 3, 2 and 1 appear as the
            // remaining time drops below 2.5, 1.5 and 0.5 seconds, because of the rounding and the
            // +1.
            countDownTimer = new CountDownTimer(ms, 100) {
                @Override
                public void onFinish() {
                    if (countingDown) {
                            // The picture is taken 250 ms after the timer ends, and only if
                            // countingDown is still true then.
                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (countingDown) {
                                        cameraView.takePicture();

                                        if (gestureListener != null) {
                                            if (mode == 1)
                                                gestureListener.onSingleCapture();
                                            else if (mode == 2)
                                                gestureListener.onPairCapture();
                                            else if (mode == 3)
                                                gestureListener.onGroupCapture();
                                        }

                                        // Clearing this means modes 1 and 2 need a new move before
                                        // the next countdown.
                                        sendPending = false;

                                        stopCountdown();

                                        // Each group capture starts a 3 second cooldown,
                                        // restarting any pending one.
                                        if (mode == 3) {
                                            if (++trackCount > 0) {
                                                uiHandler.removeCallbacks(cooldownRunnable);
                                                cooldown = true;
                                                uiHandler.postDelayed(cooldownRunnable, 3000);
                                            }
                                        }
                                    }
                                }
                            }, 250);

                    }

                }


                @Override
                public void onTick(long millisUntilFinished) {

                    if (countingDown) {
                        // Redraws only when the rounded second changes, not on each 100 ms tick.
                        if (Math.round(millisUntilFinished / 1000f) != lastSecond) {
                            lastSecond = Math.round(millisUntilFinished / 1000f);
                            FaceSurfaceView.animateCountText(
                                    FaceSurfaceView.this, countText,
                                    lastSecond + 1);
                            countText.setText((lastSecond + 1) + "");
                        }
                    } else
                        this.cancel();

                }
            }.start();

        }
    };

    /**
     * Does nothing unless a countdown is running; cancels both the pending start and a running
     * timer, and hides the count and hint views.
     */
    private void stopCountdown() {
        if (countingDown) {
            countText.setText("");
            countText.setVisibility(View.GONE);

            if (hintView != null)
                hintView.setVisibility(View.GONE);
            countingDown = false;
            uiHandler.removeCallbacks(countdownRunnable);

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

        }

    }

    /**
     * Settles the frame and clears the last-sent values so the next move is sent even if
     * unchanged.
     */
    private void finishFrame() {
        frameDone = true;
        prevResult = frameDone;
        resetTracking();
    }

    /**
     * Counts every detected face of the frame, including those whose boxes were not drawn.
     */
    private boolean hasEnoughFaces() {
        return faceRects != null
                && faceRects.size() >= SettingsStore.getFaceTrackingMultiLimit(getContext());
    }

    /**
     * Starts a countdown and settles the frame unless a countdown is already running with enough
     * faces, in which case the shot proceeds untouched.
     */
    private void processGroup() {
        if (!hasEnoughFaces() || !countingDown) {
            tryStartCountdown();
            finishFrame();
        }
    }

    /**
     * Sends a stop at most once per 60 ms unless a nonzero direction was last recorded; zeroing
     * lastGuidance lets the next move go out, while the shared timestamp makes sendGuidance skip a
     * move within 60 ms of a stop.
     */
    private void resetController() {
        if (System.currentTimeMillis() - lastSendTime >= 60 || lastGuidance != 0) {
            lastSendTime = System.currentTimeMillis();
            lastGuidance = 0;
            if (controller != null)
                controller.stopMoving();
        }
    }

    /**
     * set guide rects, which vary with orientation
     */

    public final void updateGuide() {
        // Gimbal dock devices use the dock focus rect; others use the focus rect for the current
        // preview mode.
        if (isPreviewMode())
            guideRect = FaceGeometry.createDockFocusRect(getContext(), this.cameraInfo);
        else
            guideRect = FaceGeometry.createFocusRect(getContext(), fullPreview,
                    this.cameraInfo);


        // Debug grid: concentric rects around the guide, each one grid step larger per side, until
        // one covers the whole frame.
        if (debugDraw) {

            updateFaceScale();

            updateBounds();

            gridRects.clear();

            // Example: width 1920 and faceScale 0.1 give a 192 px step, and the first stored rect
            // is already 576 px wide.
            float gridWidth = this.cameraInfo.getWidth() * faceScale;
            float gridHeight = this.cameraInfo.getHeight() * faceScale;
            float startX = guideRect.centerX() - gridWidth / 2;
            float startY = guideRect.centerY() - gridHeight / 2;
            float endX = gridWidth / 2 + guideRect.centerX();
            float endY = guideRect.centerY() + gridHeight / 2;

            // With faceScale still 0 the step is 0 and no grid is built.
            while (gridWidth > 0 && gridHeight > 0) {

                startX -= gridWidth;
                startY -= gridHeight;
                endX += gridWidth;
                endY += gridHeight;

                // The covering rect itself is not stored.
                if (startX < 0 && startY < 0
                        && endX > this.cameraInfo.getWidth()
                        && endY > this.cameraInfo.getHeight()) {
                    requestLayout();
                    return;
                }

                RectF rectF = new RectF();
                rectF.set(startX, startY, endX, endY);
                gridRects.add(rectF);
            }
        }

    }

    /**
     * set rotation angle, and rotate the count/hint views for the new orientation
     */

    public final void setOrientation(int rotation) {

        // Replaces guideRect, so a zoomed guide from setZoom is discarded.
        this.rotation = rotation;

        // The count and hint views rotate only when both have been set.
        if (countText != null && hintView != null) {

            countText.setRotation(this.rotation);
            hintView.setRotation(this.rotation);

        }

        this.applyRotation(rotation);
    }

    /**
     * Parameters shadow the fields of the same name and only set the matrix. Example: 1080 and
     * 1920 give scales 1.6875 and 4.0.
     */
    public final void setSurfaceSize(int shortEdge, int longEdge) {
        scaleMatrix.setScale(shortEdge / (float) refWidth, longEdge / (float) refHeight);
    }

    public final void setOverlayView(View view) {
        this.overlayView = view;
    }

    public final void setHintView(ImageView hintView) {
        this.hintView = hintView;
    }

    public final void setCountText(TextView countText) {
        this.countText = countText;
    }

    public final void setController(DockManager controller) {
        this.controller = controller;
    }

    public final void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public final void setGestureListener(ActionListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public final void setCountdownListener(CountdownCallback countdownListener) {
        this.countdownListener = countdownListener;

    }

    /**
     * Gimbal dock devices force full preview; the guide is rebuilt either way.
     */
    public final void setFullPreview(boolean fullPreview) {
        this.fullPreview = fullPreview;
        if (isPreviewMode())
            this.fullPreview = true;
        this.applyRotation(rotation);

    }

    /**
     * Per-frame entry point; has180Orientation is passed to drawFaces as the flip flag.
     */
    public final void onFacesDetected(Rect[] faces, boolean has180Orientation,
                                boolean active) {

        // A null canvas means the surface is not ready, and the frame is dropped with no state
        // change.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            // CLEAR erases the previous frame's boxes so only the current faces show.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            setDetection(active);
            if (!active)
            {
                hasFaces = false;
                drawFaces(canvas, faces, has180Orientation);
            } else {
                // Null or empty faces take the no-face branch of drawFaces.
                if (faces == null || faces.length == 0)
                    hasFaces = false;
                else
                    hasFaces = true;
                drawFaces(canvas, faces, has180Orientation);


            }
            getHolder().unlockCanvasAndPost(canvas);
        }

    }

    /**
     * onFacesDetected sets hasFaces again on its next call.
     */
    public final void clearFaces() {

        hasFaces = false;
        invalidate();

    }

    /**
     * zoom is an index into the camera's zoom ratio list; values are percentages, so 200 means 2x.
     */
    public final void setZoom(int zoom) {
        if (cameraView != null) {
            List<Integer> zoomRatios = cameraView.getZoomRatios();
            // Indexes past the list end are ignored.
            if (zoomRatios != null && zoomRatios.size() > 0 && zoom < zoomRatios.size()) {
                zoomScale = zoomRatios.get(zoom) / 100f;
                if (fullPreview) {
                    // Example: a 300x200 guide at ratio 200 becomes 600x400 around the same
                    // center.
                    float newBoxW = (boxWidth / 2) * zoomScale;
                    float newBoxH = (boxHeight / 2) * zoomScale;
                    float startX = guideRect.centerX() - newBoxW;
                    float startY = guideRect.centerY() - newBoxH;
                    float endX = guideRect.centerX() + newBoxW;
                    float endY = guideRect.centerY() + newBoxH;

                    guideRect.set(startX, startY, endX, endY);
                }

            }
        }

    }

    /**
     * Changes faceScale only when a custom tracking speed is set and the alternate product is not
     * chosen; speeds other than 0, 1 or 2 leave it unchanged.
     */
    public final void updateFaceScale() {


        if (SettingsStore.isTrackingSpeedCustom(getContext())
                && !ProductCatalog.isAlternateProductChosen(getContext())) {
            int speed = SettingsStore.getTrackingSpeed(getContext());
            if (speed == 0)
                faceScale = smallSizeRatio;
            else if (speed == 1)
                faceScale = mediumSizeRatio;
            else if (speed == 2)
                faceScale = largeSizeRatio;
        }

    }

    /**
     * Applies the detection state and marks no faces until the next frame arrives.
     */
    public final void refreshDetection(boolean active) {

        setDetection(active);
        hasFaces = false;
        invalidate();

    }

    /**
     * Forgets the last sent command so the next direction goes out even if identical.
     */
    public final void resetTracking() {

        lastX = 0;
        lastY = 0;
        lastGuidance = 0;

    }

    /**
     * Takes effect on the next frame; no timers or countdown are reset here.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Full stop: halts the dock and countdown, drops the sticky face, hides the hint and clears
     * the capture count.
     */
    public final void reset() {

        resetController();

        stopCountdown();

        // Without a last face the pickers start again from the widest face.
        lastFaceRect = null;
        if (hintView != null)
            hintView.setVisibility(View.GONE);
        trackCount = 0;

    }
}
