/*
 * Reacts to face timeouts: a no-face timeout calls access$15500 only during auto tracking, while a
 * face appearing always calls access$15600.
 */
package com.torrodor.integration;

import com.torrodor.camera.FaceView;

final class Main$43
  implements FaceView.FaceTimeoutListener
{
  final Main main;

  Main$43(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onNoFaceTimeout()
  {
    if (main.isAutoTracking()) {
      Main.access$15500(main);
    }
  }

  @Override
  public final void onFaceAppeared()
  {
    Main.access$15600(main);
  }
}
