/*
 * Runnable that asks the captured CameraView to auto-focus, with the force flag always true and no
 * completion callback, whenever it is run.
 */
package com.torrodor.camera;

import android.hardware.Camera;

final class CameraView$3 implements Runnable {
    final Camera.AutoFocusCallback callback;
    final boolean forceFocus;
    final CameraView cameraView;

    CameraView$3(CameraView cameraView) {
        this.cameraView = cameraView;
        this.forceFocus = true;
        this.callback = null;
    }

    @Override
    public final void run() {
        this.cameraView.autoFocus(this.forceFocus, this.callback);
    }
}
