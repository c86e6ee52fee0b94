/*
 * Draws face-detection boxes on a transparent SurfaceView over the camera preview and uses the
 * faces to steer a connected dock and run a photo self-timer. Each updateFaces call locks the
 * surface canvas, clears it and hands the faces to drawFaces, which maps them from the 640x480
 * detection frame into view pixels through transformMatrix, draws boxes and dispatches on
 * detectMode. When the chosen face or face group is off the target area, updateGuideDirection
 * sends a direction command to the dock and sets hasLocked. When it is on target, resetController
 * stops the dock and tryStartCountdown posts countdownRunnable, whose CountDownTimer updates
 * countText and ends by taking a picture through cameraView. The counting, hasLocked and
 * lastDirection fields tie these steps together across frames, and countText and cameraView are
 * dereferenced without null checks, so their setters need to run before faces reach those paths.
 */
package com.torrodor.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrodor.ble.DockManager;
import com.torrodor.countdown.CountdownCallback;
import com.torrodor.camera.guide.ActionListener;
import com.torrodor.camera.guide.DirectionHints;
import com.torrodor.camera.guide.FaceGeometry;
import com.torrodor.camera.guide.OrientationInfo;
import com.torrodor.camera.guide.OrientationMode;
import com.torrodor.camera.guide.PaintFactory;
import com.torrodor.device.DeviceInfo;
import com.torrodor.lib.SettingsStore;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.widget.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@RequiresApi(api = 18)
public class StickFaceSurfaceView extends SurfaceView {
    /**
     * Size of the frame that face rects are expressed in; setViewSize scales to the view with the
     * same 640 and 480 written as literals.
     */
    private final int previewWidth = 640;
    private final int previewHeight = 480;
    private ActionListener actionListener;
    /**
     * Target area in view pixels that the face centre is measured against; updateCenterRect
     * rebuilds it on rotation and size changes.
     */
    private RectF centerRect;
    private int rotation;
    /**
     * Chooses the handling in drawFaces: 1 nearest single face, 2 pair, 3 group, 4 and 11 a
     * tracked single face. The initial -1 matches no switch case.
     */
    private int detectMode = -1;
    private boolean hasFaces;
    /**
     * Mapped box of the face currently being drawn in the per-face loop; overwritten for every
     * face.
     */
    private RectF mappedRect;
    private View overlayView;
    private TextView countText;
    private CountdownCallback countdownCallback;
    private Paint boxPaint;
    /**
     * Face picked on the previous frame and when it was picked; within 1000 ms the face nearest to
     * it is preferred, so the choice does not jump to another face that happens to be wider.
     */
    private Rect lastFaceRect;
    private long lastFaceTime;
    private RectF mappedFaceRect;
    /**
     * Counts pair-mode frames where the faces are too far apart or off target, and wraps back to 0
     * once it passes 15.
     */
    private int missCount = 0;
    /**
     * True once pair mode has found two close, centred faces; while true, pair mode draws no
     * per-face boxes.
     */
    private boolean matched = false;
    private OrientationInfo layoutHelper;
    /**
     * Scales the 640x480 detection frame to the view; it stays identity until setViewSize runs.
     */
    private Matrix transformMatrix;
    private boolean faceDetectEnabled;
    /**
     * Short and long display dimensions, independent of which way the display is held.
     */
    private int shortSide;
    private int longSide;
    private DockManager controller;
    /**
     * Faces of the current frame, rebuilt on every frame that has faces and sorted widest first.
     */
    private ArrayList<Rect> faceRects;
    private OrientationMode orientation;
    private CameraView cameraView;
    /**
     * Device rotation, kept apart from the display rotation; portrait handling and the target rect
     * read it.
     */
    private int deviceRotation;
    /**
     * True from startCountdown until cancelCountdown; callers check it so a running countdown is
     * not restarted each frame.
     */
    private boolean counting;
    private int countdownSeconds;
    /**
     * Set when a direction command has been issued. Outside the group cases in tryStartCountdown,
     * a countdown starts only after such a lock, and a capture clears it again.
     */
    private boolean hasLocked;
    private CountDownTimer countDownTimer;
    private ImageView indicatorView;
    private Handler handler;
    private DisplayMetrics displayMetrics;
    /**
     * Grid spacing derived from the display in init; only spacingY is read, as the dead-zone size
     * in toDirectionCode.
     */
    private int spacingX;
    private int spacingY;
    /**
     * Horizontal limits in view pixels; a box touching or crossing either one is not drawn.
     */
    private int boundLeft;
    private int boundRight;
    private Runnable countdownRunnable;
    /**
     * Last direction code sent to the dock: -1 at start and after reset, 0 after a stop. Comparing
     * against it keeps a repeated code from being resent on every frame.
     */
    private byte lastDirection;
    /**
     * Shift from display coordinates to view coordinates, set in setViewSize.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Builds the countdown runnable before calling init, so the runnable exists before any frame
     * can start a countdown.
     */
    public StickFaceSurfaceView(Context context) {
        super(context);
        transformMatrix = new Matrix();
        handler = new Handler();
        faceDetectEnabled = false;
        counting = false;
        hasLocked = false;
        countdownSeconds = 0;
        // Posted by startCountdown; each run starts a new CountDownTimer and keeps it in
        // countDownTimer so cancelCountdown can stop it.
        countdownRunnable = new Runnable() {
            private int lastSecond;

            @Override
            public final void run() {
                // Starting at the full count means the first ticks, which round to that same
                // value, change nothing.
                lastSecond = countdownSeconds;
                // The extra 50 ms per second pads the timer. For 3 seconds it runs 3150 ms, and
                // the shown value lastSecond + 1 steps 3, 2, 1 as the remaining time drops below
                // 2.5 s, 1.5 s and 0.5 s.
                final int totalMs = (countdownSeconds * 1000) + (countdownSeconds * 50);
                countDownTimer = new CountDownTimer(totalMs, 100) {
                    @Override
                    public final void onTick(long millisUntilFinished) {
                        // Ends the timer on its next tick once counting has been cleared.
                        if (!counting) {
                            cancel();
                        } else {
                            if (Math.round((float) millisUntilFinished / 1000.0F)
                                    != lastSecond) {
                                lastSecond = Math.round((float) millisUntilFinished / 1000.0F);
                                ViewHelper.animateTick(countText);
                                if (countdownCallback != null) {
                                    // The callback gets the same number that is shown on screen.
                                    countdownCallback.onCountdownTick(lastSecond + 1);
                                }
                                countText.setText("" + (lastSecond + 1));
                            }
                        }
                    }

                    @Override
                    public final void onFinish() {
                        // Counting is checked here and again after the 250 ms delay, so a cancel
                        // during that gap drops the shot.
                        if (counting) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (counting) {
                                        cameraView.takePicture();
                                        if (actionListener != null) {
                                            // The listener learns which mode fired; other modes
                                            // take the picture without notifying it.
                                            if (detectMode == 1) {
                                                actionListener.onSingleCapture();
                                            } else if (detectMode == 2) {
                                                actionListener.onPairCapture();
                                            } else if (detectMode == 3) {
                                                actionListener.onGroupCapture();
                                            }
                                        }
                                        // Clearing hasLocked makes the next countdown wait for a
                                        // new lock, and cancelCountdown, which acts here because
                                        // counting is still true, hides the text and ends the
                                        // timer.
                                        hasLocked = false;
                                        cancelCountdown();
                                    }
                                }
                            }, 250);
                        }
                    }
                }.start();
            }
        };
        // -1 differs from 0, so the first resetController call still sends a stop.
        lastDirection = -1;
        init(context);
    }

    /**
     * Same setup as the single-argument constructor, for inflation with layout attributes.
     */
    public StickFaceSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        transformMatrix = new Matrix();
        handler = new Handler();
        faceDetectEnabled = false;
        counting = false;
        hasLocked = false;
        countdownSeconds = 0;
        countdownRunnable = new Runnable() {
            private int lastSecond;

            @Override
            public final void run() {
                // Mirrors the countdown logic of the other constructor: padded timer, rounded
                // seconds, capture 250 ms after finishing.
                lastSecond = countdownSeconds;
                final int totalMs = (countdownSeconds * 1000) + (countdownSeconds * 50);
                countDownTimer = new CountDownTimer(totalMs, 100) {
                    @Override
                    public final void onTick(long millisUntilFinished) {
                        if (!counting) {
                            cancel();
                        } else {
                            if (Math.round((float) millisUntilFinished / 1000.0F)
                                    != lastSecond) {
                                lastSecond = Math.round((float) millisUntilFinished / 1000.0F);
                                ViewHelper.animateTick(countText);
                                if (countdownCallback != null) {
                                    countdownCallback.onCountdownTick(lastSecond + 1);
                                }
                                countText.setText("" + (lastSecond + 1));
                            }
                        }
                    }

                    @Override
                    public final void onFinish() {
                        if (counting) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (counting) {
                                        cameraView.takePicture();
                                        if (actionListener != null) {
                                            if (detectMode == 1) {
                                                actionListener.onSingleCapture();
                                            } else if (detectMode == 2) {
                                                actionListener.onPairCapture();
                                            } else if (detectMode == 3) {
                                                actionListener.onGroupCapture();
                                            }
                                        }
                                        hasLocked = false;
                                        cancelCountdown();
                                    }
                                }
                            }, 250);
                        }
                    }
                }.start();
            }
        };
        lastDirection = -1;
        init(context);
    }

    // 2 when the offset exceeds half the vertical spacing, otherwise 0
    private int toDirectionCode(float offset) {
        // With a short side of 1080, spacingY is 216, so any offset above 108 px gives 2.
        return offset > this.spacingY * 0.5D ? 2 : 0;
    }

    private void init(Context context) {
        // Assigns the short and long sides by comparing height and width, so they are the same in
        // portrait and landscape.
        this.displayMetrics = CameraHelper2.getDisplayMetrics2(context);
        if (this.displayMetrics.heightPixels > this.displayMetrics.widthPixels) {
            this.shortSide = this.displayMetrics.widthPixels;
            this.longSide = this.displayMetrics.heightPixels;
        } else {
            this.shortSide = this.displayMetrics.heightPixels;
            this.longSide = this.displayMetrics.widthPixels;
        }
        this.hasFaces = false;
        this.boxPaint = PaintFactory.createPaint(Color.parseColor("#fff000"), 10);
        this.mappedRect = new RectF();
        this.centerRect = new RectF();
        this.mappedFaceRect = new RectF();
        // For a 1920x1080 display, integer division gives spacingX 213 and spacingY 216.
        this.spacingX = (this.longSide / 9);
        this.spacingY = (this.shortSide / 5);
        new StringBuilder("spacingX:")
                .append(this.spacingX)
                .append(" spacingY:")
                .append(this.spacingY);
        this.layoutHelper = new OrientationInfo(this.displayMetrics, this.rotation);
        // An empty product choice, or one particular product name, selects sensor-driven
        // orientation; every other product uses portrait handling.
        String productName = ProductCatalog.getChoiceProduct(context);
        if ((productName.length() <= 0) || (productName.equals("Stick-Agan"))) {
            setOrientation(OrientationMode.ORIENTATION_SENSOR);
        } else {
            setOrientation(OrientationMode.ORIENTATION_PORTRAIT);
        }
        // Needs layoutHelper to exist because it rebuilds centerRect; rotation is still 0 here.
        applyRotation(this.rotation);
        // margin is half the space left on the long side by a 4:3 frame at the short side's
        // height. For 1920x1080: 1080 * 1.33 = 1436.4, 1920 - 1436.4 truncates to 483, and 483 / 2
        // = 241, so boundRight = 1920 - 482 = 1438.
        int margin = (int) (this.longSide - this.shortSide * 1.33F) / 2;
        this.boundLeft = 0;
        this.boundRight = (this.longSide - 2 * margin);
    }

    /**
     * Mode 1. Runs only after drawFaces has filled and sorted faceRects from a non-empty array, so
     * index 0 exists. It draws the chosen face and either starts the countdown or sends a
     * direction.
     */
    private void drawNearestFace(Canvas canvas) {
        Rect nearestFace = faceRects.get(0);
        if ((this.lastFaceRect != null)
                && (System.currentTimeMillis() - this.lastFaceTime < 1000L)) {
            nearestFace = FaceGeometry.nearest(this.lastFaceRect, this.faceRects);
        }
        // Falls back to the widest face when no nearest face is returned.
        if (nearestFace == null) {
            nearestFace = this.faceRects.get(0);
        }
        this.lastFaceRect = nearestFace;
        this.lastFaceTime = System.currentTimeMillis();
        this.mappedFaceRect = FaceGeometry.toRectF(nearestFace,
                this.cameraView.getCameraId(), this.transformMatrix);
        if (!isOutOfBounds(this.mappedFaceRect, this.boundLeft, this.boundRight)) {
            drawBox(canvas, this.mappedFaceRect, this.boxPaint);
        }
        // When the face is centred, isFaceCentered has already tried to start the countdown;
        // otherwise the offset decides.
        if (!isFaceCentered(1)) {
            // Only the second offset slot is tested. A small offset counts as on target and can
            // start the countdown; a large one sends a direction.
            int direction = toDirectionCode(computeOffset(new float[2])[1]);
            if (direction == 0) {
                tryStartCountdown();
            } else {
                updateGuideDirection(this.mappedFaceRect, 1, direction);
            }
        }
    }

    /**
     * With an overlay view, the view is measured and laid out at the box size and drawn at the
     * box's corner; without one, the box outline is drawn with the given paint.
     */
    private void drawBox(Canvas canvas, RectF box, Paint paint) {
        if (this.overlayView != null) {
            int width = (int) (box.right - box.left);
            int height = (int) (box.bottom - box.top);
            this.overlayView.measure(width, height);
            this.overlayView.layout((int) box.left, (int) box.top,
                    (int) box.right,
                    (int) box.bottom);
            // save and restore keep the translate from shifting anything drawn later on this
            // canvas.
            canvas.save();
            canvas.translate(box.left, box.top);
            this.overlayView.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawRect(box, paint);
        }
    }

    /**
     * Does nothing while detection is disabled. With faces, it copies them into faceRects, draws
     * per-face boxes for some modes, sorts and dispatches on detectMode. With none, it stops the
     * dock and the countdown.
     */
    private void drawFaces(Canvas canvas, Rect[] faces, boolean mirror) {
        if (faceDetectEnabled) {
            if (hasFaces) {
                this.faceRects = new ArrayList<>();
                Rect[] faceArray;
                int count = (faceArray = faces).length;
                int index = 0;
                while (index < count) {
                    Rect face = faceArray[index];
                    this.faceRects.add(face);
                    this.mappedRect = FaceGeometry.toRectF(face, mirror, this.transformMatrix);
                    // Pair mode draws each face that stays inside the bounds, but only until a
                    // pair has matched.
                    if (this.detectMode == 2) {
                        if ((!matched)
                                && !(this.mappedRect.left <= boundLeft)
                                && !(this.mappedRect.right >= boundRight)) {
                            drawBox(canvas, this.mappedRect, this.boxPaint);
                        }
                    } else if ((this.detectMode != 11)
                            && (this.detectMode != 12)
                            && (this.detectMode != 13)
                            && (this.detectMode != 1)
                            && (this.detectMode != 4)
                            && !(this.mappedRect.left <= this.boundLeft)
                            && !(this.mappedRect.right >= this.boundRight)) {
                        drawBox(canvas, this.mappedRect, this.boxPaint);
                    }
                    index++;
                }
                // largest face first
                Collections.sort(this.faceRects, new Comparator() {
                    @Override
                    public final int compare(Object first, Object second) {
                        Rect firstRect = (Rect) first;
                        return ((Rect) second).width() - firstRect.width();
                    }
                });
                switch (this.detectMode) {
                    case 1:
                        drawNearestFace(canvas);
                        break;
                    case 2:
                        // Pair handling needs exactly two faces. The two widest form the union box
                        // that is compared against the target.
                        if (faces.length == 2) {
                            int cameraId = this.cameraView.getCameraId();
                            Rect leftRect = this.faceRects.get(0);
                            Rect rightRect = this.faceRects.get(1);
                            this.mappedFaceRect = FaceGeometry.unionRectF(leftRect, rightRect,
                                    cameraId, this.transformMatrix);
                            RectF leftMapped = FaceGeometry.toRectF(leftRect,
                                    cameraId, this.transformMatrix);
                            RectF rightMapped = FaceGeometry.toRectF(rightRect,
                                    cameraId, this.transformMatrix);
                            // Straight-line distance between the two mapped face centres.
                            float deltaX = Math.abs(leftMapped.centerX() - rightMapped.centerX());
                            float deltaY = Math.abs(leftMapped.centerY() - rightMapped.centerY());
                            float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                            int offsetDir = toDirectionCode(computeOffset(new float[2])[1]);
                            if (offsetDir == 0) {
                                resetController();
                                // Two faces 100 px wide count as close when their centres are less
                                // than (100 + 100) * 1.2 = 240 px apart.
                                if (distance < (leftMapped.width() + rightMapped.width()) * 1.2F) {
                                    if (!this.counting) {
                                        if (this.indicatorView != null) {
                                            this.indicatorView.setVisibility(View.VISIBLE);
                                        }
                                        this.matched = true;
                                        // Starts only if a direction command locked on earlier;
                                        // otherwise the pair waits while matched.
                                        if ((!this.counting) && (this.hasLocked)) {
                                            startCountdown();
                                        }
                                        this.missCount = 0;
                                    }
                                } else {
                                    // Faces too far apart: the match is dropped and any countdown
                                    // is cancelled.
                                    this.matched = false;
                                    if (this.indicatorView != null) {
                                        this.indicatorView.setVisibility(View.GONE);
                                    }
                                    cancelCountdown();
                                    this.missCount += 1;
                                    if (this.missCount > 15) {
                                        this.missCount = 0;
                                    }
                                }
                            } else if (!this.counting) {
                                this.matched = false;
                                if (this.indicatorView != null) {
                                    this.indicatorView.setVisibility(View.GONE);
                                }
                                this.missCount += 1;
                                if (this.missCount > 15) {
                                    this.missCount = 0;
                                }
                                updateGuideDirection(this.mappedFaceRect, 2, offsetDir);
                            }
                        } else {
                            // With a face count other than two, a running countdown is left to
                            // finish; otherwise motion and countdown stop.
                            if (this.counting) {
                                break;
                            }
                            stopAll();
                        }
                        break;
                    case 3:
                        // Group mode uses one box spanning all faces as the position to centre.
                        int groupCameraId = this.cameraView.getCameraId();
                        this.mappedFaceRect = FaceGeometry.groupRectF(this.faceRects,
                                groupCameraId, this.transformMatrix);
                        int groupOffsetCode = toDirectionCode(computeOffset(new float[2])[1]);
                        if (groupOffsetCode == 0) {
                            // On target, it tries to start unless the face limit is met and a
                            // countdown is already running.
                            if ((!hasEnoughFaces())
                                    || (!this.counting)) {
                                tryStartCountdown();
                            }
                        } else {
                            updateGuideDirection(this.mappedFaceRect, 3, groupOffsetCode);
                        }
                        break;
                    case 4:
                        drawFollowFace(canvas);
                        break;
                    case 11:
                        drawTrackedFace(canvas);
                        break;
                    default:
                        break;
                }
            } else {
                // No faces: stop the dock and any countdown; pair mode also hides its indicator.
                canvas.drawColor(Color.TRANSPARENT);
                stopAll();
                if (this.detectMode == 2
                        && this.indicatorView != null) {
                    this.indicatorView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the mode that computeOffset and updateGuideDirection branch on.
     */
    private void setOrientation(OrientationMode orientationMode) {
        this.orientation = orientationMode;
        new StringBuilder("name:").append(this.orientation.name());
        new StringBuilder("ordinal:").append(this.orientation.ordinal());
    }

    /**
     * Touching a bound counts as outside; for example, a box with left 0 and boundLeft 0 is out.
     */
    private static boolean isOutOfBounds(RectF box, int left, int right) {
        return (box.left <= left) || (box.right >= right);
    }

    // offset of the face centre from the centre area, ordered for the current orientation
    private float[] computeOffset(float[] offsets) {
        // In sensor mode, or with a 90 or 270 rotation, slot 1 holds the horizontal distance;
        // otherwise slot 1 holds the vertical distance. A rotation value outside 0/90/180/270
        // leaves both slots at the caller's zeros.
        if (this.orientation == OrientationMode.ORIENTATION_SENSOR) {
            offsets[0] =
                    Math.abs(this.mappedFaceRect.centerY() - this.centerRect.centerY());
            offsets[1] =
                    Math.abs(this.mappedFaceRect.centerX() - this.centerRect.centerX());
        } else if (this.orientation == OrientationMode.ORIENTATION_PORTRAIT) {
            // Portrait handling chooses by device rotation; the final branches use display
            // rotation.
            if ((this.deviceRotation == 0) || (this.deviceRotation == 180)) {
                offsets[0] =
                        Math.abs(this.mappedFaceRect.centerX() - this.centerRect.centerX());
                offsets[1] =
                        Math.abs(this.mappedFaceRect.centerY() - this.centerRect.centerY());
            } else if ((this.deviceRotation == 270) || (this.deviceRotation == 90)) {
                offsets[0] =
                        Math.abs(this.mappedFaceRect.centerY() - this.centerRect.centerY());
                offsets[1] =
                        Math.abs(this.mappedFaceRect.centerX() - this.centerRect.centerX());
            }
        } else if ((this.rotation == 0) || (this.rotation == 180)) {
            offsets[0] =
                    Math.abs(this.mappedFaceRect.centerX() - this.centerRect.centerX());
            offsets[1] =
                    Math.abs(this.mappedFaceRect.centerY() - this.centerRect.centerY());
        } else if ((this.rotation == 270) || (this.rotation == 90)) {
            offsets[0] =
                    Math.abs(this.mappedFaceRect.centerY() - this.centerRect.centerY());
            offsets[1] =
                    Math.abs(this.mappedFaceRect.centerX() - this.centerRect.centerX());
        }
        return offsets;
    }

    /**
     * Mode 4. It picks and draws a face like mode 1, but on target it only stops the dock and
     * never starts a countdown.
     */
    private void drawFollowFace(Canvas canvas) {
        Rect trackedFace = this.faceRects.get(0);
        if ((this.lastFaceRect != null)
                && (System.currentTimeMillis() - this.lastFaceTime < 1000L)) {
            trackedFace = FaceGeometry.nearest(this.lastFaceRect, this.faceRects);
        }
        if (trackedFace == null) {
            trackedFace = this.faceRects.get(0);
        }
        this.lastFaceRect = trackedFace;
        this.lastFaceTime = System.currentTimeMillis();
        this.mappedFaceRect = FaceGeometry.toRectF(trackedFace,
                this.cameraView.getCameraId(), this.transformMatrix);
        if (!isOutOfBounds(this.mappedFaceRect, this.boundLeft, this.boundRight)) {
            drawBox(canvas, this.mappedFaceRect, this.boxPaint);
        }
        if (!isFaceCentered(4)) {
            int offsetCode = toDirectionCode(computeOffset(new float[2])[1]);
            if (offsetCode == 0) {
                resetController();
            } else {
                updateGuideDirection(this.mappedFaceRect, 4, offsetCode);
            }
        }
    }

    /**
     * Turns the face's quadrant relative to the target into a direction code, then stops or moves
     * the dock. The callers shown pass a nonzero toDirectionCode result as speed, so it is always
     * 2, and it goes out as the command's third argument.
     */
    private void updateGuideDirection(RectF faceRect, int mode, int speed) {
        byte direction = 0;
        // A face centre level with the target on either axis matches no quadrant and leaves
        // direction 0, which leads to a stop below.
        if (this.orientation == OrientationMode.ORIENTATION_SENSOR) {
            RectF center = this.centerRect;
            int displayRotation = this.rotation;
            int cameraId = this.cameraView.getCameraId();
            direction = 0;
            if ((faceRect.centerX() > center.centerX())
                    && (faceRect.centerY() < center.centerY())) {
                // Rotations 0 and 90 share one mapping, and 180 and 270 share the opposite one.
                if (displayRotation == 0) {
                    direction = 37;
                } else if (displayRotation == 180) {
                    direction = 39;
                } else if (displayRotation == 270) {
                    direction = 39;
                } else if (displayRotation == 90) {
                    direction = 37;
                }
            } else if ((faceRect.centerX() > center.centerX())
                    && (faceRect.centerY() > center.centerY())) {
                if (displayRotation == 0) {
                    direction = 38;
                } else if (displayRotation == 180) {
                    direction = 40;
                } else if (displayRotation == 270) {
                    direction = 40;
                } else if (displayRotation == 90) {
                    direction = 38;
                }
            } else if ((faceRect.centerX() < center.centerX())
                    && (faceRect.centerY() < center.centerY())) {
                if (displayRotation == 0) {
                    direction = 40;
                } else if (displayRotation == 180) {
                    direction = 38;
                } else if (displayRotation == 270) {
                    direction = 38;
                } else if (displayRotation == 90) {
                    direction = 40;
                }
            } else if ((faceRect.centerX() < center.centerX())
                    && (faceRect.centerY() > center.centerY())) {
                if (displayRotation == 0) {
                    direction = 39;
                } else if (displayRotation == 180) {
                    direction = 37;
                } else if (displayRotation == 270) {
                    direction = 37;
                } else if (displayRotation == 90) {
                    direction = 39;
                }
            }
            // camera 0 swaps the hints to their opposite
            if ((direction != 0) && (cameraId == 0)) {
                if (direction == 37) {
                    direction = 39;
                } else if (direction == 38) {
                    direction = 40;
                } else if (direction == 39) {
                    direction = 37;
                } else if (direction == 40) {
                    direction = 38;
                }
            }
        } else if (this.orientation == OrientationMode.ORIENTATION_PORTRAIT) {
            // Portrait handling delegates to DirectionHints with the device rotation and camera
            // id.
            direction = DirectionHints.getRotationHint(faceRect, this.centerRect,
                    this.deviceRotation, this.cameraView.getCameraId());
        }
        // In group mode with enough faces and a countdown running, guidance is skipped so movement
        // cannot cancel the countdown.
        if ((mode != 3)
                || (!hasEnoughFaces())
                || (!this.counting)) {
            if (direction == 0) {
                resetController();
            } else {
                // Any movement cancels a running countdown.
                cancelCountdown();
                // The command is sent only when the code changes. lastDirection updates even when
                // no device is connected, so the code is not sent again after a device connects
                // until the direction changes.
                if (this.lastDirection != direction) {
                    this.lastDirection = direction;
                    if ((this.controller != null)
                            && (this.controller.getConnectedDevice() != null)) {
                        if (this.controller.getConnectedDevice().connected) {
                            this.controller.getConnectedDevice().sendParamCommand(direction, 0, speed);
                        }
                    }
                }
                // Records that guidance happened, which unlocks countdowns for the modes that
                // require it.
                this.hasLocked = true;
            }
        }
    }

    /**
     * Stops the dock first, then the countdown.
     */
    private void stopAll() {
        resetController();
        cancelCountdown();
    }

    /**
     * Mode 11. It behaves like mode 4: it draws the chosen face, stops the dock when on target and
     * otherwise sends a direction.
     */
    private void drawTrackedFace(Canvas canvas) {
        Rect trackedFace = this.faceRects.get(0);
        if ((this.lastFaceRect != null)
                && (System.currentTimeMillis() - this.lastFaceTime < 1000L)) {
            trackedFace = FaceGeometry.nearest(this.lastFaceRect, this.faceRects);
        }
        if (trackedFace == null) {
            trackedFace = this.faceRects.get(0);
        }
        this.lastFaceRect = trackedFace;
        this.lastFaceTime = System.currentTimeMillis();
        this.mappedFaceRect = FaceGeometry.toRectF(trackedFace,
                this.cameraView.getCameraId(), this.transformMatrix);
        if (!isOutOfBounds(this.mappedFaceRect, this.boundLeft, this.boundRight)) {
            drawBox(canvas, this.mappedFaceRect, this.boxPaint);
        }
        if (!isFaceCentered(11)) {
            int offsetCode = toDirectionCode(computeOffset(new float[2])[1]);
            if (offsetCode == 0) {
                resetController();
            } else {
                updateGuideDirection(this.mappedFaceRect, 11, offsetCode);
            }
        }
    }

    /**
     * counting is set before anything is posted so that same-frame checks see it. Any pending post
     * is removed, and the delay is 2500 ms when group mode has enough faces, otherwise 1000 ms.
     */
    private void startCountdown() {
        this.counting = true;
        this.countText.setVisibility(View.VISIBLE);
        this.handler.removeCallbacks(this.countdownRunnable);
        if ((this.detectMode == 3)
                && (hasEnoughFaces())) {
            this.handler.postDelayed(this.countdownRunnable, 2500L);
        } else {
            this.handler.postDelayed(this.countdownRunnable, 1000L);
        }
    }

    /**
     * Does nothing unless counting. Otherwise it clears and hides the text and indicator, removes
     * a pending start and cancels a running timer.
     */
    private void cancelCountdown() {
        if (this.counting) {
            this.countText.setText("");
            this.countText.setVisibility(View.GONE);
            if (this.indicatorView != null) {
                this.indicatorView.setVisibility(View.GONE);
            }
            this.counting = false;
            this.handler.removeCallbacks(this.countdownRunnable);
            if (this.countDownTimer != null) {
                this.countDownTimer.cancel();
                this.countDownTimer = null;
            }
        }
    }

    /**
     * Passes the rotation to layoutHelper before rebuilding the target, since buildTargetRect
     * reads it.
     */
    private void applyRotation(int newRotation) {
        this.layoutHelper.setRotation(newRotation);
        updateCenterRect();
    }

    /**
     * Stops the dock, then decides by mode. In group mode, reaching the face limit starts the
     * countdown without a lock; with the limit setting on and too few faces nothing starts; with
     * it off and too few faces a lock is needed, as in every other mode.
     */
    private void tryStartCountdown() {
        resetController();
        boolean limitTake = SettingsStore.getFaceTrackingMultiLimitTake(getContext());
        if ((this.detectMode != 3)
                || ((!limitTake) && (!hasEnoughFaces()))) {
            if ((!this.counting) && (this.hasLocked)) {
                startCountdown();
            }
        } else if ((!this.counting) && ((!limitTake) || (hasEnoughFaces()))) {
            startCountdown();
        }
    }

    /**
     * Returns true only when the device model equals one of the two names checked, ignoring case,
     * and the target contains the face centre. In that case mode 1 tries to start the countdown
     * and modes 4 and 11 stop the dock. On any other model it returns false, so callers go on to
     * the offset test.
     */
    private boolean isFaceCentered(int mode) {
        boolean centered = true;
        if (((!DeviceInfo.model.equalsIgnoreCase("Lenovo"))
                && (!DeviceInfo.model.equalsIgnoreCase("Asus")))
                || !this.centerRect.contains(this.mappedFaceRect.centerX(),
                        this.mappedFaceRect.centerY())) {
            centered = false;
        } else {
            if (mode == 1) {
                tryStartCountdown();
            }
            if ((mode == 4) || (mode == 11)) {
                resetController();
            }
        }
        return centered;
    }

    /**
     * False before any faces have arrived. For example, a limit of 3 needs at least three faces in
     * faceRects.
     */
    private boolean hasEnoughFaces() {
        return (this.faceRects != null)
                && (this.faceRects.size() >= SettingsStore.getFaceTrackingMultiLimit(
                getContext()));
    }

    /**
     * Sends a stop only when the last code was not already 0, so repeated on-target frames do not
     * resend it. A null controller still resets the code.
     */
    private void resetController() {
        if (this.lastDirection != 0) {
            if (this.controller != null) {
                this.controller.stopMoving();
            }
            this.lastDirection = 0;
        }
    }

    public final void updateCenterRect() {
        // Reads deviceRotation and layoutHelper as they are at the time of the call.
        this.centerRect =
                FaceGeometry.buildTargetRect(getContext(), this.deviceRotation, this.layoutHelper);
        // The target is built on the display; the view lies centred on it at its own size (see
        // setViewSize), so the target moves by half the size difference into the view.
        this.centerRect.offset(this.offsetX, this.offsetY);
    }

    /**
     * Rotates the count text and indicator to match the display, then rebuilds the target for the
     * new rotation.
     */
    public final void setDisplayRotation(int displayRotation) {
        this.rotation = displayRotation;
        if (this.countText != null) {
            this.countText.setRotation(this.rotation);
        }
        if (this.indicatorView != null) {
            this.indicatorView.setRotation(this.rotation);
        }
        applyRotation(this.rotation);
    }

    public final void setViewSize(int width, int height) {
        new StringBuilder("StickFaceSurfaceView surfaceChanged width ").append(width)
                .append(" height ").append(height);

        // A 1280x960 view gives a scale of 2 on both axes.
        this.transformMatrix.setScale(width / 640.0F,
                height / 480.0F);
        // Integer division happens before conversion to float. A 1280x960 view on a 1280x720
        // display gives an offset of (0, 120), and an odd size difference loses its half pixel.
        this.offsetX = (width - this.displayMetrics.widthPixels) / 2;
        this.offsetY = (height - this.displayMetrics.heightPixels) / 2;
        updateCenterRect();
    }

    public final void setOverlayView(View view) {
        this.overlayView = view;
    }

    public final void setIndicatorView(ImageView imageView) {
        this.indicatorView = imageView;
    }

    /**
     * Needed before any countdown can start, because startCountdown uses it without a check.
     */
    public final void setCountText(TextView textView) {
        this.countText = textView;
    }

    /**
     * May be null; the dock calls are then skipped.
     */
    public final void setController(DockManager dockManager) {
        this.controller = dockManager;
    }

    /**
     * Needed before faces reach modes 1, 2, 3, 4 or 11, which read its camera id.
     */
    public final void setCameraView(CameraView view) {
        this.cameraView = view;
    }

    public final void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public final void setCountdownCallback(CountdownCallback callback) {
        this.countdownCallback = callback;
    }

    /**
     * Clears hasFaces and requests a redraw; the next updateFaces call sets both flags again.
     */
    public final void setFaceDetectEnabled(boolean enabled) {
        this.faceDetectEnabled = enabled;
        this.hasFaces = false;
        invalidate();
    }

    public final void updateFaces(Rect[] faces, boolean mirror,
                                  boolean enabled) {
        // lockCanvas returns null while the surface is unavailable, and the whole frame is then
        // skipped, state changes included.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            // CLEAR mode wipes the previous frame's boxes; a plain transparent fill would leave
            // them visible.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.faceDetectEnabled = enabled;
            if (enabled) {
                // An empty array routes drawFaces to its stop path.
                if (faces.length == 0) {
                    this.hasFaces = false;
                } else {
                    this.hasFaces = true;
                }
                drawFaces(canvas, faces, mirror);
            } else {
                this.hasFaces = false;
                // With detection off, drawFaces returns without drawing, so only the cleared
                // canvas is posted.
                drawFaces(canvas, faces, mirror);
            }
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Stops the dock and countdown, forgets the last face and hides the indicator. lastDirection
     * goes to -1 so the next stop or direction is sent.
     */
    public final void reset() {
        resetController();
        cancelCountdown();
        this.lastFaceRect = null;
        if (this.indicatorView != null) {
            this.indicatorView.setVisibility(View.GONE);
        }
        this.lastDirection = -1;
    }

    /**
     * Read at once by computeOffset and portrait hints, but the target rect only changes at the
     * next updateCenterRect, which setDisplayRotation and setViewSize trigger.
     */
    public final void setDeviceRotation(int newDeviceRotation) {
        this.deviceRotation = newDeviceRotation;
    }

    /**
     * Takes effect on the next frame passed to updateFaces.
     */
    public final void setDetectMode(int mode) {
        this.detectMode = mode;
    }

    /**
     * Read each time the countdown runnable runs, so a change affects the next countdown, not one
     * already running.
     */
    public final void setCountdownSeconds(int seconds) {
        this.countdownSeconds = seconds;
    }
}
