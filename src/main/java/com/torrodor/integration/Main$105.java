package com.torrodor.integration;

import com.torrodor.bluetooth.RemoteConfig;

final class Main$105
  implements Runnable
{
  final Main val$main;

  Main$105(Main main)
  {
    val$main = main;
  }

  /**
   * Starts live streaming, first cancelling any pending live runnable.
   */
  @Override
  public final void run()
  {
    if (val$main.pendingLiveRunnable != null)
    {
      val$main.handler.removeCallbacks(val$main.pendingLiveRunnable);
      Main.access$17800(val$main);
    }
    // startLive runs on a new thread, so the UI updates below may run before streaming has begun.
    new Thread(new Runnable()
    {
      @Override
      public final void run()
      {
        Main$105.this.val$main.cameraView.startLive(Main$105.this.val$main.liveAction.getDescription());
        if (Main$105.this.val$main.handler != null) {
          Main$105.this.val$main.handler.post(new Runnable()
          {
            @Override
            public final void run()
            {
              // Runs once startLive has returned, so isLive() reflects the started stream.
              if (Main$105.this.val$main.cameraView.isLive())
              {
                RemoteConfig.getInstance();
                if ((RemoteConfig.isVideoFaceTrackingAuto()) && (!Main$105.this.val$main.trackingState.isActive()) && (Main$105.this.val$main.handler != null)) {
                  Main$105.this.val$main.handler.postDelayed(new Runnable()
                  {
                    @Override
                    public final void run()
                    {
                      Main$105.this.val$main.startFaceDetection();
                    }
                  }, 500L);
                }
              }
            }
          });
        }
      }
    }).start();
    val$main.updateRecordingUi();
    val$main.recordFacing = val$main.getCameraFacing();
    val$main.recordMode = 1;
    if (Main.access$17400(val$main))
    {
      val$main.connectionManager.showRecordingPrimary();
      val$main.recordButton.setTag(Integer.valueOf(1));
    }
    else
    {
      val$main.recordButton.setTag(Integer.valueOf(2));
      val$main.connectionManager.showRecordingSecondary();
    }
  }
}
