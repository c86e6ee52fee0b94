/*
 * Starts a recording in the given mode and sets up its timer and tracking. It marks recording
 * state 3, resets the time label and starts the camera. It stores facing, start time and mode for
 * the later save and log step, then schedules the first timer tick one second out. It also picks
 * which recording indicator to show, may schedule face detection, and finally dismisses the
 * loading indicator.
 */
package com.torrodor.integration;

import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.lib.SettingsStore;
import com.galnovio.wonderfie.WFApp;

final class Main$104
  implements Runnable
{
  final Main main;
  final int mode;

  Main$104(Main main, int mode)
  {
    this.main = main;
    this.mode = mode;
  }

  @Override
  public final void run()
  {
    main.setRecordingState(3);
    main.recordTimeText.setText("00:00:00");
    if (mode == 1)
    {
      RemoteConfig.getInstance();
      // In mode 1 the separate recorder path is taken only when face tracking is a user choice and
      // the user has picked neither face nor object tracking.
      if ((RemoteConfig.isVideoFaceTrackingChoice()) && (!SettingsStore.isChoiceVideoFaceTracking(main)) && (!SettingsStore.isChoiceVideoObjectTracking(main))) {
        main.cameraView.startRecorder();
      } else {
        main.cameraView.startRecording(mode);
      }
    }
    else
    {
      main.cameraView.startRecording(mode);
    }
    main.updateRecordingUi();
    main.recordFacing = main.getCameraFacing();
    main.recordStartTime = System.currentTimeMillis();
    main.recordMode = mode;
    // Removing first keeps a repeated start from leaving two timer chains posted.
    main.handler.removeCallbacks(main.recordTimerRunnable);
    main.handler.postDelayed(main.recordTimerRunnable, 1000L);
    if (Main.access$17400(main))
    {
      main.connectionManager.showRecordingPrimary();
      // The button tag, 1 or 2, records which indicator variant is showing.
      main.recordButton.setTag(Integer.valueOf(1));
    }
    else
    {
      main.recordButton.setTag(Integer.valueOf(2));
      main.connectionManager.showRecordingSecondary();
    }
    RemoteConfig.getInstance();
    // Face detection is scheduled unless tracking is a choice the user declined, and never while
    // tracking is already active.
    if (((!RemoteConfig.isVideoFaceTrackingChoice()) || (SettingsStore.isChoiceVideoFaceTracking(main))) && (!main.trackingState.isActive()) && (main.handler != null)) {
      main.handler.postDelayed(new Main$104$1(this), 500L);
    }
    WFApp.getInstance().dismissLoading();
  }
}
