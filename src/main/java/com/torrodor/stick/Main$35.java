/*
 * Feeds the face surface overlay from camera callbacks. A preview size sets the view size, and
 * tracked faces are reduced to their bound rectangles and passed on with a front-camera flag and
 * the current tracking state. Both paths do nothing when faceSurfaceView is null.
 */
package com.torrodor.stick;

import android.graphics.Rect;

import com.torrodor.camera.CameraView;
import com.iflytek.facedemo.util.FaceRect;

/**
 * Hooks into camera coordinate updates for face surface overlay.
 */
final class Main$35 implements CameraView.FaceTrackingListener {
    final Main main;

    Main$35(Main main) {
        this.main = main;
    }

    @Override
    public void onPreviewSize(int width, int height) {
        if (this.main.faceSurfaceView != null) {
            this.main.faceSurfaceView.setViewSize(width, height);
        }
    }

    @Override
    public void onFacesTracked(FaceRect[] faces) {
        // Camera id 1 is treated as the front camera for the overlay.
        boolean isFront = 1 == this.main.cameraView.getCameraId();
        Rect[] rects = new Rect[faces.length];
        // Each element is the same Rect object held by the FaceRect; an empty faces array yields
        // an empty rects array.
        for (int i = 0; i < faces.length; i++) {
            rects[i] = faces[i].bound;
        }
        if (this.main.faceSurfaceView != null) {
            this.main.faceSurfaceView.updateFaces(rects, isFront, this.main.isFaceTrackingActive());
        }
    }
}
