package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$33
  implements Runnable
{
  final Main val$main;

  Main$33(Main main)
  {
    val$main = main;
  }

  /**
   * Turns on both tracking flags before the final call so that call sees them set.
   */
  @Override
  public final void run()
  {
    Main.access$14900(val$main);
    CameraView.setSwFaceTracking(val$main, true);
    CameraView.setSwStickFaceTracking(val$main, true);
    Main.access$14500(val$main);
  }
}
