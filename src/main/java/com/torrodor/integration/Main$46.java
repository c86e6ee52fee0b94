/*
 * Takes preview-size callbacks from the camera view and posts the layout change to the activity's
 * UI thread.
 */
package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$46 implements CameraView.PreviewSizeListener {
    final Main main;

    Main$46(Main main) {
        this.main = main;
    }

    public final void onPreviewSize(int width, int height) {
        this.main.runOnUiThread(new Main$46$1(this, width, height));
    }
}
