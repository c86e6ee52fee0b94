/*
 * Keeps Main's UI in step with camera events. Opening a camera sets the flash button state, and a
 * saved video is passed on with elapsedMillis and logged. Still photos and preview JPEG frames
 * both go to Main.access$4900 and differ only in its boolean flag.
 */
package com.torrodor.stick;

import android.view.View;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.camera.CameraView;

/**
 * Camera capture lifecycle hooks for UI updates.
 */
final class Main$3 implements CameraView.CaptureListener {
    final Main main;

    Main$3(Main main) {
        this.main = main;
    }

    @Override
    public void onCameraOpened() {
        // For camera id 1 the flash button is disabled, drawn at 20 % opacity and handed to
        // Main.access$4200. Any other id gets it enabled, fully opaque and visible again.
        if (this.main.cameraView.getCameraId() == 1) {
            this.main.flashButton.setEnabled(false);
            this.main.flashButton.setAlpha(0.2F);
            Main.access$4200(this.main.flashButton);
        } else {
            this.main.flashButton.setEnabled(true);
            this.main.flashButton.setAlpha(1.0F);
            this.main.flashButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoSaved(String filePath, String fileName) {
        Main.access$4700(this.main, filePath, fileName, this.main.elapsedMillis);
        Analytics.getInstance();
        // Elapsed time is logged in whole seconds by integer division, so 65999 ms logs as 65.
        Analytics.logRecording(this.main.stickDevice, this.main.recordingActive,
                (int) (this.main.elapsedMillis / 1000L));
    }

    @Override
    public void onPhotoTaken(byte[] frame) {
        Main.access$4900(this.main, frame, true);
    }

    @Override
    public void onPreviewJpeg(byte[] frame) {
        Main.access$4900(this.main, frame, false);
    }
}
