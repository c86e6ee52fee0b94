/*
 * Sends camera face detections to the face view, if present, along with the current
 * tracking-active flag.
 */
package com.torrodor.integration;

import android.hardware.Camera;

import com.torrodor.camera.CameraView;

final class Main$40
  implements CameraView.FaceListener
{
  final Main main;

  Main$40(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onFacesDetected(Camera.Face[] faces)
  {
    if (main.faceView != null) {
      main.faceView.onFacesDetected(faces, main.isTrackingActive());
    }
  }
}
