package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$29
  implements CameraView.RecordListener
{
  final Main this$0;

  Main$29(Main main)
  {
    this$0 = main;
  }

  /**
   * Stops recording on error only while recording and when capture mode is not 4.
   */
  @Override
  public final void onRecordError()
  {
    if ((this$0.cameraView != null) && (this$0.cameraView.recording) && (this$0.captureMode != 4)) {
      Main.access$14400(this$0);
    }
  }

  /**
   * A size limit is shown as an out-of-space message for 3 s, then recording stops.
   */
  @Override
  public final void onRecordLimit()
  {
    if ((this$0.cameraView != null) && (this$0.cameraView.recording) && (this$0.captureMode != 4))
    {
      Main.access$11600(this$0, null, "空间不足", 3000);
      Main.access$14400(this$0);
    }
  }
}
