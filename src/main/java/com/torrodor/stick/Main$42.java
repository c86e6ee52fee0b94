/*
 * Reacts to gestures on the camera screen only while no recording is running. A left swipe calls
 * Main.access$8300 unless captureMode is already 2, and a right swipe calls it unless captureMode
 * is already 1. A tap disables controls only when remote config enables custom stick face
 * tracking.
 */
package com.torrodor.stick;

import android.view.MotionEvent;

import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.gesture.GestureHandler;

/**
 * Listens to gesture callbacks to trigger UI navigation and capture modes.
 */
final class Main$42 implements GestureHandler.GestureCallback {
    final Main main;

    Main$42(Main main) {
        this.main = main;
    }

    @Override
    public void onSwipeLeft() {
        if (!this.main.cameraView.recording) {
            if (this.main.captureMode != 2) {
                Main.access$8300(this.main);
            }
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Returning false never consumes a touch, so it goes on to other handlers.
        return false;
    }

    @Override
    public void onTap() {
        RemoteConfig.getInstance();
        if (RemoteConfig.isStickFaceTrackingCustom()) {
            if (!this.main.cameraView.recording) {
                this.main.disableControls();
            }
        }
    }

    @Override
    public void onSwipeRight() {
        if (!this.main.cameraView.recording) {
            if (this.main.captureMode != 1) {
                Main.access$8300(this.main);
            }
        }
    }
}
