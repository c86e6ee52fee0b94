/*
 * Dispatches clicks on Main's camera buttons by view id. The face track button toggles through
 * Main.access$11900 and logs the new selection. The shutter stops an active recording, or else
 * takes the photo path when captureMode is 1 and the video path for any other value, and logs
 * whether camera id 1 is in use. The photo-mode button returns early; every other id first clears
 * face overlays and deselects face tracking.
 */
package com.torrodor.stick;

import android.view.View;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.ui.R;

/**
 * Click handler for the face tracking, capture and mode buttons.
 */
final class Main$16 implements View.OnClickListener {
    final Main main;

    Main$16(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_face_track) {
            Main.access$11900(this.main);
            Analytics.getInstance();
            // The selection is read after the toggle call, so the logged value is the state after
            // the click.
            Analytics.logFaceTrackToggle(this.main.stickDevice, this.main.faceTrackButton.isSelected());
            return;
        }
        if (id == R.id.btn_shutter) {
            // Stopping a recording clears the face overlays, empties faceTrackPanel and deselects
            // the face track button before stopRecording runs.
            if (this.main.cameraView.recording) {
                this.main.clearFaceOverlays();
                this.main.faceTrackPanel.removeAllViews();
                this.main.faceTrackButton.setSelected(false);
                this.main.stopRecording();
            } else if (this.main.captureMode == 1) {
                Main.access$8200(this.main);
                Analytics.getInstance();
                Analytics.logPhotoShutter(this.main.stickDevice,
                    this.main.cameraView.getCameraId() == 1);
            } else {
                Main.access$11200(this.main);
                Analytics.getInstance();
                Analytics.logVideoShutter(this.main.stickDevice,
                    this.main.cameraView.getCameraId() == 1);
            }
        } else {
            if (id == R.id.btn_photo_mode) {
                // The same Main.access$8300 call serves both switches. Here it runs unless
                // captureMode is already 1; the video-mode branch below runs it unless captureMode
                // is already 2.
                if (this.main.captureMode != 1) {
                    Main.access$8300(this.main);
                }
                return;
            }
            this.main.clearFaceOverlays();
            this.main.faceTrackPanel.removeAllViews();
            this.main.faceTrackButton.setSelected(false);
            // The menu and video-mode checks are separate ifs, so any other id only clears the
            // overlays.
            if (id == R.id.btn_menu) {
                Main.access$8400(this.main);
            }
            if (id == R.id.btn_video_mode && this.main.captureMode != 2) {
                Main.access$8300(this.main);
            }
        }
    }
}
