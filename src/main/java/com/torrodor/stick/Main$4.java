/*
 * Picks the face display when the camera reports a face state change. If the remote-config face
 * mode choice and software stick tracking are both on, the surface overlay is always used.
 * Otherwise, losing the face chooses between the overlay, Main.access$3400 and Main.access$3500 by
 * FaceUtil.isEnable and the auto-start flag.
 */
package com.torrodor.stick;

import android.view.View;

import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.camera.CameraView;
import com.iflytek.facedemo.util.FaceUtil;

/**
 * Receives face tracking state transitions from the camera controller.
 */
final class Main$4 implements CameraView.FaceStateListener {
    final Main main;

    Main$4(Main main) {
        this.main = main;
    }

    @Override
    public void onFaceStateChanged(boolean hasFace) {
        RemoteConfig.getInstance();
        if (RemoteConfig.isFaceModeChoice() && CameraView.isSwStickFaceTracking(this.main)) {
            this.main.switchToSurfaceOverlay();
        } else if (!hasFace) {
            if (FaceUtil.isEnable) {
                RemoteConfig.getInstance();
                if (RemoteConfig.isStartSWFaceTrackingAuto()) {
                    this.main.switchToSurfaceOverlay();
                    return;
                }
                Main.access$3400(this.main);
                return;
            }
            Main.access$3500(this.main);
        } else if (this.main.stickFaceView.getVisibility() == View.GONE) {
            Main.access$6800(this.main);
        }
    }
}
