package com.torrodor.integration;

import com.torrodor.camera.FaceView;

final class Main$42
  implements FaceView.FaceLostListener
{
  final Main this$0;

  Main$42(Main main)
  {
    this$0 = main;
  }

  /**
   * Shows the face-lost hint while no face is found, and cancels it once a face reappears.
   */
  @Override
  public final void onFaceLost()
  {
    this$0.faceLostHint.show();
  }

  @Override
  public final void onFaceFound()
  {
    this$0.faceLostHint.cancel();
  }
}
