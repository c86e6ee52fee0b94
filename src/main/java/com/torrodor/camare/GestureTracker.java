package com.torrodor.camare;

import com.torrodor.camera.CameraView;

/**
 * Hands the crop ratio picked on the screen ("default", "1:1", "3:2", "4:3", "16:9") to the
 * camera, which crops the pictures it takes to it.
 */
public final class GestureTracker {
    private final CameraView cameraView;

    public GestureTracker(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public final void setRatio(String ratio) {
        // Passed on as is, with no check against the listed ratios.
        cameraView.setCropMode(ratio);
    }
}
