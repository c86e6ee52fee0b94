/*
 * Keeps the face overlays in step with camera zoom: each face view that exists is given the
 * current zoom whenever it changes.
 */
package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$28
  implements CameraView.ZoomListener
{
  final Main main;

  Main$28(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onZoomChanged()
  {
    if (main.faceView != null) {
      main.faceView.applyZoom(main.cameraView.getZoom());
    }
    if (main.faceSurfaceView != null) {
      main.faceSurfaceView.setZoom(main.cameraView.getZoom());
    }
  }
}
