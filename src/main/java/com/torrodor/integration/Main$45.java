/*
 * Passes face-tracking results from the camera view to the face overlay surface, reducing each
 * tracked face to its bounding rectangle. Every overlay call is skipped when the overlay is null.
 */
package com.torrodor.integration;

import android.graphics.Rect;

import com.torrodor.camera.CameraView;
import com.iflytek.facedemo.util.FaceRect;

final class Main$45 implements CameraView.FaceTrackingListener {
    final Main main;

    Main$45(Main main) {
        this.main = main;
    }

    public final void onPreviewSize(int width, int height) {
        if(this.main.faceSurfaceView != null) {
            this.main.faceSurfaceView.setSurfaceSize(width, height);
        }

    }

    public final void onFacesTracked(FaceRect[] faces) {
        // Camera id 1 counts as the front camera, and this flag goes to the overlay along with the
        // rectangles.
        boolean isFrontCamera = 1 == this.main.cameraView.getCameraId();
        // Stays null when faces is null, so in that case the overlay gets null and not an empty
        // array.
        Rect[] rects = null;
        if(faces != null) {
            rects = new Rect[faces.length];

            for(int index = 0; index < faces.length; ++index) {
                rects[index] = faces[index].bound;
            }
        }

        if(this.main.faceSurfaceView != null) {
            this.main.faceSurfaceView.onFacesDetected(rects, isFrontCamera, this.main.isTrackingActive());
        }

    }
}
