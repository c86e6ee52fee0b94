/*
 * Starts live streaming. Any pending live task is cancelled first. The camera's startLive then
 * runs on a new thread, so it stays off the calling thread. When it returns, a task posted back
 * through the handler checks that the camera is live. If auto face tracking is configured and not
 * already active, that task schedules face detection 500 later. The UI state below is set at once,
 * without waiting for the thread.
 */
package com.torrodor.integration;

import com.torrodor.bluetooth.RemoteConfig;

final class Main$105
  implements Runnable
{
  final Main main;

  Main$105(Main main)
  {
    this.main = main;
  }

  @Override
  public final void run()
  {
    if (main.pendingLiveRunnable != null)
    {
      main.handler.removeCallbacks(main.pendingLiveRunnable);
      // access$17800 runs only when a pending task existed and was removed.
      Main.access$17800(main);
    }
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        Main$105.this.main.cameraView.startLive(Main$105.this.main.liveAction.getDescription());
        if (Main$105.this.main.handler != null) {
          Main$105.this.main.handler.post(new Runnable()
          {
            @Override
            public final void run()
            {
              // Runs once startLive has returned, so isLive() reflects the started stream.
              if (Main$105.this.main.cameraView.isLive())
              {
                RemoteConfig.getInstance();
                if ((RemoteConfig.isVideoFaceTrackingAuto()) && (!Main$105.this.main.trackingState.isActive()) && (Main$105.this.main.handler != null)) {
                  Main$105.this.main.handler.postDelayed(new Runnable()
                  {
                    @Override
                    public final void run()
                    {
                      Main$105.this.main.startFaceDetection();
                    }
                  }, 500L);
                }
              }
            }
          });
        }
      }
    }).start();
    // These lines run before the stream thread has finished, so the UI shows live state even while
    // the stream is still starting.
    main.updateRecordingUi();
    main.recordFacing = main.getCameraFacing();
    // Mode 1 makes the save-time logging in the capture listener use the recorded facing rather
    // than the mode.
    main.recordMode = 1;
    // Same indicator choice and button tag, 1 or 2, as when a recording starts.
    if (Main.access$17400(main))
    {
      main.connectionManager.showRecordingPrimary();
      main.recordButton.setTag(Integer.valueOf(1));
    }
    else
    {
      main.recordButton.setTag(Integer.valueOf(2));
      main.connectionManager.showRecordingSecondary();
    }
  }
}
