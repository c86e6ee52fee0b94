/*
 * Passes detected faces to the face view when one exists, together with whether tracking is
 * active.
 */
package com.torrodor.integration;

import android.hardware.Camera;

import com.torrodor.camera.CameraView;

final class Main$37
  implements CameraView.FaceListener
{
  final Main main;

  Main$37(Main main)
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
