package com.torrodor.stick;

import com.torrodor.camera.CameraView;

/**
 * Turns on software face tracking and switches to the surface overlay.
 */
final class Main$5 implements Runnable {
    final Main main;

    Main$5(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Main.access$6900(this.main);
        // Both tracking flags are set before switching overlays, because the overlay checks read
        // them.
        CameraView.setSwFaceTracking(this.main, true);
        CameraView.setSwStickFaceTracking(this.main, true);
        this.main.switchToSurfaceOverlay();
    }
}
