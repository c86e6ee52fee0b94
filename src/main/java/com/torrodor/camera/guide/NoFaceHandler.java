/*
 * Debounces face loss with a single 500 ms timeout. Calling start again restarts the wait rather
 * than adding a second one. If no face-seen message arrives first, the timeout stops the dock,
 * unlocks the camera exposure and tells the listener the face is no longer pending.
 */
package com.torrodor.camera.guide;

import android.os.Handler;
import android.os.Message;

import com.torrodor.ble.DockManager;
import com.torrodor.camera.CameraView;

/**
 * Stops the dock when the face has been gone for 500 ms, so it does not keep turning after the
 * last direction it was sent. Message 0 (a face was seen) cancels the wait.
 */
public final class NoFaceHandler extends Handler {
    private static final int MSG_FACE_SEEN = 0;
    private static final int MSG_TIMEOUT = 1;
    private static final long TIMEOUT_MS = 500L;

    private NoFaceStateListener listener;
    private DockManager dockManager;
    private CameraView cameraView;

    public interface NoFaceStateListener {
        void onFinished();

        void onFacePendingChanged(boolean detected);
    }

    public final void setListener(NoFaceStateListener listener) {
        this.listener = listener;
    }

    public final void setDockManager(DockManager dockManager) {
        this.dockManager = dockManager;
    }

    public final void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public final void start() {
        removeMessages(MSG_TIMEOUT);
        sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == MSG_FACE_SEEN) {
            // A face counts only while the timeout is still pending, so face messages with no wait
            // armed do not reach the listener.
            if (hasMessages(MSG_TIMEOUT)) {
                removeMessages(MSG_TIMEOUT);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        } else if (msg.what == MSG_TIMEOUT) {
            if (dockManager != null) {
                dockManager.stopMoving();
            }
            if (cameraView != null) {
                cameraView.unlockExposure();
            }
            if (listener != null) {
                listener.onFacePendingChanged(false);
                listener.onFinished();
            }
        }
    }
}
