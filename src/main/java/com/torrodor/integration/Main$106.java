/*
 * Requests a single preview frame, setting the flag first so that, when the frame arrives, the
 * capture listener sends it down its snapshot branch.
 */
package com.torrodor.integration;

final class Main$106
  implements Runnable
{
  final Main main;

  Main$106(Main main)
  {
    this.main = main;
  }

  @Override
  public final void run()
  {
    main.previewSnapshotRequested = true;
    main.cameraView.requestOneShotPreview();
  }
}
