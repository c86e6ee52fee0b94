/*
 * Steers a dock device and the face overlays from four mode commands (501–504), a tracking command
 * (600) and an adjust command (700), and also runs a self-timer for taking pictures. It keeps a
 * short history stack of recent commands to decide whether a command starts, replaces, stacks on
 * or resets an earlier one. The public trigger methods and onAdjust feed onCommand, which updates
 * the history, closes out earlier commands through finishCommand, and sets the overlay modes. For
 * 501–504 it also raises the matching active flag 700 ms later. finishCommand clears that flag,
 * notifies the listener and, when a trigger toggles a mode off, unwinds the history, sometimes by
 * calling onCommand again. startCountdown either shoots at once or after a CountDownTimer built
 * from delaySeconds, and cancelAll clears both the history and the countdown.
 */
package com.torrodor.camera;

import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import com.torrodor.ble.CameraMessage;
import com.torrodor.ble.DockManager;
import com.torrodor.device.DeviceInfo;

import java.util.Stack;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class CameraController2
{
    /**
     * Raised 700 ms after the matching command is sent and lowered by finishCommand, the trigger
     * methods, triggerCancel and clearFlags; isAnyActive reads all four.
     */
    boolean active501;
    boolean active502;
    boolean active503;
    boolean active504;

    /**
     * 计数中的剩余秒数（非0代表自拍延时进行中）
     */
    int remainingSeconds;

    /**
     * Recent commands with the oldest at index 0; onCommand compares them by position, and a stack
     * of size 3 or more is left as it is by onCommand.
     */
    private Stack<Integer> history = new Stack<Integer>();
    /**
     * Posts the delayed flag updates; as an Android Handler it runs them on the looper of the
     * thread that built this object.
     */
    private Handler handler = new Handler();
    private DockManager controller = null;
    /**
     * Zero makes startCountdown shoot at once instead of counting down.
     */
    private int delaySeconds = 0;
    /**
     * True from the start of a countdown until finishWith or resetCountdown; a second
     * startCountdown call while it is true cuts the countdown short.
     */
    private boolean counting = false;
    private CountDownTimer countdownTimer;
    private CameraView cameraView = null;
    private CaptureListener listener = null;
    private ShootCallback shootCallback = null;

    StickFaceView faceView = null;
    StickFaceSurfaceView faceSurfaceView = null;
    Handler uiHandler = new Handler();

    /**
     * Receives the command that finishCommand closes out, each mode command sent with its action
     * code, and a reset when a 700 lands on top of a finished command, unless the action is 10.
     */
    public interface CaptureListener
    {
        void onStateChanged(int command);
        void onCommandSent(int oldCmd, int Newcmd);
        void onReset();
    }

    /**
     * Takes the picture in place of the camera view when set.
     */
    public interface ShootCallback
    {
        void onShoot();
    }

    /**
     * 倒计时进度回调接口
     * 提供三个独立的回调方法，清晰区分不同状态
     */
    public interface CountdownCallback
    {
        /**
         * 倒计时开始时调用
         */
        void onCountdownStart();

        /**
         * 每次倒数时调用
         * @param secondsLeft 剩余秒数
         */
        void onCountdownTick(int secondsLeft);

        /**
         * 倒计时完成且拍照即将执行时调用
         */
        void onCountdownEnd();
    }

    /**
     * The dock manager must not be null, because onCommand and finishCommand call
     * getConnectedDevice on it without checking; the listener and shoot callback are set later.
     */
    public CameraController2(DockManager dockManager, CameraView cameraView, StickFaceView faceView, StickFaceSurfaceView faceSurfaceView)
    {
        this.controller = dockManager;
        this.cameraView = cameraView;
        this.faceView = faceView;
        this.faceSurfaceView = faceSurfaceView;
    }

    /**
     * 状态机：维护历史记录并根据组合与 delta 发出“确认”或“重置”等动作。
     * 本函数负责推入新的 delta。
     *
     * @param delta  当前命令
     * @param action 附加动作码：命令为700时为方向码；为10时不触发重置回调；内部递归调用时为-10
     */
    private void onCommand(int delta, int action)
    {
        // Becomes true only when a 700 is pushed on top of a command that was just finished.
        boolean reset = false;
        if (this.history.isEmpty()) {
        // A lone 700 never starts a history, so adjusting with nothing active is never recorded.
        if (delta != 700) {
              this.history.push(delta);
        }
        reset = false;
        } else{
            // The same command again: its meaning depends on what is on top.
            if (this.history.contains(delta)) {
                if (delta == 501 || delta == 502 || delta == 503 || delta == 504) {
                    // For example, with [501, 600] and 501 again, tracking is stopped, 600 is
                    // popped and [501] remains.
                    if (history.peek() == 600) {
                    if(controller.getConnectedDevice()!=null && controller.getConnectedDevice().connected){controller.getConnectedDevice().writeBytes(CameraMessage.STOP_TRACKING);}
                            this.history.pop();
                    } else if (history.size() == 2 && history.peek() == 700) {
                        history.clear();
                        history.push(delta);
                    }
                } else if (history.size() == 2 && history.get(0) == 600 && history.get(1) == 700) {
                    if (delta == 600) {
                        history.clear();
                        history.push(delta);
                    }
                } else if (history.size() == 2 && history.get(0) == 600 && (history.get(1) == 501 || history.get(1) == 502 || history.get(1) == 503 || history.get(1) == 504)) {
                    if (delta == 600) {
                        finishCommand(history.peek(), true);
                        history.remove(0);
                        history.push(delta);
                    }
                }
            } else {
                switch (history.size()) {
                    case 1://有一个指令进来
                        // Two mode commands differ by less than 5, so for example [501] plus 503
                        // finishes 501 and replaces it, giving [503]; with isConform true
                        // finishCommand leaves the history alone.
                        if (Math.abs(history.peek() - delta) < 5) {
                            finishCommand(history.pop(), true);
                            history.push(delta);
                        } else {
                        // Any other pair stacks: for example, [501] plus 700 finishes 501 but
                        // keeps it, giving [501, 700] with reset set.
                        finishCommand(history.peek(), true);
                        history.push(delta);
                        reset = history.peek() == 700;
                        }
                        break;
                    case 2:
                        // [50x, 600] plus 700 grows to three entries.
                        if ((history.get(0) == 501 || history.get(0) == 502 || history.get(0) == 503 || history.get(0) == 504) && history.get(1) == 600 && delta == 700) {
                            finishCommand(history.peek(), true);
                            history.push(delta);
                            reset = history.peek() == 700;
                        } else if ((history.get(0) == 501 || history.get(0) == 502 || history.get(0) == 503 || history.get(0) == 504) && history.get(1) == 600 && (delta == 501 || delta == 502 || delta == 503 || delta == 504)) {//501 600 502
                            if(controller.getConnectedDevice()!=null && controller.getConnectedDevice().connected){controller.getConnectedDevice().writeBytes(CameraMessage.STOP_TRACKING);}
                            history.clear();
                            history.push(delta);
                        } else if(history.get(0) == 600 && (history.get(1) == 501 || history.get(1) == 502 || history.get(1) == 503 || history.get(1) == 504) && delta == 700) {//600 501 700
                            finishCommand(history.peek(), true);
                            history.push(delta);
                            reset = history.peek() == 700;
                        } else if((history.get(0) == 501 || history.get(0) == 502 || history.get(0) == 503 || history.get(0) == 504) && history.get(1) == 700 && delta == 600){
                            history.clear();
                            history.push(delta);
                        }else if(history.get(0) == 600 || history.get(1) == 700 && delta == 501 || delta == 502 || delta == 503 || delta == 504){
                            history.clear();
                            history.push(delta);
                        }
                        break;
                    // At three entries, a new command changes nothing in the history, but the
                    // command actions below still run.
                    default:
                        break;
                }
        }
        }

        if (reset && listener != null && action != 10) listener.onReset();

        // The actions below run on every call, whatever happened to the history above.
        switch (delta) {
        case 700:
            // Adjust actions need a connected device; without one, a 700 only affects the history.
            if (this.controller.getConnectedDevice() == null) break;
            // Action codes 70–75 choose a tilt or recenter, with the result swapped between front
            // and back camera; 78 sends an autofocus message; any other code does nothing.
            switch (action) {
                case 70:
                    if (this.cameraView.getCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
                        this.controller.getConnectedDevice().tiltUp();
                        } else {
                            this.controller.getConnectedDevice().tiltDown();
                    }
                break;
                case 71:
                    if (this.cameraView.getCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
                        this.controller.getConnectedDevice().tiltDown();
                    } else {
                        this.controller.getConnectedDevice().tiltUp();
                    }
                break;
                case 72:
                    if (this.cameraView.getCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
                        this.controller.getConnectedDevice().recenterPan();
                    } else {
                        this.controller.getConnectedDevice().recenterTilt();
                    }
                break;
                case 73:
                    if (this.cameraView.getCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
                        this.controller.getConnectedDevice().recenterTilt();
                    } else {
                        this.controller.getConnectedDevice().recenterPan();
                    }
                break;
                case 74:
                    if (this.cameraView.getCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
                        this.controller.getConnectedDevice().recenterPan();
                    } else {
                        this.controller.getConnectedDevice().recenterTilt();
                }
                    break;
                case 75:
                    if (this.cameraView.getCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
                        this.controller.getConnectedDevice().recenterTilt();
                    } else
                        this.controller.getConnectedDevice().recenterPan();
                break;
                case 78:
                    this.controller.getConnectedDevice().writeBytes(CameraMessage.AUTO_FOCUS);
                    break;
                default:
                    break;
            }
            break;
        case 501:
        case 502:
        case 503:
        case 504:
                // On devices whose model string equals "Lenovo" (ignoring case), exposure is
                // locked before the mode changes.
                if (DeviceInfo.model.equalsIgnoreCase("Lenovo")){this.cameraView.lockExposure();}
            // the face overlays track in the matching mode: 1 single, 2 couple, 3 group, 4 track only
            if (faceView != null) faceView.setMode(delta - 500);
            if (faceSurfaceView != null) faceSurfaceView.setDetectMode(delta - 500);
            if (listener != null) {
                // The action is passed through unchanged: -1 from a trigger method, -10 when
                // finishCommand replays a command.
                listener.onCommandSent(delta,action);
            }
            // 700毫秒后置位对应命令的标志
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // delta is read when the runnable runs, 700 ms later.
                    switch (delta) {
                        case 501:
                            active501 = true;
                            break;
                        case 502:
                            active502 = true;
            break;
                        case 503:
                            active503 = true;
            break;
                        case 504:
                            active504 = true;
            break;
                        default:
                            break;
        }
                }
            }, 700);
        break;
    }
    }

    /**
     * Closes out a command: it clears the command's flag, or stops tracking for 600, then notifies
     * the listener. Only when isConform is false, meaning a trigger turned an active mode off,
     * does it unwind the history.
     */
    private void finishCommand(final int action, boolean isConform) {
        switch (action) {
            case 501:
                this.active501 = false;
                break;
            case 502:
                this.active502 = false;
                break;
            case 503:
                this.active503 = false;
                break;
            case 504:
                this.active504 = false;
                break;
            case 700:
                if(history.isEmpty()) break;
                break;
            case 600:
                if(controller.getConnectedDevice()!=null && controller.getConnectedDevice().connected){controller.getConnectedDevice().writeBytes(CameraMessage.STOP_TRACKING);}
                break;
            default:
                break;
        }

        if (listener != null) {
            listener.onStateChanged(action);
        }
        if (!history.isEmpty()) {
            // With one entry, the history empties only if that entry is the command being turned
            // off, for example [501] after trigger501 while active501 is set.
            if (history.size() == 1) {
                if (!isConform && history.peek() == action) {
                    history.pop();
                }
            } else if (history.size() == 2) {
                if (isConform) return;
                // [600, 50x] just drops the mode and keeps tracking. Any other pair drops the top
                // and replays the one below. For example, [501, 700] becomes empty and then
                // onCommand(501, -10) rebuilds [501] and reapplies the overlay modes.
                if (history.get(0) == 600 && (history.get(1) == 501 || history.get(1) == 502 || history.get(1) == 503 || history.get(1) == 504)) {
                    history.pop();
                } else {
                    history.pop();
                    onCommand(history.pop(), -10);
                }
            } else if (history.size() == 3) {
                if (isConform) return;
                // With three entries, the top is dropped only if it matches the command being
                // turned off, and the new top is replayed, which onCommand then treats as a
                // repeated command.
                if (history.peek() == action) {
                    history.pop();
                    onCommand(history.peek(), -10);
                }
            }
        }
}

    /**
     * 设置延时秒数
     */
    public final void setDelaySeconds(int seconds)
    {
        // Read when a countdown starts; changing it during a countdown does not alter the running
        // timer.
        this.delaySeconds = seconds;
    }

    /**
     * 设置StickFaceSurfaceView
     * @param sfsv StickFaceSurfaceView
     */
    public final void setFaceSurfaceView(StickFaceSurfaceView sfsv){
        this.faceSurfaceView = sfsv;
    }

    /**
     * 设置StickFaceView
     * @param sfv StickFaceView
     */
    public final void setFaceView(StickFaceView sfv){
        this.faceView = sfv;
    }

    public final void setShootCallback(ShootCallback callback)
    {
        this.shootCallback = callback;
    }

    /**
     * A set ShootCallback replaces the camera view's own capture.
     */
    private void shoot()
    {
        if (shootCallback != null) {
            shootCallback.onShoot();
        } else {
            cameraView.takePicture();
        }
    }

    /**
     * 设置拍照监听器
     */
    public final void setListener(CaptureListener listener)
    {
        this.listener = listener;
    }

    /**
     * 开始倒计时；延时为0时直接拍照，倒计时进行中再次调用则结束倒计时并立即拍照
     *
     * @param callback 倒计时回调
     */
    public final void startCountdown(CountdownCallback callback)
    {
        // Calls made while the camera view is recording are ignored.
        if (!this.cameraView.recording){
            try {
                if (this.delaySeconds == 0) {
                    shoot();
                } else {
                    if (!this.counting) {
                        final CameraView cameraView = this.cameraView;

                        if (callback != null) {
                            callback.onCountdownStart();
                        }

                        this.counting = true;
                        this.remainingSeconds = this.delaySeconds;
                        int interval = 50;
                        // The total time is delaySeconds × 1050 ms, ticking every 1000 ms. For 3
                        // seconds the timer runs 3150 ms, so remainingSeconds drops from 3 as each
                        // tick arrives before onFinish shoots.
                        countdownTimer = new CountDownTimer(this.delaySeconds * 1000 + interval * this.delaySeconds, 1000) {
                            public void onTick(long millisUntilFinished) {
                                remainingSeconds--;
                                if (callback != null) {
                                    callback.onCountdownTick(remainingSeconds);
                                }
                            }
                            // The state is reset before shooting, so a countdown can be started
                            // again from inside the shot.
                            public void onFinish() {
                                finishWith(callback);
                                shoot();
                            }
                        }.start();
                    } else {
                        finishWith(callback);
                        shoot();
                    }
                }
            } catch (RuntimeException e) {
                StringBuilder sb = new StringBuilder("error:");
                sb.append(e.toString());
            }
        }
    }

    /**
     * Only true once the 700 ms delay after sending a mode has passed, and until that mode is
     * closed.
     */
    public final boolean isAnyActive(){
        return this.active501 || this.active502 || this.active503 || this.active504;
    }

    public final void clearFlags(){
        this.active501 = false;
        this.active502 = false;
        this.active503 = false;
        this.active504 = false;
    }

    //完成倒计时
    private void finishWith(CountdownCallback callback){
        // 回调完成
        if (callback != null) {
            callback.onCountdownEnd();
        }
        resetCountdown();
    }
    /**
     * Zeroes the countdown state whether or not a timer exists, and cancels the timer if there is
     * one.
     */
    private void resetCountdown(){
        // 状态恢复：计时结束
        remainingSeconds = 0;
        counting = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
    /**
     * Action codes 70–75 and 78 are acted on in onCommand; a 700 with an empty history is not
     * recorded.
     */
    public final void onAdjust(int action) {
        onCommand(700, action);
    }
    /**
     * A press while the flag is set turns the mode off. Because the flag is only set 700 ms after
     * sending, a second press within that window goes to onCommand as a repeated command. The
     * other three flags are cleared either way.
     */
    public final void trigger501(){
        if(this.active501){
            finishCommand(501, false);
        }else{
            onCommand(501, -1);
        }
        this.active502 = false;
        this.active503 = false;
        this.active504 = false;
    }
    public final void trigger502(){
            if(this.active502){
                finishCommand(502, false);
            }else{
                onCommand(502, -1);
            }
            this.active501 = false;
            this.active503 = false;
            this.active504 = false;
    }
    public final void trigger503(){
        if(this.active503){
            finishCommand(503, false);
        }else{
            onCommand(503, -1);
        }
        this.active501 = false;
        this.active502 = false;
        this.active504 = false;
    }
    public final void trigger504(){
        if(this.active504){
            finishCommand(504, false);
        }else{
            onCommand(504, -1);
        }
        this.active501 = false;
        this.active502 = false;
        this.active503 = false;
    }
    /**
     * Leaves only active504 set and puts both overlays in mode 11, without touching the history or
     * the dock device.
     */
    public final void triggerCancel(){
        this.active501 = false;
        this.active502 = false;
        this.active503 = false;
        this.active504 = true;

            if (faceView != null){faceView.setMode(11);}
            if (faceSurfaceView != null){faceSurfaceView.setDetectMode(11);}

    }
    public final void clearHistory(){
        // Empties the command stack only; the active flags and the countdown are left as they are.
        if(history != null){
            if(!history.isEmpty()){
                this.history.clear();
            }
        }
    }
    // 供外部退出时调用，停止倒计时并清空命令队列
    public final void cancelAll()
    {
        // 清空命令历史
        clearHistory();

        // 停止倒计时
        resetCountdown();
    }
}
