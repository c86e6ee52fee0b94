/*
 * Shows the activity's closer notice when the face overlay reports a lost face, and cancels it
 * once a face is ready.
 */
package com.torrodor.integration;

import com.torrodor.camera.FaceSurfaceView;

final class Main$47 implements FaceSurfaceView.StateListener {
    final Main main;

    Main$47(Main main) {
        this.main = main;
    }

    public final void onFaceLost() {
        this.main.closerNotice.show();
    }

    public final void onFaceReady() {
        this.main.closerNotice.cancel();
    }
}
