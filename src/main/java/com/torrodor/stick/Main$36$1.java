/*
 * Runs on the UI thread to resize both the face overlay and the camera view to the preview size
 * and centre them on the display. When the preview is larger than the display, the offsets are
 * negative. The overlay takes its offsets as RelativeLayout margins and the camera view as
 * AbsoluteLayout x and y, so the two casts depend on each view's parent layout.
 */
package com.torrodor.stick;

import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

/**
 * Applies preview size and layout margins on the UI thread.
 */
final class Main$36$1 implements Runnable {
    final Main$36 parent;
    final int width;
    final int height;

    Main$36$1(Main$36 previewSizeListener, int w, int h) {
        parent = previewSizeListener;
        width = w;
        height = h;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams faceParams = (RelativeLayout.LayoutParams) this.parent.main.faceSurfaceView.getLayoutParams();
        faceParams.width = width;
        faceParams.height = height;
        // The offset is half the overflow, negated. A 1440 px preview on a 1080 px screen gives
        // -(1440 - 1080) / 2 = -180, so 180 px hang off each side; a smaller preview gives a
        // positive offset.
        faceParams.leftMargin = -(width - this.parent.main.displayMetrics.widthPixels) / 2;
        faceParams.topMargin = -(height - this.parent.main.displayMetrics.heightPixels) / 2;
        this.parent.main.faceSurfaceView.setLayoutParams(faceParams);

        AbsoluteLayout.LayoutParams cameraParams =
                (AbsoluteLayout.LayoutParams) this.parent.main.cameraView.getLayoutParams();
        cameraParams.width = width;
        cameraParams.height = height;
        cameraParams.x = -(width - this.parent.main.displayMetrics.widthPixels) / 2;
        cameraParams.y = -(height - this.parent.main.displayMetrics.heightPixels) / 2;
        this.parent.main.cameraView.setLayoutParams(cameraParams);
    }
}
