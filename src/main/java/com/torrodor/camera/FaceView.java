/*
 * Camera overlay that turns face detection results into drawn face boxes, direction commands for a
 * connected dock and an automatic photo countdown. onFacesDetected stores each face array, arms or
 * cancels the no-face timeout and the search helpers, and invalidates. onDraw then maps camera
 * face coordinates into the view with a fresh matrix, sorts the faces widest first and runs the
 * branch for the current mode: single face, pair, group, centring or zone tracking. Each branch
 * compares a face rectangle with focusRect through FaceGeometry.computeOffset. A non-zero offset
 * goes through dispatchFaceResult to dispatchKey, which debounces and sends a direction; a zero
 * offset stops the dock and may call startCountdown, whose timer ends in takePicture. The branches
 * share the key-state fields, the counting and pendingUpdate flags and three Handlers, and
 * setCountView, setCameraView and setCameraController must run before faces arrive because those
 * paths use the objects directly.
 */
package com.torrodor.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera.Face;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrodor.ble.CameraMessage;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.countdown.CountdownCallback;
import com.torrodor.camera.guide.ActionListener;
import com.torrodor.camera.guide.DirectionHints;
import com.torrodor.camera.guide.FaceGeometry;
import com.torrodor.camera.guide.FaceSearchHandler;
import com.torrodor.camera.guide.NoFaceHandler;
import com.torrodor.camera.guide.OrientationInfo;
import com.torrodor.camera.guide.PaintFactory;
import com.torrodor.device.DeviceInfo;
import com.torrodor.lib.AppConfig;
import com.torrodor.lib.SettingsStore;
import com.torrodor.widget.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceView extends View {

    /**
     * 调试绘制开关：设为 true 时绘制检测框、向外扩展的区域与中心区
     */
    public static boolean debugDraw = false;

    /**
     * Created anew by countdownRunnable for each countdown; stopCountdown cancels it and sets it
     * back to null.
     */
    private CountDownTimer countDownTimer;
    // 缩放比例
    private static float scaleSmall = 0.05f;
    /**
     * Together with scaleSmall and scaleLarge, these are the three values updateScale picks for
     * faceScale from tracking-speed setting index 0, 1 or 2.
     */
    private static float scaleMedium = 0.1f;
    private static float scaleLarge = 0.2f;
    /**
     * Fraction of frame width and height that updateCenterZone keeps as its clamp area; a
     * 1080x1920 frame gives a central 540x960 region.
     */
    private static float scaleHalf = 0.5f;
    /**
     * Gate used only by the pair branch of onDraw: startCountdown clears it, and the pair branch
     * sets it again when the faces drift apart or the face count is not two, so a pair that stays
     * close starts only one countdown.
     */
    private boolean allowCount = true;
    /**
     * Set once a frame needs no movement. dispatchKey compares it with lastSent, so a frame that
     * sets updated without lastSent lets an otherwise identical command through once more.
     * dispatchKey then clears it.
     */
    private boolean updated;
    /**
     * Runs noFaceRunnable and faceFoundRunnable only; faceFoundRunnable clears every callback on
     * it.
     */
    private Handler handler = new Handler();
    /**
     * mode
     * 1 跟踪单张人脸
     * 2 双人脸
     * 3 多人脸（人数需达到设置的阈值）
     * 4 居中
     * 11 中心区跟踪
     */
    private int mode = -1;
    /**
     * Mode-3 captures since the last clearFaceState; each capture starts the 3 second drawing
     * pause.
     */
    private int captureCount=0;

    /**
     * True while faceView is shown for a close pair; in mode 2 the per-face loop of onDraw skips
     * drawing boxes while it is set.
     */
    private boolean iconShown = false;
    /**
     * True from startCountdown until stopCountdown. The delayed capture and every tick recheck it,
     * so clearing it cancels a countdown already in flight.
     */
    private boolean counting = false;

    /**
     * Set when dispatchKey handles a changed command and cleared after a capture. Outside mode 3 a
     * countdown starts only while it is true, so at least one new command has to be handled
     * between shots.
     */
    private boolean pendingUpdate = false;
    /**
     * Copy of the last detecting flag; while false, onDraw does only the debug drawing.
     */
    private boolean detecting = false;
    /**
     * Posts the countdown start, the 250 ms delayed capture and skipResetRunnable.
     */
    private Handler countHandler = new Handler();
    /**
     * startCountdown and stopCountdown call this directly, so setCountView has to run before the
     * first countdown.
     */
    private TextView countText;
    /**
     * Optional indicator icon; every use checks it for null first.
     */
    private ImageView faceView;
    /**
     * Rebuilt on each onDraw pass while detecting, to map camera face coordinates into this view.
     */
    private Matrix matrix;
    /**
     * Last non-empty array given to onFacesDetected; an empty report leaves it in place and only
     * clears hasFaces.
     */
    private Face[] faces;
    /**
     * Rebuilt from faces in every onDraw pass and sorted widest first, so index 0 is the largest
     * face.
     */
    private ArrayList<Face> faceList;
    /**
     * Face followed across frames by the mode 1, 4 and 11 helpers; clearFaceState sets it to null
     * so the next frame picks the widest face again.
     */
    private Face trackedFace;
    /**
     * Set to 0 whenever onDraw sees faces.
     */
    protected int state = 0;
    // 自动搜索
    private boolean autoSearch = false;
    /**
     * Updated by the search handler's callback; while true, onDraw skips its no-face cleanup.
     */
    private boolean searching = false;
    /**
     * Prevents a second search start; set just before startSearch and cleared only by
     * onSearchFinished.
     */
    private boolean searchStarted = false;
    /**
     * Must be set before any frame with faces is drawn, since onDraw and the helpers call
     * getCameraId on it.
     */
    private CameraView cameraView;
    /**
     * Last rotation in degrees given to setDisplayRotation; setFillFrame reuses it to recompute
     * the detection area.
     */
    private int rotation = 0;
    /**
     * Rectangle that steers the dock: the selected face in modes 1, 4 and 11, the bounds of both
     * faces in mode 2, the combined bounds of all faces in mode 3.
     */
    private RectF mappedRect;
    /**
     * Carries rotation and frame size into FaceGeometry and updateCenterZone.
     */
    private OrientationInfo orientation;
    /**
     * Schedules resetRunnable and hideRunnable from onDraw.
     */
    private Handler uiHandler = new Handler();

    private boolean hitDetected = false;
    /**
     * When set, it is drawn in place of a plain rectangle for every face box.
     */
    private View overlayView;
    private Paint boxPaint;
    /**
     * 单张人脸映射到屏幕后的矩形
     */
    private RectF faceRect;
    /**
     * Target area on screen; a face inside it, or with its centre inside it, counts as framed once
     * a dock is confirmed. updateDetectionArea replaces it and applyZoom resizes it in place.
     */
    private RectF focusRect;
    /**
     * Time in milliseconds when trackedFace was last confirmed; once 1000 ms pass without
     * confirmation the widest face is taken again.
     */
    private long trackedTime;
    private Paint centerPaint;
    private Paint focusPaint;
    /**
     * With lastY, lastKeyCode and lastSent, the last command handled by dispatchKey. An identical
     * command is ignored until resetKeyState zeroes these; resetRunnable does that 500 ms after a
     * frame schedules it.
     */
    private int lastX = 0;
    private int lastY = 0;
    private byte lastKeyCode;
    /**
     * Copy of updated taken by dispatchKey and on settled frames; a mismatch with updated counts
     * as a changed command.
     */
    private boolean lastSent = false;
    /**
     * dispatchFaceResult and updateFaceDistance read this without a null check, so
     * setCameraController must run before faces are processed.
     */
    private DockManager cameraController;
    private boolean hasFaces;
    private DisplayMetrics metrics;
    /**
     * Size of the detection box taken at construction. applyZoom scales from this size rather than
     * from the current focusRect, so repeated zoom changes do not compound.
     */
    private float rectWidth;
    private float rectHeight;
    /**
     * Ratio from the camera zoom table divided by 100; a table entry of 150 gives 1.5.
     */
    private float zoomScale = 1.0F;
    // 人脸左侧边界
    private int leftBound;
    // 人脸右侧边界
    private int rightBound;
    /**
     * Latched by drawFaceInZone once the face centre leaves centerZone, and cleared when the face
     * reaches its target or detection stops, so small moves inside the zone do not move the dock.
     */
    private boolean needsAdjust = false;
    /**
     * Chooses the focus rectangle shape and is passed to computeOffset; setFillFrame forces it
     * true while the dock check passes.
     */
    private boolean fillFrame = true;
    /**
     * Prevents stacking resetRunnable posts; resetRunnable clears it when it runs.
     */
    private boolean resetScheduled = false;
    private Paint gridPaint;
    /**
     * 调试用：由检测框向外逐级扩展的区域
     */
    private ArrayList<RectF> gridCells = new ArrayList<>();
    /**
     * Caches a positive dock check. Once true it stays true, while a false result is checked again
     * on every call.
     */
    private boolean facesEnabled = false;
    private SharedPreferences prefs;
    /**
     * Set when hideRunnable is queued and cleared when it runs; frames with faces remove
     * hideRunnable only while this is false.
     */
    private boolean hideScheduled = false;
    /**
     * Fraction set by updateScale; it stays 0 until a custom tracking speed is applied, and while
     * 0 the debug rings are not built.
     */
    private float faceScale;
    /**
     * Filled by updateCenterZone; while its centre is still at zero, drawFaceInZone treats the
     * zone as not computed and always adjusts.
     */
    private RectF centerZone = new RectF();
    /**
     * Screen sides regardless of orientation; a 1080x2340 screen gives shortSide 1080 and longSide
     * 2340.
     */
    private int shortSide;
    private int longSide;
    /**
     * Set for 3 s after each mode-3 capture; while set, onDraw ends before the mode branch once it
     * reaches an in-bounds face.
     */
    private boolean skipDraw = false;
    /**
     * Runs when the no-face timeout expires; in modes 11, 12 and 13 it does nothing.
     */
    private Runnable noFaceRunnable = new Runnable() {
        @Override
        public final void run() {
            if (mode != 11 && mode != 12 && mode != 13) {
                if (timeoutListener != null) {
                    timeoutListener.onNoFaceTimeout();
                }
            }
        }
    };
    /**
     * Ends an armed no-face timeout: clears retryPending so a later empty frame can arm a new one,
     * and tells the listener.
     */
    private Runnable faceFoundRunnable = new Runnable() {
        @Override
        public final void run() {
            retryPending = false;
            if (timeoutListener != null) {
                timeoutListener.onFaceAppeared();
            }
            // Removing every callback on handler also drops a queued noFaceRunnable, so the
            // timeout cannot fire after a face has returned.
            handler.removeCallbacksAndMessages(null);
        }
    };
    private FaceTimeoutListener timeoutListener;
    private NoFaceHandler noFaceHandler;
    /**
     * True while a no-face timeout is armed; it stops onFacesDetected from posting another and
     * makes the next face frame post faceFoundRunnable.
     */
    private boolean retryPending;
    /**
     * Keeps noFaceHandler from being started twice in a row; its onFinished callback clears it.
     */
    private boolean noFaceSent = false;
    private FaceSearchHandler searchHandler;
    /**
     * Set on every face frame and changed by noFaceHandler; modes 1 and 4, and modes outside the
     * listed groups, react to a lost face only while it is true.
     */
    private boolean facePending = false;
    private Runnable resetRunnable = new Runnable() {
        @Override
        public final void run() {
            // Clears the key record so the next command counts as new even if it matches the last
            // one.
            resetKeyState();
            resetScheduled = false;
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            // Stops the dock and the countdown after faces have been absent for the delay chosen
            // in onDraw.
            releaseFocus();
            stopCountdown();
            hideScheduled=false;
        }
    };
    // 自动拍照倒计时监听
    private CountdownCallback countListener;
    /**
     * 恢复绘制（清除 skipDraw）
     */
    private Runnable skipResetRunnable = new Runnable() {
        @Override
        public final void run() {
            skipDraw=false;
        }
    };
    /**
     * 倒计时任务
     */
    private Runnable countdownRunnable = new Runnable() {
        // Last rounded number of remaining seconds; onTick changes the display only when this
        // number changes.
        private int lastSeconds;

        @Override
        public final void run() {
            // Only 2, 3 and 5 seconds have a duration below; any other stored value leaves
            // totalMillis at 0.
            int seconds = prefs.getInt("Count_Down_Sec_Face", 2);
            lastSeconds = seconds;
            int totalMillis = 0;
            // Trace for 2050 ms: the rounded remainder drops from 2 to 1 near 1450 ms and to 0
            // near 450 ms, so the text shows 2 then 1 before onFinish. 3100 and 5250 ms follow the
            // same pattern with one more step per second.
            if(seconds == 2) {
                totalMillis = 2050;
            }else if(seconds == 3) {
                totalMillis = 3100;
            }else if(seconds == 5) {
                totalMillis = 5250;
            }
            // Ticks every 100 ms; most ticks change nothing because the rounded second is
            // unchanged.
            countDownTimer = new CountDownTimer(totalMillis, 100) {
                public final void onFinish() {
                    // The shot is taken 250 ms after the timer ends, and counting is checked again
                    // then, so a stopCountdown in that window cancels the capture.
                    if (counting) {
                        countHandler.postDelayed(new Runnable() {
                            public final void run() {
                                if (counting) {
                                    cameraView.takePicture();
                                    if (gestureListener != null) {
                                        // Tells the listener which kind of capture just happened;
                                        // other modes take the picture without a callback.
                                        if(mode == 1) {// 单人脸,Track mode
                                            gestureListener.onSingleCapture();
                                        }else if(mode == 2) {// 双人脸,Find two
                                            gestureListener.onPairCapture();
                                        }else if(mode == 3) {
                                            gestureListener.onGroupCapture();
                                        }
                                    }

                                    // Clearing pendingUpdate means that outside mode 3 the next
                                    // countdown waits until dispatchKey handles a new command.
                                    pendingUpdate = false;
                                    stopCountdown();
                                    // In mode 3 each capture starts a 3 second pause in face-box
                                    // drawing and steering.
                                    if(mode == 3) {
                                        captureCount++;
                                        if(captureCount > 0) {// 拍照后 3 秒内跳过人脸框绘制
                                            // Removing the earlier post first restarts the 3
                                            // second window when captures come back to back.
                                            countHandler.removeCallbacks(skipResetRunnable);
                                            // 跳过检测人脸
                                            skipDraw = true;
                                            countHandler.postDelayed(skipResetRunnable, 3000);
                                        }
                                    }
                                }
                            }
                        }, 250);
                    }
                }

                public final void onTick(long millisUntilFinished) {
                    if (counting) {
                        // Example: 1450 ms remaining rounds to 1, which differs from a stored 2,
                        // so the display updates.
                        if (Math.round(millisUntilFinished / 1000.0f) != lastSeconds) {
                            lastSeconds = Math.round(((float) millisUntilFinished) / 1000.0f);
                            ViewHelper.animateTick(countText);
                            if (countListener != null) {
                                // Both the listener and the text get lastSeconds + 1, so with 1450
                                // ms remaining the user sees 2.
                                countListener.onCountdownTick(lastSeconds + 1);
                            }
                            countText.setText("" + (lastSeconds + 1));
                        }
                    } else {
                        // Cancels the timer from inside once counting was cleared between ticks.
                        cancel();
                    }
                }
            };
            countDownTimer.start();
        }
    };

    private ActionListener gestureListener;
    private FaceLostListener faceLostListener;

    private long lastKeyTime = 0L;

    /**
     * Both constructors run initViews, so paints, rectangles and handlers exist before any setter
     * is called.
     */
    public FaceView(Context context) {
        super(context, null);
        initViews(context);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * 按键防抖时间阈值（毫秒）
     */
    private static final long KEY_DEBOUNCE_MS = 60L;
    
    /**
     * 下发一次云台控制指令，与上一次相同的指令不重复处理
     * @param keyCode 方向代码
     * @param x X 方向控制值
     * @param y Y 方向控制值
     */
    private void dispatchKey(byte keyCode, int x, int y) {
        // 与上一次发送的指令不同时才处理
        if (lastX != x || lastY != y || lastKeyCode != keyCode || lastSent != updated) {
            // Any changed command aborts a running countdown, so no picture is taken while the
            // dock is being told to move.
            stopCountdown();
            updated = false;
            // 防止过于密集地下发指令
            if (System.currentTimeMillis() - lastKeyTime >= KEY_DEBOUNCE_MS) {
                // Sends only if 60 ms have passed since the previous command; otherwise the
                // command is dropped but still recorded below.
                lastKeyTime = System.currentTimeMillis();
                // 下发云台控制指令
                if (cameraController != null) {
                    cameraController.sendDirection(keyCode, x, y);
                }
            }
            // Recording even a dropped command means the same command arriving right after is
            // treated as already sent until resetKeyState runs.
            lastX =  x;
            lastY =  y;
            lastKeyCode = keyCode;
            lastSent = updated;
            // 允许下一次符合条件时启动倒计时
            pendingUpdate = true;
        }
    }

    /**
     * 双人脸模式：根据两人中心距离决定是否启动倒计时。
     *
     * <p>距离小于两框宽度之和的 1.2 倍时启动倒计时；否则累计丢失次数，
     * 超过阈值后触发 {@link #notifyFaceLost()}。</p>
     *
     * @param distance 两人中心点距离（像素）
     * @param rectA 第一个人脸矩形（屏幕坐标）
     * @param rectB 第二个人脸矩形（屏幕坐标）
     */
    private void updateFaceDistance(float distance, RectF rectA, RectF rectB) {
        // The two-faces message goes to the connected device on every call, before the spacing
        // check.
        if (cameraController.getConnectedDevice() != null && cameraController.getConnectedDevice().connected) {
            cameraController.getConnectedDevice().writeBytes(CameraMessage.TWO_FACES);
        }
        //双脸模式，两框间距小于两框和的1.2倍时触发倒计时
        if (distance < (rectA.width() + rectB.width()) * 1.2f) {
            // Example: boxes 200 and 180 wide allow centres up to 456 px apart. Nothing changes
            // while a countdown is already running.
            if (!counting) {
                if (faceView != null) {
                    faceView.setVisibility(VISIBLE);
                    iconShown = true;
                } else {
                    iconShown = false;
                }
                // Needs pendingUpdate, so a countdown starts only after dispatchKey has handled a
                // command since the last capture.
                if (!counting && pendingUpdate) {
                    startCountdown();
                }
                // Clears the key record and miss count so the pair starts fresh, then reports the
                // pair as found.
                resetKeyState();
                missCount = 0;
                notifyFaceFound();
            }
        } else {
            //双脸模式，两框间距过大，取消倒计时/隐藏图标；连续丢失超过阈值时通知外层
            iconShown = false;
            if (faceView != null) {
                faceView.setVisibility(GONE);
            }
            stopCountdown();
            missCount++;
            // Consecutive far-apart calls allowed before onFaceLost: 10 on one device model, 15
            // otherwise; the 11th or 16th miss fires and resets the count.
            int threshold = (DeviceInfo.model.equalsIgnoreCase("Lenovo") ? 10 : 15);
            if (missCount > threshold) {
                missCount = 0;
                notifyFaceLost();
            }
        }
        // Marks the frame settled with lastSent equal to updated, so an identical next command is
        // still ignored.
        updated = true;
        lastSent = updated;
    }

    /**
     * Consecutive pair frames that failed the spacing test or were off target; reset when the pair
     * is close again or when the limit fires.
     */
    private int missCount;

    /**
     * 初始化画笔、检测区域、左右边界与搜索处理器。
     *
     * @param context 上下文
     */
    private void initViews(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("TorroDor", 0);
        metrics = CameraHelper2.getDisplayMetrics2(context);
        // Sorts the display sides so the bounds below do not depend on the current orientation.
        if(metrics.heightPixels > metrics.widthPixels) {
            shortSide = metrics.widthPixels;
            longSide = metrics.heightPixels;
        }else {
            shortSide = metrics.heightPixels;
            longSide = metrics.widthPixels;
        }
        hasFaces = false;
        boxPaint = PaintFactory.createPaint(Color.RED, 10);
        focusPaint = PaintFactory.createPaint(Color.GREEN, 1);
        gridPaint = PaintFactory.createPaint(Color.BLUE, 1);
        centerPaint = PaintFactory.createPaint(Color.YELLOW, 1);
        faceRect = new RectF();
        focusRect = new RectF();
        mappedRect = new RectF();
        // Built with rotation 0, because setDisplayRotation has not run yet.
        orientation = new OrientationInfo(metrics, rotation);
        // 计算初始检测区域
        applyRotation(rotation);
        // Read once here; reloadAutoSearch reads it again after the setting changes.
        autoSearch = prefs.getBoolean("Auto_Search_Face", false);

        // Taken right after the first detection area is computed, so later zoom scaling starts
        // from this size.
        rectWidth = Math.abs(focusRect.left - focusRect.right);
        rectHeight = Math.abs(focusRect.top - focusRect.bottom);

        // Half the gap between 16/9 and 1.33 times the short side, plus one density pixel. For
        // shortSide 1080 and density 3: (int)(1920 - 1436.4) = 483, halved to 241, plus 3 gives
        // 244; with longSide 1920, rightBound is 1676.
        leftBound = (int)((shortSide * 16 / 9) - (shortSide * 1.33f)) / 2 + ((int) (1.0f * metrics.density));
        rightBound = longSide - leftBound;
        // The listener keeps searchStarted and searching in step with the search handler.
        searchHandler = new FaceSearchHandler();
        searchHandler.setListener(new FaceSearchHandler.SearchStateListener() {
            public final void onSearchFinished() {
                searchStarted = false;
            }

            public final void onSearchingChanged(boolean searching) {
                FaceView.this.searching = searching;
            }
        });
        // The listener clears noFaceSent when the handler finishes and forwards its face-pending
        // state.
        noFaceHandler = new NoFaceHandler();
        noFaceHandler.setListener(new NoFaceHandler.NoFaceStateListener() {
            @Override
            public final void onFinished() {
                noFaceSent = false;
            }

            @Override
            public final void onFacePendingChanged(boolean detected) {
                FaceView.this.setFacePending(detected);
            }
        });
    }

    /**
     * 跟踪单张人脸：选出跟踪目标、绘制检测框并计算方向。
     *
     * <p>1 秒内优先沿用与上一次跟踪目标距离足够近的人脸，否则取最大的人脸。
     * 方向非零则交给 {@link #dispatchFaceResult}，全零则启动倒计时。</p>
     *
     * @param canvas 画布
     */
    private void drawTrackedFace(Canvas canvas) {
        Face selected = null;
        // Needs a non-empty faceList sorted widest first, which onDraw guarantees before calling.
        // A new or expired target takes the widest face.
        if (this.trackedFace == null || System.currentTimeMillis() - this.trackedTime >= 1000) {
            selected = this.faceList.get(0);
            this.trackedFace = selected;
            this.trackedTime = System.currentTimeMillis();
        } else {
            // Each candidate whose centre lies within 100 camera units of the tracked face,
            // squared distance under 10000, replaces the earlier match, so the last close face in
            // width order wins.
            for (Face candidate : faceList) {
                double dist = Math.pow(this.trackedFace.rect.centerX() - candidate.rect.centerX(), 2)
                        + Math.pow(this.trackedFace.rect.centerY() - candidate.rect.centerY(), 2);
                if (Double.MAX_VALUE > dist && dist < 10000) {
                    selected = candidate;
                }
            }
            // Without a match the widest face is used for this frame only; trackedFace and its
            // time stay as they were, so after 1 s of misses the widest face takes over.
            if (selected == null) {
                selected = faceList.get(0);
            } else {
                this.trackedFace = selected;
                this.trackedTime = System.currentTimeMillis();
            }
        }

        this.mappedRect = FaceGeometry.mapFace(selected, this.cameraView.getCameraId(), matrix);
        // Boxes touching leftBound or rightBound are not drawn, but the face still steers the
        // dock.
        if (!isOutOfBounds(this.mappedRect, this.leftBound, this.rightBound)) {
            drawFaceBox(canvas, this.mappedRect, this.boxPaint);
        }
        // A zero offset pair means the face already sits where computeOffset wants it, so the dock
        // stops and a countdown may start.
        int[] offset = FaceGeometry.computeOffset(this.fillFrame, getWidth(), getHeight(), this.faceScale, this.orientation, this.mappedRect, this.focusRect);
        int dx = offset[0];
        int dy = offset[1];
        if (dx == 0 && dy == 0) {
            startCountdownIfAllowed();
            markUpdated();
        } else {
            // 是否已在检测框内由 dispatchFaceResult 判断
            dispatchFaceResult(this.mappedRect, 1, dx, dy, 0.0F, null, null);
        }
    }

    /**
     * 在屏幕坐标系绘制人脸框。
     *
     * <p>预览宽于屏幕时先按左右超出的一半平移；设置了 overlay 时用它绘制，
     * 否则直接 {@link Canvas#drawRect(RectF, Paint)}。</p>
     *
     * @param canvas 画布
     * @param r      已映射至屏幕的人脸矩形
     * @param p      画笔
     */
    private void drawFaceBox(Canvas canvas, RectF r, Paint p) {
        // Works on a copy so the caller's rectangle keeps the unshifted coordinates used for
        // steering.
        RectF box = new RectF(r);
        // Example: a 1440 px wide preview on a 1080 px screen shifts every box 180 px to the left.
        int width = (cameraView.getWidth() - metrics.widthPixels) / 2;
        if (width > 0) {
            box.left -= width;
            box.right -= width;
        }
        if (overlayView != null) {
            // The overlay is measured and laid out at the box size on every draw, then drawn with
            // the canvas moved to the box corner and restored afterwards.
            overlayView.measure((int)(box.right - box.left), (int)(box.bottom - box.top));
            overlayView.layout((int)box.left, (int)box.top, (int)box.right, (int)box.bottom);
            canvas.save();
            canvas.translate(box.left, box.top);
            overlayView.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawRect(box, p);
        }
    }

    /**
     * 根据人脸与检测框的关系，执行对应模式的处理或下发方向指令。
     *
     * @param faceBounds 已映射到屏幕的人脸矩形
     * @param action 本次检测的模式（1/2/3/4/11）
     * @param adjustX X 方向控制值
     * @param adjustY Y 方向控制值
     * @param scale 两人脸中心距离（仅模式 2 使用）
     * @param previousRect 第一张人脸矩形（仅模式 2 使用）
     * @param currentRect 第二张人脸矩形（仅模式 2 使用）
     */
    private void dispatchFaceResult(RectF faceBounds, int action, int adjustX, int adjustY, float scale, RectF previousRect, RectF currentRect) {
        byte direction;
        // The hint code chosen here is what dispatchKey sends, and it is compared with fixed codes
        // for the dock orientations below.
        if (AppConfig.useDiagonalHints) {
            direction = DirectionHints.getDiagonalHint(faceBounds, focusRect, rotation, cameraView.getCameraId());
        } else {
            direction = DirectionHints.getDirectionHint(faceBounds, focusRect, rotation, cameraView.getCameraId());
        }

        RectF f = focusRect;
        // Framed needs the dock check and the face inside focusRect or its centre inside it;
        // without a dock this is false and the code goes on to the orientation checks.
        boolean inFocus = isFaceEnabled()
                && (f.contains(faceBounds) || f.contains(faceBounds.centerX(), faceBounds.centerY()));
        if (inFocus) {
            // Framed faces run the mode action and never move the dock.
            if (action == 1) {
                // TRACK_ONE 模式：触发倒计时抓拍
                startCountdownIfAllowed();
                updated = true;
                return;
            }
            if (action == 2) {
                // FIND_TWO 模式：根据双脸距离更新状态
                updateFaceDistance(scale, previousRect, currentRect);
                return;
            }
            if (action == 3) {
                retryDetection();
                return;
            }
            if (action == 4 || action == 11) {
                // 释放焦点操作
                releaseFocus();
                updated = true;
            }
            // Modes outside 1 to 4 and 11 do nothing when framed.
            return;
        }
        // Dock orientations 1 and 2 each have two hint codes, 37/38 and 39/40, that count as
        // framed when adjustX is 0; then the mode action runs instead of a move.
        if (cameraController.dockOrientation == 1) {
            // Moves unless mode 3 already has enough faces; in that case a running countdown
            // blocks the move, and with no countdown the code falls through to dispatchKey at the
            // end.
            if (adjustX != 0 || (direction != 37 && direction != 38)) {
                if (adjustX > 0) {
                    if (action == 3 && hasEnoughFaces()) {
                        if (counting) {
                            return;
                        }
                    } else {
                        dispatchKey(direction, adjustX, adjustY);
                        return;
                    }
                } else if (action == 3 && hasEnoughFaces()) {
                    if (counting) {
                        return;
                    }
                } else {
                    dispatchKey(direction, adjustX, adjustY);
                    return;
                }
            } else {
                // Same mode actions as the framed case above.
                if (action == 1) {
                    startCountdownIfAllowed();
                    updated = true;
                    return;
                }
                if (action == 2) {
                    updateFaceDistance(scale, previousRect, currentRect);
                    return;
                }
                if (action == 3) {
                    retryDetection();
                    return;
                }
                if (action == 4 || action == 11) {
                    releaseFocus();
                    updated = true;
                    return;
                }
                return;
            }
        } else if (cameraController.dockOrientation == 2) {
            // Same rule as dock orientation 1, with its own pair of hint codes.
            if (adjustX != 0 || (direction != 39 && direction != 40)) {
                if (adjustX > 0) {
                    if (action == 3 && hasEnoughFaces()) {
                        if (counting) {
                            return;
                        }
                    } else {
                        dispatchKey(direction, adjustX, adjustY);
                        return;
                    }
                } else if (action == 3 && hasEnoughFaces()) {
                    if (counting) {
                        return;
                    }
                } else {
                    dispatchKey(direction, adjustX, adjustY);
                    return;
                }
            } else {
                if (action == 1) {
                    startCountdownIfAllowed();
                    updated = true;
                    return;
                }
                if (action == 2) {
                    updateFaceDistance(scale, previousRect, currentRect);
                    return;
                }
                if (action == 3) {
                    retryDetection();
                    return;
                }
                if (action == 4 || action == 11) {
                    releaseFocus();
                    updated = true;
                    return;
                }
                return;
            }
        } else if (action == 3 && hasEnoughFaces() && counting) {
            return;
        }
        // Every path that did not return ends here and sends the direction.
        dispatchKey(direction, adjustX, adjustY);
    }

    /**
     * Touching a bound counts as outside, because both comparisons include equality.
     */
    private static boolean isOutOfBounds(RectF r, int left, int right) {
        return r.left <= left || r.right >= right;
    }

    /**
     * 居中模式：选出跟踪目标、绘制检测框并计算方向。
     *
     * <p>选脸规则与 {@link #drawTrackedFace} 相同；方向全零时停止转动。</p>
     */
    private void drawFaceAtCenter(Canvas canvas) {
        // Same face choice as drawTrackedFace: the widest face when nothing is tracked or 1 s has
        // passed, otherwise the last face within 100 camera units.
        Face selected = null;
        if (this.trackedFace == null || System.currentTimeMillis() - this.trackedTime >= 1000) {
            selected = this.faceList.get(0);
            this.trackedFace = selected;
            this.trackedTime = System.currentTimeMillis();
        } else {
            for (Face candidate : faceList) {
                double dist = Math.pow(this.trackedFace.rect.centerX() - candidate.rect.centerX(), 2)
                        + Math.pow(this.trackedFace.rect.centerY() - candidate.rect.centerY(), 2);
                if (Double.MAX_VALUE > dist && dist < 10000) {
                    selected = candidate;
                }
            }
            if (selected == null) {
                selected = faceList.get(0);
            } else {
                this.trackedFace = selected;
                this.trackedTime = System.currentTimeMillis();
            }
        }

        // 将人脸坐标映射到屏幕坐标
        this.mappedRect = FaceGeometry.mapFace(selected, this.cameraView.getCameraId(), matrix);
        if (!isOutOfBounds(this.mappedRect, this.leftBound, this.rightBound)) {
            drawFaceBox(canvas, this.mappedRect, this.boxPaint);
        }
        // 计算方向
        int[] offset = FaceGeometry.computeOffset(this.fillFrame, getWidth(), getHeight(), this.faceScale, this.orientation, this.mappedRect, this.focusRect);
        int dx = offset[0];
        int dy = offset[1];
        // Unlike mode 1, a settled face here only stops the dock and never starts a countdown.
        if (dx == 0 && dy == 0) {
            releaseFocus();
            markUpdated();
        } else {
            // 是否已在检测框内由 dispatchFaceResult 判断
            dispatchFaceResult(this.mappedRect, 4, dx, dy, 0.0f, null, null);
        }

    }

    /**
     * 中心区跟踪：人脸越出中心区后才开始调整，回到检测框后停止。
     *
     * <p>越出方向与当前旋转及底座模式组合时，部分情况不触发调整。
     * 中心区未计算时始终调整。</p>
     */
    private void drawFaceInZone(Canvas canvas) {
        Face selected = null;
        if (this.trackedFace == null || System.currentTimeMillis() - this.trackedTime >= 1000) {
            if (selected == null) {
                selected = this.faceList.get(0);
            }
            this.trackedFace = selected;
            this.trackedTime = System.currentTimeMillis();
        } else {
            for (Face candidate : faceList) {
                double dist = Math.pow(this.trackedFace.rect.centerX() - candidate.rect.centerX(), 2)
                        + Math.pow(this.trackedFace.rect.centerY() - candidate.rect.centerY(), 2);
                // As in the other modes, a candidate counts as the same face only if its centre
                // moved less than 100 units. Otherwise the largest face is used. The timestamp is
                // refreshed every frame.
                if (Double.MAX_VALUE > dist && dist < 10000) {
                    selected = candidate;
                }
            }
            if (selected == null) {
                selected = faceList.get(0);
            }
            this.trackedFace = selected;
            this.trackedTime = System.currentTimeMillis();
        }

        this.mappedRect = FaceGeometry.mapFace(selected, this.cameraView.getCameraId(), matrix);
        // Only the screen edges 0 and longSide limit drawing in this mode, not leftBound and
        // rightBound.
        if (!isOutOfBounds(this.mappedRect, 0, longSide)) {
            drawFaceBox(canvas, this.mappedRect, this.boxPaint);
        }

        // 判断人脸是否越出中心区
        if(centerZone.centerX() != 0 && centerZone.centerY() != 0) {
            // Checked only while not adjusting; the first side the face centre has crossed
            // decides, in the order left, right, top, bottom.
            if (!needsAdjust) {
                if (centerZone.left > this.mappedRect.centerX()) {
                    // Leaving on the left is ignored at rotation 270 with dock orientation 1, and
                    // at rotation 90 with dock orientation 2; the other three sides each use their
                    // own rotation pairs.
                    needsAdjust = (orientation.getRotation() != 270 || this.cameraController.dockOrientation != 1) && (orientation.getRotation() != 90 || this.cameraController.dockOrientation != 2);
                } else if (centerZone.right < this.mappedRect.centerX()) {
                    needsAdjust = (orientation.getRotation() != 90 || this.cameraController.dockOrientation != 1) && (orientation.getRotation() != 270 || this.cameraController.dockOrientation != 2);
                } else if (centerZone.top > this.mappedRect.centerY()) {
                    needsAdjust = (orientation.getRotation() != 0 || this.cameraController.dockOrientation != 1) && (orientation.getRotation() != 180 || this.cameraController.dockOrientation != 2);
                } else if (centerZone.bottom < this.mappedRect.centerY()) {
                    needsAdjust = (orientation.getRotation() != 180 || this.cameraController.dockOrientation != 1) && (orientation.getRotation() != 0 || this.cameraController.dockOrientation != 2);
                }
            }
        }else{
            needsAdjust = true;
        }

        if(needsAdjust) {
            int[] offset = FaceGeometry.computeOffset(this.fillFrame, getWidth(), getHeight(), this.faceScale, this.orientation, this.mappedRect, this.focusRect);
            int dx = offset[0];
            int dy = offset[1];
            // Reaching the target clears the latch, so the face must leave centerZone again before
            // the dock moves.
            if (dx == 0 && dy == 0) {
                releaseFocus();
                markUpdated();
                needsAdjust = false;
            } else {
                // 是否已在检测框内由 dispatchFaceResult 判断
                dispatchFaceResult(this.mappedRect, 11, dx, dy, 0.0f, null, null);
            }
        }else {
            // Inside the zone the dock is kept stopped on every frame.
            releaseFocus();
            markUpdated();
        }
    }

    /**
     * 设定旋转角度并重新计算检测区域。
     *
     * <p>被 {@link #setDisplayRotation(int)} / {@link #setFillFrame(boolean)} 等调用。</p>
     *
     * @param rotation 角度
     */
    private void applyRotation(int rotation) {
        // The rotation must be stored before updateDetectionArea reads it through orientation.
        this.orientation.setRotation(rotation);
        updateDetectionArea();
    }

    /**
     * Starting detection refreshes faceScale and centerZone from the settings; stopping it drops
     * the zone-tracking latch.
     */
    private void setDetecting(boolean detecting) {
        this.detecting = detecting;
        if(this.detecting){
            updateScale();
            updateCenterZone();
        }else{
            needsAdjust = false;
        }
    }

    private void notifyFaceLost() {
        if (faceLostListener != null) {
            faceLostListener.onFaceLost();
        }
    }

    private void notifyFaceFound() {
        if (faceLostListener != null) {
            faceLostListener.onFaceFound();
        }
    }

    private boolean isFaceEnabled() {
        if (!facesEnabled && cameraController != null) {
            // Asks DeviceCompat about the currently connected device each time until it answers
            // true.
            facesEnabled = DeviceCompat.isGimbalDockDevice(cameraController.getConnectedDevice());
        }
        return facesEnabled;
    }

    /**
     * 停止转动，并在允许的前提下启动倒计时。
     *
     * <p>模式 3 下若设置要求人数，则需 {@link #hasEnoughFaces()} 才启动；
     * 其他模式需有待处理的位置更新才启动。</p>
     */
    private void startCountdownIfAllowed() {
        // Always stops motion first, even when no countdown starts.
        releaseFocus();
        if (mode == 3) {
            // 模式 3：设置要求人数时需达到人数阈值
            if (counting) {
                return;
            }
            // With the group limit switched off in settings, any settled mode-3 frame starts the
            // countdown.
            if (!SettingsStore.getFaceTrackingMultiLimitTake(getContext())) {
                startCountdown();
                return;
            }
            if (hasEnoughFaces()) {
                startCountdown();
            }
            return;
        }
        // Other modes also need a command handled since the last capture.
        if (!counting && pendingUpdate) {
            startCountdown();
        }
    }

    private void startCountdown() {
        // Sets counting before posting, so this frame and the next ones see the countdown as
        // started; mode 3 waits 500 ms before the timer runs, other modes 1000 ms.
        counting = true;
        this.allowCount = false;
        this.countText.setVisibility(VISIBLE);
        // Removing first keeps only one pending start.
        countHandler.removeCallbacks(countdownRunnable);
        if (mode == 3) {
            countHandler.postDelayed(countdownRunnable, 500);
        } else {
            countHandler.postDelayed(countdownRunnable, 1000);
        }
    }

    private void stopCountdown() {
        // Does nothing when no countdown is active, which leaves faceView visibility as it is.
        if (counting) {
            countText.setText("");
            countText.setVisibility(GONE);
            if (faceView != null) {
                faceView.setVisibility(GONE);
                iconShown = false;
            }
            counting = false;
            countHandler.removeCallbacks(countdownRunnable);
            // Cancels a timer that has already started so it sends no more ticks and no onFinish.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * 标记{@link #updated}=true并清除按键记录。
     */
    private void markUpdated() {
        updated = true;
        lastSent = updated;
        resetKeyState();
    }

    /**
     * 当前人脸数是否达到设置的人数阈值。
     *
     * @return 达到则 true
     */
    private boolean hasEnoughFaces() {
        // A null faceList counts as not enough.
        return faceList!=null && faceList.size() >= SettingsStore.getFaceTrackingMultiLimit(getContext());
    }

    /**
     * 人数不足或未在倒计时时，尝试启动倒计时并标记已更新。
     */
    private void retryDetection() {
        // Acts when faces are short of the limit or no countdown runs; with enough faces and a
        // countdown running, nothing changes.
        if (!hasEnoughFaces() || !counting) {
            startCountdownIfAllowed();
            markUpdated();
        }
    }

    /**
     * 重新计算检测框。
     *
     * <ol>
     *   <li>({@link #isFaceEnabled})：使用 {@link FaceGeometry#createDockFocusRect(Context, OrientationInfo)}</li>
     *   <li>默认：使用 {@link FaceGeometry#createFocusRect(Context, boolean, OrientationInfo)}</li>
     * </ol>
     * 调试态 ({@link #debugDraw}) 同时更新缩放、中心区与调试区域并 {@link #requestLayout}。
     */
    public final void updateDetectionArea() {
        // Assigns a new rectangle, so a size set earlier by applyZoom is lost until applyZoom runs
        // again.
        if (isFaceEnabled()) {
            this.focusRect = FaceGeometry.createDockFocusRect(getContext(), this.orientation);
        } else {
            this.focusRect = FaceGeometry.createFocusRect(getContext(), this.fillFrame, this.orientation);
        }
        if (debugDraw) {
            updateScale();
            updateCenterZone();
            gridCells.clear();
            // 由检测框中心向外逐级扩展，直到超出画面
            if (faceScale > 0 && orientation.getWidth() > 0 && orientation.getHeight() > 0) {
                // Each ring grows by faceScale of the frame on every side: a 1080x1920 frame with
                // faceScale 0.1 gives steps of 108 and 192 px.
                float dw = orientation.getWidth() * faceScale;
                float dh = orientation.getHeight() * faceScale;
                float left = focusRect.centerX() - dw / 2f;
                float top = focusRect.centerY() - dh / 2f;
                float right = focusRect.centerX() + dw / 2f;
                float bottom = focusRect.centerY() + dh / 2f;

                // Ends only when a ring is past all four frame edges; faceScale above zero makes
                // the rings grow every pass, so the loop ends.
                while (true) {
                    // 计算下一个区域，并以中心对称扩展
                    left -= dw;
                    top -= dh;
                    right += dw;
                    bottom += dh;
                    if (left < 0 && top < 0 && right > orientation.getWidth() && bottom > orientation.getHeight()) {
                        break;
                    }
                    RectF rect = new RectF();
                    rect.set(left, top, right, bottom);
                    gridCells.add(rect);
                }
            }
            // Asks for a new layout so the changed debug rectangles are drawn.
            requestLayout();
        }
    }

    /**
     * 设置当前显示旋转并重新计算检测区域。
     *
     * <p>同时旋转 countText/faceView。</p>
     *
     * @param rotation 角度
     */
    public final void setDisplayRotation(int rotation) {
        this.rotation = rotation;
        // Both views must be set for either one to rotate.
        if (this.countText != null && this.faceView != null) {
            this.countText.setRotation(this.rotation);
            this.faceView.setRotation(this.rotation);
        }
        applyRotation(rotation);
    }

    /**
     * 设置用于绘制人脸框的覆盖视图。
     *
     * @param overlay overlay view
     */
    public final void setOverlayView(View overlay) {
        this.overlayView = overlay;
    }

    /**
     * 设置人脸指示图标 ImageView。
     *
     * @param faceView ImageView
     */
    public final void setIconView(ImageView faceView) {
        this.faceView = faceView;
    }

    /**
     * 设置倒计时文字显示 TextView。
     *
     * @param countText TextView
     */
    public final void setCountView(TextView countText) {
        this.countText = countText;
    }

    /**
     * 绑定云台控制器，并传给搜索处理器。
     *
     * @param cameraController 控制器
     */
    public final void setCameraController(DockManager cameraController) {
        // Passed on to both helpers so they act on the same dock.
        this.cameraController = cameraController;
        if (searchHandler != null) {
            searchHandler.setDockManager(this.cameraController);
        }
        if (noFaceHandler != null) {
            noFaceHandler.setDockManager(this.cameraController);
        }
    }

    /**
     * 绑定预览视图。
     *
     * <p>注入 searchHandler / noFaceHandler 的 CameraView 引用。</p>
     *
     * @param cameraView CameraView
     */
    public final void setCameraView(CameraView cameraView) {
        // Passed on to both helpers so they use the same preview.
        this.cameraView = cameraView;
        if (searchHandler != null) {
            searchHandler.setCameraView(this.cameraView);
        }
        if (noFaceHandler != null) {
            noFaceHandler.setCameraView(this.cameraView);
        }
    }

    /**
     * 注册人脸丢失/找回回调。
     *
     * @param listener listener
     */
    public final void setFaceLostListener(FaceLostListener listener) {
        this.faceLostListener = listener;
    }

    /**
     * 注册无脸超时回调。
     *
     * @param listener listener
     */
    public final void setTimeoutListener(FaceTimeoutListener listener) {
        this.timeoutListener = listener;
    }

    /**
     * 注册拍照回调。
     *
     * @param listener listener
     */
    public final void setGestureListener(ActionListener listener) {
        this.gestureListener = listener;
    }

    /**
     * 注册倒计时 tick 回调。
     *
     * @param listener listener
     */
    public final void setCountListener(CountdownCallback listener) {
        this.countListener = listener;
    }

    /**
     * 设置 fillFrame；{@link #isFaceEnabled()} 时强制为 true。
     *
     * @param fill fillFrame
     */
    public final void setFillFrame(boolean fill) {
        // A connected dock overrides the value passed in.
        this.fillFrame = fill;
        if (isFaceEnabled()) {
            this.fillFrame = true;
        }
        // Recomputes focusRect with the new shape at the stored rotation.
        applyRotation(rotation);
    }

    /**
     * 人脸检测结果入口。
     *
     * <p>无脸时启动 {@link FaceSearchHandler}（启用自动搜索时）、{@link NoFaceHandler}
     * 与 {@link #noFaceRunnable}；有脸时通知两个处理器，
     * 已安排无脸超时的情况下执行 {@link #faceFoundRunnable}。</p>
     *
     * @param faces    人脸数组
     * @param detecting 是否正在检测
     */
    public final void onFacesDetected(Face[] faces, boolean detecting) {
        // Applied first, so a false flag drops the zone latch before the rest of the call.
        setDetecting(detecting);
        if (detecting) {
            // faces must not be null while detecting, since its length is read here.
            if (faces.length == 0) {
                hasFaces = false;
                // Auto search is started at most once per absence; the searchStarted flag blocks
                // repeats until the search ends.
                if (autoSearch && !searchStarted) {
                    searchStarted = true;
                    searchHandler.startSearch();
                }
                if (!noFaceSent) {
                    noFaceSent = true;
                    noFaceHandler.start();
                }
                // The 5 second timeout is armed once per absence; retryPending stays set until
                // faceFoundRunnable runs.
                if (!retryPending) {
                    retryPending = true;
                    handler.postDelayed(noFaceRunnable, 5000);
                }
            } else {
                // While a search runs, message 0 goes to the search handler on every face frame.
                if (autoSearch && searchStarted) {
                    searchHandler.sendMessage(searchHandler.obtainMessage(0));
                }
                hasFaces = true;
                // Keeps a reference to the caller's array; onDraw reads it on the next draw pass.
                this.faces = faces;
                if (noFaceHandler != null) {
                    noFaceHandler.sendMessage(noFaceHandler.obtainMessage(0));
                }
                facePending = true;
                // 已安排无脸超时时，看到人脸立即通知
                if (retryPending){
                    // A face seen while the timeout is armed ends it at once through
                    // faceFoundRunnable.
                    handler.post(faceFoundRunnable);
                }
            }
            // Mapping and steering happen in onDraw on the next draw pass.
            invalidate();
        } else {
            hasFaces = false;
            invalidate();
        }
    }

    /**
     * 根据设置的档位（0,1,2）更新 {@link #faceScale}。
     */
    public final void updateScale() {
        // Applies only with a custom speed and without the alternate product; otherwise faceScale
        // keeps its earlier value.
        if (SettingsStore.isTrackingSpeedCustom(getContext()) && !ProductCatalog.isAlternateProductChosen(getContext())) {
            int scaleIndex = SettingsStore.getTrackingSpeed(getContext()); //0: 5%, 1: 10%, 2:20%
            // Indexes outside 0 to 2 leave faceScale unchanged.
            if (scaleIndex == 0) {
                faceScale = scaleSmall;
            } else if (scaleIndex == 1) {
                faceScale = scaleMedium;
            } else if (scaleIndex == 2) {
                faceScale = scaleLarge;
            }
        }
    }

    /**
     * 按相机缩放倍率调整检测框。
     *
     * <p>从 {@link CameraView#getZoomRatios()} 中根据 {@code index} 读取倍率，
     * fillFrame 时以检测框中心按倍率重设 focusRect。</p>
     *
     * @param index zoomRatios2 数组索引
     */
    public final void applyZoom(int index) {
        if (this.cameraView != null) {
            List<Integer> ratios = this.cameraView.getZoomRatios();
            if (ratios != null && ratios.size() > 0) {
                // Indexes at or past the end of the ratio list are ignored.
                if (index < ratios.size()) {
                    // Example: a ratio of 200 gives zoomScale 2.0.
                    zoomScale = ratios.get(index) / 100f;
                    new StringBuilder("scale:").append(zoomScale);
                    // Only fillFrame boxes are resized; the box stays centred and becomes
                    // rectWidth times zoomScale wide, so 300 px at 2.0 gives 600 px.
                    if (this.fillFrame) {
                        float hw = rectWidth / 2 * zoomScale;
                        float hh = rectHeight / 2 * zoomScale;
                        float left = focusRect.centerX() - hw;
                        float top = focusRect.centerY() - hh;
                        float right = focusRect.centerX() + hw;
                        float bottom = focusRect.centerY() + hh;
                        // set focus rectangle
                        focusRect.set(left, top, right, bottom);
                    }
                }
            }
        }
    }

    public final void setFacePending(boolean pending) {
        // Written by onFacesDetected on each face frame and by noFaceHandler through its listener.
        facePending = pending;
    }

    /**
     * 计算中心区。
     *
     * <p>以检测框为基础，按设置的层级（限制在 1~5）向外扩展，
     * 并限制在画面中央 {@link #scaleHalf}（50%）的区域内。</p>
     */
    public final void updateCenterZone() {
        // For the chosen gimbal family the zone equals the detection box, so any move of the face
        // centre past its edge starts adjustment.
        if (ProductCatalog.isChosenGimbalFamily(getContext())) {
            centerZone.set(focusRect);
        } else {
            // 扩展层级
            int factor = SettingsStore.getVideoTrackingSensitivity(getContext());
            // 画面尺寸
            int frameWidth = this.orientation.getWidth();
            // Frame size as held by orientation, not the raw screen metrics.
            int frameHeight = this.orientation.getHeight();

            // 画面中央 50% 的区域
            int centerWidth = (int) (frameWidth * scaleHalf);
            // Example: a 1080 px wide frame gives centerWidth 540, zoneLeft 270 and zoneRight 810.
            int centerHeight = (int) (frameHeight * scaleHalf);
            int zoneLeft = (frameWidth - centerWidth) / 2;
            int zoneTop = (frameHeight - centerHeight) / 2;
            int zoneRight = frameWidth - zoneLeft;
            int zoneBottom = frameHeight - zoneTop;
            // 水平方向每层扩展的距离
            int hStep = (int) (((centerWidth - focusRect.width()) / 4.0f) / 2.0f);
            // 垂直方向每层扩展的距离
            int vStep = (int) (((centerHeight - focusRect.height()) / 4.0f) / 2.0f);

            // 层级限制在 1~5，再减 1
            int cellCount = 1;
            // Negative settings keep 1 and values above 5 become 5; after subtracting one the box
            // grows by 0 to 4 steps per side. A setting of 0 gives -1, which shrinks the box by
            // one step.
            if (factor >= 0) {
                cellCount = factor;
            }
            if (cellCount > 5) {
                cellCount = 5;
            }
            cellCount -= 1;

            // 检测框四边向外扩展
            int newLeft = (int) (focusRect.left - (hStep * cellCount));
            // Example: with hStep 30 and cellCount 2, the left edge moves 60 px outward before
            // clamping.
            int newTop = (int) (focusRect.top - (vStep * cellCount));
            int newRight = (int) (focusRect.right + (hStep * cellCount));
            int newBottom = (int) (focusRect.bottom + (vStep * cellCount));

            // 不超出中央区域
            newLeft = newLeft >= zoneLeft ? newLeft : zoneLeft;
            // Each edge is clamped to the central region, so the zone never reaches beyond it.
            newRight = newRight <= zoneRight ? newRight : zoneRight;
            newTop = newTop < zoneTop ? zoneTop : newTop;
            newBottom = newBottom > zoneBottom ? zoneBottom : newBottom;
            // Written in place, so drawFaceInZone and the debug drawing see the new zone at once.
            centerZone.set(newLeft, newTop, newRight, newBottom);
        }
    }

    /**
     * 设置检测模式。
     *
     * <p>部分机型在启用 autoSearch 且尚未开始搜索时立即开始搜索。</p>
     *
     * @param mode 模式
     */
    public final void setMode(int mode){
       // The mode is read on every later frame, so a change takes effect on the next onDraw pass.
       this.mode = mode;
       // On four listed device models, auto search starts as soon as the mode is set, without
       // waiting for an empty frame.
       if((DeviceInfo.model.equalsIgnoreCase("HTC")
               || DeviceInfo.model.equalsIgnoreCase("Lenovo") || DeviceInfo.model.equalsIgnoreCase("GIGABYTE") || DeviceInfo.model.equalsIgnoreCase("Asus"))
               && autoSearch && !searchStarted){
           searchStarted = true;
           searchHandler.startSearch();
       }
    }

    /**
     * 切换检测状态，并清除当前人脸。
     *
     * @param detecting 是否检测中
     */
    public final void onDetectionChanged(boolean detecting) {
        // Clears the faces as well, so the next draw pass runs the no-face path until new faces
        // arrive.
        this.setDetecting(detecting);
        hasFaces = false;
        invalidate();
    }

    /**
     * 清除当前人脸并重绘。
     */
    public final void clearFaces() {
        hasFaces = false;
        invalidate();
    }

    /**
     * 清除上一次下发的方向记录（lastX、lastY、lastKeyCode）。
     */
    public final void resetKeyState() {
        // Zero for all three makes any next command count as changed in dispatchKey.
        lastX = 0;
        lastY = 0;
        lastKeyCode = 0;
    }

    /**
     * 发送停止指令。
     *
     * <p>上次指令已是停止时，{@link #KEY_DEBOUNCE_MS} 内不重复发送。</p>
     */
    public final void releaseFocus() {
        // Sends when 60 ms have passed since the last command or the last command was not a stop;
        // a second stop within 60 ms is dropped.
        if (System.currentTimeMillis() - this.lastKeyTime >= 60 || this.lastKeyCode != (byte) 0) {
            this.lastKeyTime = System.currentTimeMillis();
            // Zero marks the stop, so the next non-zero direction passes the change check in
            // dispatchKey.
            this.lastKeyCode = (byte) 0;
            if (cameraController != null) {
                cameraController.stopMoving();
            }
        }
    }

    /**
     * 向 searchHandler 发送 what=0 消息。
     */
    public final void requestSearch() {
        if (this.searchHandler != null) {
            this.searchHandler.sendMessage(this.searchHandler.obtainMessage(0));
        }
    }

    /**
     * 清除人脸跟踪状态。
     *
     * <p>停止转动与倒计时、清除 trackedFace、隐藏图标，
     * 并通知搜索处理器与超时回调。</p>
     */
    public final void clearFaceState() {
        this.releaseFocus();
        this.stopCountdown();
        // With no tracked face, the next frame picks the widest face again.
        this.trackedFace = null;
        if (this.faceView != null) {
            this.faceView.setVisibility(GONE);
        }
        // Exposure is unlocked on one device model only.
        if (this.cameraView != null && DeviceInfo.model.equalsIgnoreCase("Lenovo")) {
            this.cameraView.unlockExposure();
        }
        if (this.autoSearch && this.searchStarted) {
            // Sends message 0 to the running search, as a face frame does.
            searchHandler.sendMessage(searchHandler.obtainMessage(0));
        }
        if (retryPending) {
            // Ends an armed no-face timeout and tells the listener.
            handler.post(faceFoundRunnable);
        }
        // Resets the mode-3 capture count.
        captureCount=0;
    }

    public final void reloadAutoSearch() {
        // The value is cached at construction, so it has to be reread after the setting changes.
        this.autoSearch = this.prefs.getBoolean("Auto_Search_Face", false);
    }

    /**
     * 绘制入口（按 mode 执行各检测分支）。
     *
     * <p>在 {@link #debugDraw} 调试态下同时绘制：
     * <ul>
     *   <li>检测框（绿色）</li>
     *   <li>扩展区域（蓝色）</li>
     *   <li>中心区（黄色，需 {@code detecting && mode == 11}）</li>
     * </ul></p>
     *
     * @param canvas 画布
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Debug shapes are drawn first, underneath the face boxes.
        if (debugDraw) {
            canvas.drawRect(this.focusRect, this.focusPaint);
            for (RectF cell : gridCells) {
                canvas.drawRect(cell, gridPaint);
            }
            if (detecting && mode == 11) {
                canvas.drawRect(centerZone, centerPaint);
            }
        }

        if (this.detecting) {
            // A fresh matrix on every pass keeps transforms from earlier frames from stacking up.
            this.matrix = new Matrix();

            if (this.hasFaces) {
                this.state = 0;
                // 将相机人脸坐标（-1000~1000）映射到视图坐标
                int width = getWidth();
                int height = getHeight();
                // Maps -1000..1000 onto 0..width: camera x 500 on a 1080 px view becomes 500 ×
                // 0.54 + 540 = 810.
                matrix.postRotate(0.0F);
                matrix.postScale(width / 2000.0F, height / 2000.0F);
                matrix.postTranslate(width / 2.0F, height / 2.0F);
                // Rebuilt on every pass so it matches the latest faces array.
                this.faceList = new ArrayList<>();

                for (int i = 0; i < this.faces.length; i++) {
                    Face bestFace = faces[i];

                    this.faceList.add(bestFace);
                    // faceRect ends up holding the last face mapped.
                    this.faceRect = FaceGeometry.mapFace(bestFace, cameraView.getCameraId(), matrix);
                    // Mode 2 draws every in-bounds face, but none once the pair icon is shown.
                    if (mode == 2) {
                        if (iconShown) {
                            continue;
                        }
                        if (this.faceRect.left <= leftBound || this.faceRect.right >= rightBound) {
                            continue;
                        }
                    } else if (mode == 11 || mode == 12 || mode == 13 || mode == 1 || mode == 4) {
                        // 这些模式不在此处绘制人脸框
                        continue;
                    } else {
                        // 超出左右边界时不绘制
                        if (this.faceRect.left <= leftBound || this.faceRect.right >= rightBound) {
                            continue;
                        }
                        // 模式 3 拍照后 skipResetRunnable(3s) 执行前跳过绘制
                        if (skipDraw) {
                            // While skipDraw is set, the first in-bounds face ends the whole pass
                            // before the mode branch, so no steering or countdown happens during
                            // the pause.
                            return;
                        }
                    }
                    // Reached for modes 2 and 3 and any mode outside the listed ones.
                    drawFaceBox(canvas, this.faceRect, this.boxPaint);
                }

                // Widest first; the helpers and the pair branch rely on index 0 being the largest
                // face.
                Collections.sort(this.faceList, new Comparator<Object>() {
                    public final int compare(Object obj1, Object obj2) {
                        Face f1 = (Face) obj1;
                        Face f2 = (Face) obj2;
                        // Rect.width returns an int, so the difference is an exact comparison
                        // result.
                        return f2.rect.width() - f1.rect.width();
                    }
                });

                switch (this.mode) {
                    case 1:
                        // TRACK_ONE 抓拍分支
                        drawTrackedFace(canvas);
                        break;
                    case 2:
                        // FIND_TWO 抓拍分支
                        if (this.faces.length == 2) {
                            // The pair branch runs only with exactly two faces.
                            int cameraId = this.cameraView.getCameraId();
                            Face faceA = this.faceList.get(0);
                            Face faceB = this.faceList.get(1);
                            // The combined bounds of both faces steer the dock, while the single
                            // boxes give their spacing.
                            mappedRect = FaceGeometry.mapFacePair(faceA, faceB, cameraId, matrix);

                            RectF rectA = FaceGeometry.mapFace(faceA, cameraId, matrix);
                            RectF rectB = FaceGeometry.mapFace(faceB, cameraId, matrix);
                            float dx = Math.abs(rectA.centerX() - rectB.centerX());
                            float dy = Math.abs(rectA.centerY() - rectB.centerY());
                            // Straight-line distance between the two box centres in screen pixels.
                            float distance = (float) Math.sqrt((dx * dx) + (dy * dy));

                            int[] result = FaceGeometry.computeOffset(this.fillFrame, getWidth(), getHeight(), this.faceScale, this.orientation, this.mappedRect, this.focusRect);
                            int direction1 = result[0];
                            int direction2 = result[1];
                            // Pair framed: stop the dock, then judge the spacing as
                            // updateFaceDistance does, but gated by allowCount instead of
                            // pendingUpdate.
                            if (direction1 == 0 && direction2 == 0) {
                                releaseFocus();
                                if (distance < (rectA.width() + rectB.width()) * 1.2f) {
                                    if (!counting) {
                                        // allowCount false means this pair already started a
                                        // countdown, so only the icon state, key record and miss
                                        // count are refreshed.
                                        if (allowCount) {
                                            if (faceView != null) {
                                                faceView.setVisibility(VISIBLE);
                                                iconShown = true;
                                            } else {
                                                iconShown = false;
                                            }
                                            startCountdown();
                                        }
                                        resetKeyState();
                                        missCount = 0;
                                        notifyFaceFound();
                                    }
                                } else if (!counting) {
                                    // The pair is too far apart and no countdown runs, so the icon
                                    // is hidden and the frame counts as a miss.
                                    iconShown = false;
                                    allowCount = true;
                                    if (faceView != null) {
                                        faceView.setVisibility(GONE);
                                        iconShown = false;
                                    }
                                    stopCountdown();
                                    missCount++;
                                    int threshold = (DeviceInfo.model.equalsIgnoreCase("Lenovo") ? 10 : 15);
                                    if (missCount > threshold) {
                                        missCount = 0;
                                        notifyFaceLost();
                                    }
                                } else {
                                    // With a countdown running and the pair apart, this frame
                                    // changes nothing and updated is not set.
                                    break;
                                }
                                // Marks the frame settled for dispatchKey's change check.
                                updated = true;
                                lastSent = updated;
                            } else{
                                // 是否已在检测框内由 dispatchFaceResult 判断
                                if(!counting) {
                                    // Off target with no countdown: the frame counts as a miss
                                    // before steering, so a pair that stays off target also
                                    // reaches onFaceLost.
                                    iconShown = false;
                                    if (faceView != null) {
                                        faceView.setVisibility(GONE);
                                        iconShown = false;
                                    }
                                    missCount++;
                                    int threshold = (DeviceInfo.model.equalsIgnoreCase("Lenovo") ? 10 : 15);
                                    if (missCount > threshold) {
                                        missCount = 0;
                                        notifyFaceLost();
                                    }
                                    allowCount = true;
                                    // If dispatchFaceResult then finds the pair framed, it runs
                                    // updateFaceDistance, which judges the spacing again.
                                    dispatchFaceResult(this.mappedRect, 2, direction1, direction2, distance, rectA, rectB);
                                }
                            }
                        } else if (!counting) {
                            // Any face count other than two stops the dock and the countdown; with
                            // a countdown running, the frame is dropped instead.
                            updated = true;
                            lastSent = updated;
                            releaseFocus();
                            stopCountdown();
                            allowCount = true;
                        } else {
                            return;
                        }
                        break;
                    case 3: {
                        int cameraId = this.cameraView.getCameraId();
                        // All faces are folded into one rectangle so the group is centred as a
                        // whole.
                        mappedRect = FaceGeometry.mapFaceList(this.faceList, cameraId, this.matrix);
                        int[] offset = FaceGeometry.computeOffset(this.fillFrame, getWidth(), 
                                getHeight(), this.faceScale, this.orientation, 
                                        this.mappedRect, this.focusRect);
                        int deltaX = offset[0];
                        int deltaY = offset[1];
                        // A settled group tries to start the countdown, subject to the group-size
                        // limit.
                        if (deltaX == 0 && deltaY == 0) {
                            retryDetection();
                        } else {
                            // 是否已在检测框内由 dispatchFaceResult 判断
                            dispatchFaceResult(this.mappedRect, 3, deltaX, deltaY, 0.0f, null, null);
                        }
                        break;
                    }
                    case 4:
                        drawFaceAtCenter(canvas);
                        break;
                    case 11:
                        drawFaceInZone(canvas);
                }

                // 延迟 500ms 清除按键记录
                if (!this.resetScheduled) {
                    // One reset is kept pending at a time; resetRunnable clears resetScheduled
                    // when it runs.
                    uiHandler.removeCallbacks(resetRunnable);
                    uiHandler.postDelayed(resetRunnable, 500);
                    resetScheduled = true;
                }

                // 检测到人脸时取消尚未安排的隐藏任务
                if (isFaceEnabled()) {
                    // Each branch does the same thing: remove hideRunnable only when none is
                    // marked scheduled.
                    if(!hideScheduled){
                        uiHandler.removeCallbacks(hideRunnable);
                    }
                } else if(mode == 1 || mode == 4){
                    if (!hideScheduled) {
                        uiHandler.removeCallbacks(hideRunnable);
                    }
                } else if(mode == 11 || mode == 12 || mode == 13){
                    if (!hideScheduled) {
                        uiHandler.removeCallbacks(hideRunnable);
                    }
                }
            } else if (!this.searching) {
                // 无人脸且不在自动搜索中
                this.stopCountdown();
                // Drawing transparent leaves the overlay empty on this pass.
                canvas.drawColor(Color.TRANSPARENT);
                // Marks the frame settled, and the scheduled key reset lets the first command
                // after faces return count as new.
                this.updated = true;
                this.lastSent = updated;
                if (!this.resetScheduled) {
                    this.uiHandler.removeCallbacks(this.resetRunnable);
                    this.uiHandler.postDelayed(this.resetRunnable, 500);
                    this.resetScheduled = true;
                }
                // 按模式延迟停止转动与倒计时
                if (isFaceEnabled()) {
                    // Stop delay: 300 ms with a dock, 800 ms for modes 1, 4, 11, 12 and 13; modes
                    // 1 and 4 also need facePending.
                    if (!hideScheduled) {
                        uiHandler.removeCallbacks(hideRunnable);
                        uiHandler.postDelayed(hideRunnable, 300);
                        hideScheduled = true;
                    }
                } else if(mode == 1 || mode == 4){
                    if (facePending && !hideScheduled) {
                        uiHandler.removeCallbacks(hideRunnable);
                        uiHandler.postDelayed(hideRunnable, 800);
                        hideScheduled = true;
                    }
                } else if(mode == 11 || mode == 12 || mode == 13){
                    if (!hideScheduled) {
                        uiHandler.removeCallbacks(hideRunnable);
                        uiHandler.postDelayed(hideRunnable, 800);
                        hideScheduled = true;
                    }
                } else {
                    // Any other mode stops at once, but only while facePending is set.
                    if (facePending){
                        releaseFocus();
                        stopCountdown();
                        if (faceView != null) {
                            faceView.setVisibility(GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * 人脸丢失/找回回调。
     */
    public interface FaceLostListener {
        /**
         * 连续多次未满足条件时回调。
         */
        void onFaceLost();

        /**
         * 满足条件时回调。
         */
        void onFaceFound();
    }

    /**
     * 无脸超时回调接口（由 {@link #noFaceRunnable} 与 {@link #faceFoundRunnable} 触发）。
     */
    public interface FaceTimeoutListener {
        /**
         * 无人脸 5 秒后回调（模式 11/12/13 除外）。
         */
        void onNoFaceTimeout();

        /**
         * 超时计时期间重新检测到人脸或清除状态时回调。
         */
        void onFaceAppeared();
    }
}
