/*
 * Shows the face-lost hint when the face view loses its face and cancels the hint when a face is
 * found again.
 */
package com.torrodor.integration;

import com.torrodor.camera.FaceView;

final class Main$42
  implements FaceView.FaceLostListener
{
  final Main main;

  Main$42(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onFaceLost()
  {
    main.faceLostHint.show();
  }

  @Override
  public final void onFaceFound()
  {
    main.faceLostHint.cancel();
  }
}
