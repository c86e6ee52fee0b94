package com.torrodor.stick;

import android.hardware.Camera;

import com.torrodor.camera.CameraView;

/**
 * Receives face detection events from CameraView and forwards them to the stick face view.
 */
final class Main$32 implements CameraView.FaceListener {
    final Main main;

    Main$32(Main main) {
        this.main = main;
    }

    @Override
    public void onFacesDetected(Camera.Face[] faces) {
        // Faces are dropped when the stick face view has not been created.
        if (this.main.stickFaceView != null) {
            // The tracking flag lets the view tell tracked faces apart from ones that are only
            // displayed.
            this.main.stickFaceView.onFacesDetected(faces, this.main.isFaceTrackingActive());
        }
    }
}
