/*
 * Resizes the face overlay and the camera preview to the reported preview size, then centres both
 * on the screen. Any size beyond the screen becomes a negative offset. It changes layout params,
 * so it runs on the UI thread.
 */
package com.torrodor.integration;

import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

final class Main$46$1 implements Runnable {
    final Main$46 outer;
    final int width;
    final int height;

    Main$46$1(Main$46 outer, int width, int height) {
        this.outer = outer;
        this.width = width;
        this.height = height;
    }

    public final void run() {
        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams)this.outer.main.faceSurfaceView.getLayoutParams();
        surfaceParams.width = this.width;
        surfaceParams.height = this.height;
        // Example: a width of 1440 on a 1080-pixel screen gives -(1440-1080)/2 = -180, so the view
        // overhangs each edge by 180. A preview smaller than the screen gives a positive margin
        // instead.
        surfaceParams.leftMargin = -(this.width - this.outer.main.displayMetrics.widthPixels) / 2;
        surfaceParams.topMargin = -(this.height - this.outer.main.displayMetrics.heightPixels) / 2;
        this.outer.main.faceSurfaceView.setLayoutParams(surfaceParams);
        // The camera view's params are cast to AbsoluteLayout params, while the overlay's are cast
        // to RelativeLayout params.
        AbsoluteLayout.LayoutParams cameraParams = (AbsoluteLayout.LayoutParams)this.outer.main.cameraView.getLayoutParams();
        cameraParams.width = this.width;
        cameraParams.height = this.height;
        cameraParams.x = -(this.width - this.outer.main.displayMetrics.widthPixels) / 2;
        cameraParams.y = -(this.height - this.outer.main.displayMetrics.heightPixels) / 2;
        this.outer.main.cameraView.setLayoutParams(cameraParams);
    }
}
