package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$28
  implements CameraView.ZoomListener
{
  final Main this$0;

  Main$28(Main main)
  {
    this$0 = main;
  }

  /**
   * Both zoom displays are null-checked and follow the camera's current zoom.
   */
  @Override
  public final void onZoomChanged()
  {
    if (this$0.faceView != null) {
      this$0.faceView.applyZoom(this$0.cameraView.getZoom());
    }
    if (this$0.faceSurfaceView != null) {
      this$0.faceSurfaceView.setZoom(this$0.cameraView.getZoom());
    }
  }
}
