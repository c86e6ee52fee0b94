package com.torrodor.integration;

import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.lib.SettingsStore;
import com.galnovio.wonderfie.WFApp;

final class Main$104
  implements Runnable
{
  final Main this$0;
  final int val$mode;

  Main$104(Main main, int mode)
  {
    this$0 = main;
    val$mode = mode;
  }

  /**
   * Starts recording in the given mode, resets the on-screen timer, and schedules the one-second
   * tick.
   */
  @Override
  public final void run()
  {
    this$0.setRecordingState(3);
    this$0.recordTimeText.setText("00:00:00");
    if (val$mode == 1)
    {
      RemoteConfig.getInstance();
      // In mode 1 the recorder is started with no mode argument only when face tracking is offered
      // as a choice and the user has picked neither face nor object tracking.
      if ((RemoteConfig.isVideoFaceTrackingChoice()) && (!SettingsStore.isChoiceVideoFaceTracking(this$0)) && (!SettingsStore.isChoiceVideoObjectTracking(this$0))) {
        this$0.cameraView.startRecorder();
      } else {
        this$0.cameraView.startRecording(val$mode);
      }
    }
    else
    {
      this$0.cameraView.startRecording(val$mode);
    }
    this$0.updateRecordingUi();
    this$0.recordFacing = this$0.getCameraFacing();
    this$0.recordStartTime = System.currentTimeMillis();
    this$0.recordMode = val$mode;
    // Removing the callback before posting keeps a single timer chain running if recording is
    // restarted.
    this$0.handler.removeCallbacks(this$0.recordTimerRunnable);
    this$0.handler.postDelayed(this$0.recordTimerRunnable, 1000L);
    if (Main.access$17400(this$0))
    {
      this$0.connectionManager.showRecordingPrimary();
      this$0.recordButton.setTag(Integer.valueOf(1));
    }
    else
    {
      this$0.recordButton.setTag(Integer.valueOf(2));
      this$0.connectionManager.showRecordingSecondary();
    }
    RemoteConfig.getInstance();
    // Face detection starts after 500 ms unless the user still has to choose tracking or tracking
    // is already active.
    if (((!RemoteConfig.isVideoFaceTrackingChoice()) || (SettingsStore.isChoiceVideoFaceTracking(this$0))) && (!this$0.trackingState.isActive()) && (this$0.handler != null)) {
      this$0.handler.postDelayed(new Main$104$1(this), 500L);
    }
    WFApp.getInstance().dismissLoading();
  }
}
