package com.torrodor.integration;

import android.hardware.Camera;

import com.torrodor.camera.CameraView;

final class Main$40
  implements CameraView.FaceListener
{
  final Main this$0;

  Main$40(Main main)
  {
    this$0 = main;
  }

  /**
   * Same as Main$37: skipped when the face view is null.
   */
  @Override
  public final void onFacesDetected(Camera.Face[] faces)
  {
    if (this$0.faceView != null) {
      this$0.faceView.onFacesDetected(faces, this$0.isTrackingActive());
    }
  }
}
