package com.torrodor.stick;

import com.torrodor.camera.CameraView;

/**
 * Adjusts preview layout to match camera aspect ratios.
 */
final class Main$36 implements CameraView.PreviewSizeListener {
    final Main main;

    Main$36(Main main) {
        this.main = main;
    }

    @Override
    public void onPreviewSize(int width, int height) {
        // Layout changes must run on the UI thread; the callback may not be on it.
        this.main.runOnUiThread(new Main$36$1(this, width, height));
    }
}
