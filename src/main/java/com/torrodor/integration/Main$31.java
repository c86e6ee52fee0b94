package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$31
  implements CameraView.LiveListener
{
  final Main this$0;

  Main$31(Main main)
  {
    this$0 = main;
  }

  /**
   * Same handling as Main$29, but for live stream errors.
   */
  @Override
  public final void onLiveError()
  {
    if ((this$0.cameraView != null) && (this$0.cameraView.recording) && (this$0.captureMode != 4)) {
      Main.access$14400(this$0);
    }
  }

  /**
   * Every tick that passes the guard shows the out-of-space message and stops.
   */
  @Override
  public final void onLiveTick()
  {
    if ((this$0.cameraView != null) && (this$0.cameraView.recording) && (this$0.captureMode != 4))
    {
      Main.access$11600(this$0, null, "空间不足", 3000);
      Main.access$14400(this$0);
    }
  }
}
