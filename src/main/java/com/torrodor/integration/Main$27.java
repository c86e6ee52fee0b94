/*
 * Handles camera capture events. On open it posts a control refresh to the main layout and resumes
 * a deferred live start. Saved videos and photos are passed to Main and logged with the device
 * name. Preview frames go either to the snapshot handler or to the photo handler with true.
 */
package com.torrodor.integration;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.camera.CameraView;

final class Main$27
  implements CameraView.CaptureListener
{
  final Main main;

  Main$27(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onCameraOpened()
  {
    if (!main.isFinishing())
    {
      main.mainLayout.post(new Main$27$1(this));
      // At most one deferred start runs, and the first flag wins; access$7600 or access$7900 runs
      // just before its start method.
      if (main.pendingStartLive)
      {
        Main.access$7600(main);
        main.startLive();
      }
      else if (main.pendingStartLiveAlternate)
      {
        Main.access$7900(main);
        main.startLiveAlternate();
      }
    }
  }

  @Override
  public final void onVideoSaved(String filePath, String thumbPath)
  {
    Main.access$5400(main, filePath, thumbPath, main.recordDuration);
    // For mode 1 the log gets the recorded camera facing; other modes pass the mode itself.
    // Duration is divided by 1000 and truncated: 65400 gives 65.
    if (main.recordMode == 1)
    {
      Analytics.getInstance();
      Analytics.logRecording(main.connectionManager.getDeviceName(), main.recordFacing, (int)(main.recordDuration / 1000L));
    }
    else
    {
      Analytics.getInstance();
      Analytics.logRecording(main.connectionManager.getDeviceName(), main.recordMode, (int)(main.recordDuration / 1000L));
    }
    main.connectionManager.resetIndicator();
  }

  @Override
  public final void onPhotoTaken(byte[] data)
  {
    Main.access$5800(main, data, false);
    main.connectionManager.resetIndicator();
  }

  @Override
  public final void onPreviewJpeg(byte[] data)
  {
    // A requested snapshot clears the flag, so only the one requested frame takes this branch.
    if (main.previewSnapshotRequested)
    {
      main.previewSnapshotRequested = false;
      Main.access$5700(main, data);
    }
    else
    {
      Main.access$8200(main);
      Main.access$5800(main, data, true);
    }
  }
}
