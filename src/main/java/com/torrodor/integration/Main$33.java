/*
 * Turns on the software face and stick-face tracking settings, calling access$14900 before and
 * access$14500 after.
 */
package com.torrodor.integration;

import com.torrodor.camera.CameraView;

final class Main$33
  implements Runnable
{
  final Main main;

  Main$33(Main main)
  {
    this.main = main;
  }

  @Override
  public final void run()
  {
    Main.access$14900(main);
    CameraView.setSwFaceTracking(main, true);
    CameraView.setSwStickFaceTracking(main, true);
    Main.access$14500(main);
  }
}
