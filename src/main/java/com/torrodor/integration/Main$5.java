/*
 * Keeps the tracking overlays in step with the control panel. On show, each overlay that exists
 * recomputes its detection area, guide or tracker before the activity is told about the toggle. On
 * hide, only the toggle is reported.
 */
package com.torrodor.integration;

import com.torrodor.control.ControlPanel;

final class Main$5 implements ControlPanel.Callback {
    final Main main;

    Main$5(Main main) {
        this.main = main;
    }

    public final void onShow() {
        if(this.main.faceView != null) {
            this.main.faceView.updateDetectionArea();
        }

        if(this.main.faceSurfaceView != null) {
            this.main.faceSurfaceView.updateGuide();
            this.main.faceSurfaceView.postInvalidate();
        }

        if(this.main.objectTrackView != null) {
            this.main.objectTrackView.refreshTracker();
        }

        this.main.onControlPanelToggled();
    }

    public final void onHide() {
        this.main.onControlPanelToggled();
    }
}
