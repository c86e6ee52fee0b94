/*
 * Stops via access$14400 on a live error or tick, under the same guard as the record listener:
 * camera view present, recording, and capture mode not 4.
 */
package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$31
  implements CameraView.LiveListener
{
  final Main main;

  Main$31(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onLiveError()
  {
    if ((main.cameraView != null) && (main.cameraView.recording) && (main.captureMode != 4)) {
      Main.access$14400(main);
    }
  }

  @Override
  public final void onLiveTick()
  {
    if ((main.cameraView != null) && (main.cameraView.recording) && (main.captureMode != 4))
    {
      // Every qualifying tick shows the message and stops.
      Main.access$11600(main, null, "空间不足", 3000);
      Main.access$14400(main);
    }
  }
}
