package com.torrodor.integration;

import android.hardware.Camera;

import com.torrodor.camera.CameraView;

final class Main$37
  implements CameraView.FaceListener
{
  final Main val$main;

  Main$37(Main main)
  {
    val$main = main;
  }

  /**
   * Forwards faces together with the preview rotation; does nothing if there is no face view.
   */
  @Override
  public final void onFacesDetected(Camera.Face[] faces)
  {
    if (val$main.faceView != null) {
      val$main.faceView.onFacesDetected(faces, val$main.isTrackingActive());
    }
  }
}
