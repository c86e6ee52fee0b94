/*
 * When the control panel hides, clears faces from stickFaceView and resets faceSurfaceView, each
 * only if it exists, and asks both to redraw with postInvalidate. Both hide and show re-enable
 * Main's controls.
 */
package com.torrodor.stick;

import com.torrodor.control.ControlPanel;

/**
 * Handles callbacks from control panel dialog actions.
 */
final class Main$43 implements ControlPanel.Callback {
    final Main main;

    Main$43(Main main) {
        this.main = main;
    }

    @Override
    public void onHide() {
        if (this.main.stickFaceView != null) {
            this.main.stickFaceView.clearFaces();
            this.main.stickFaceView.postInvalidate();
        }
        if (this.main.faceSurfaceView != null) {
            this.main.faceSurfaceView.reset();
            this.main.faceSurfaceView.postInvalidate();
        }
        this.main.enableControls();
    }

    @Override
    public void onShow() {
        this.main.enableControls();
    }
}
