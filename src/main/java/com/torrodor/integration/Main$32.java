/*
 * Chooses a face-tracking action when the camera reports a change in face state.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.camera.CameraView;
import com.iflytek.facedemo.util.FaceUtil;

final class Main$32
  implements CameraView.FaceStateListener
{
  final Main main;

  Main$32(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onFaceStateChanged(boolean enabled)
  {
    RemoteConfig.getInstance();
    // Software tracking, when config offers the face mode choice and it is turned on, wins
    // regardless of the enabled flag.
    if ((RemoteConfig.isFaceModeChoice()) && (CameraView.isSwFaceTracking(main)))
    {
      Main.access$14500(main);
    }
    else if (!enabled)
    {
      // When disabled and FaceUtil is enabled, the auto-start config picks access$14500 over
      // access$14600; without FaceUtil, access$14700 runs.
      if (FaceUtil.isEnable)
      {
        RemoteConfig.getInstance();
        if (RemoteConfig.isStartSWFaceTrackingAuto()) {
          Main.access$14500(main);
        } else {
          Main.access$14600(main);
        }
      }
      else
      {
        Main.access$14700(main);
      }
    }
    else if (main.faceView.getVisibility() == View.GONE)
    {
      Main.access$14800(main);
    }
  }
}
