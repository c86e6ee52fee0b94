package com.torrodor.integration;

import com.torrodor.camera.FaceView;

final class Main$43
  implements FaceView.FaceTimeoutListener
{
  final Main this$0;

  Main$43(Main main)
  {
    this$0 = main;
  }

  /**
   * The no-face timeout acts only during automatic tracking; the face-appeared call always runs.
   */
  @Override
  public final void onNoFaceTimeout()
  {
    if (this$0.isAutoTracking()) {
      Main.access$15500(this$0);
    }
  }

  @Override
  public final void onFaceAppeared()
  {
    Main.access$15600(this$0);
  }
}
