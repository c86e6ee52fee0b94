/*
 * Stops recording through access$14400 when the recorder reports an error or reaches its limit.
 * This happens only while the camera view exists, is recording, and capture mode is not 4.
 */
package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$29
  implements CameraView.RecordListener
{
  final Main main;

  Main$29(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onRecordError()
  {
    if ((main.cameraView != null) && (main.cameraView.recording) && (main.captureMode != 4)) {
      Main.access$14400(main);
    }
  }

  @Override
  public final void onRecordLimit()
  {
    if ((main.cameraView != null) && (main.cameraView.recording) && (main.captureMode != 4))
    {
      // The limit case shows a fixed message before stopping.
      Main.access$11600(main, null, "空间不足", 3000);
      Main.access$14400(main);
    }
  }
}
