/*
 * Sends each batch of detected camera faces, with the current orientation, to Main's face tracker.
 * The batch is dropped when there is no tracker.
 */
package com.torrodor.stick;

import android.hardware.Camera;

import com.torrodor.camera.CameraView;

final class MainFaceListener
		implements CameraView.FaceListener {
	final Main main;
	
	MainFaceListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onFacesDetected(Camera.Face[] faces) {
		if (main.faceTracker != null) {
			main.faceTracker.updateFaces(faces, main.getOrientation());
		}
	}
}
