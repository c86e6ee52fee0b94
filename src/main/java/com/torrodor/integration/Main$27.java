package com.torrodor.integration;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.camera.CameraView;

final class Main$27
  implements CameraView.CaptureListener
{
  final Main this$0;

  Main$27(Main main)
  {
    this$0 = main;
  }

  @Override
  public final void onCameraOpened()
  {
    // If the activity is finishing, nothing runs, including any pending live start.
    if (!this$0.isFinishing())
    {
      this$0.mainLayout.post(new Main$27$1(this));
      // The pending live start waits until the camera has opened; the accessor called first
      // presumably clears the flag so the start happens once.
      if (this$0.pendingStartLive)
      {
        Main.access$7600(this$0);
        this$0.startLive();
      }
      else if (this$0.pendingStartLiveAlternate)
      {
        Main.access$7900(this$0);
        this$0.startLiveAlternate();
      }
    }
  }

  @Override
  public final void onVideoSaved(String filePath, String thumbPath)
  {
    Main.access$5400(this$0, filePath, thumbPath, this$0.recordDuration);
    // Mode 1 logs the camera facing in the field other modes use for the mode. Duration is in
    // whole seconds, e.g. 65432 ms gives 65.
    if (this$0.recordMode == 1)
    {
      Analytics.getInstance();
      Analytics.logRecording(this$0.connectionManager.getDeviceName(), this$0.recordFacing, (int)(this$0.recordDuration / 1000L));
    }
    else
    {
      Analytics.getInstance();
      Analytics.logRecording(this$0.connectionManager.getDeviceName(), this$0.recordMode, (int)(this$0.recordDuration / 1000L));
    }
    this$0.connectionManager.resetIndicator();
  }

  @Override
  public final void onPhotoTaken(byte[] data)
  {
    Main.access$5800(this$0, data, false);
    this$0.connectionManager.resetIndicator();
  }

  @Override
  public final void onPreviewJpeg(byte[] data)
  {
    // A requested snapshot consumes the flag for one frame; any other preview frame is handled as
    // a photo.
    if (this$0.previewSnapshotRequested)
    {
      this$0.previewSnapshotRequested = false;
      Main.access$5700(this$0, data);
    }
    else
    {
      Main.access$8200(this$0);
      Main.access$5800(this$0, data, true);
    }
  }
}
