/*
 * Gesture callbacks for the camera screen. A touch first closes a visible overlay, and only when
 * none is open may it focus at the touch point. onLongPress2 may open tracking setup. Swipes up
 * and down do nothing.
 */
package com.torrodor.integration;

import android.view.MotionEvent;
import android.view.View;

import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.gesture.GestureHandler;
import com.galnovio.wonderfie.image.ConfigStore;

final class Main$4
  implements GestureHandler.GestureCallback
{
  final Main main;

  Main$4(Main main)
  {
    this.main = main;
  }

  @Override
  public final boolean onDownEvent(MotionEvent event)
  {
    if ((main.overlayContainer != null) && (main.overlayContainer.getVisibility() == View.VISIBLE)) {
      main.overlayContainer.setVisibility(View.GONE);
    } else if (main.cameraView != null) {
      RemoteConfig.getInstance();
      // Tap focus is on only when the Gw isManualFocus config value equals true, ignoring case; a
      // missing value leaves it off.
      if ("true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isManualFocus"))) {
        main.cameraView.focusAt(event.getX(), event.getY());
      }
    }
    return false;
  }

  @Override
  public final void onSwipeUp() {}

  @Override
  public final void onLongPress2()
  {
    RemoteConfig.getInstance();
    // Setup opens only with custom tracking configured, no recording in progress, no guide showing
    // and no tracking dialog already open, so a second dialog is never stacked.
    if ((RemoteConfig.isFiebotFaceTrackingCustom()) && (!main.cameraView.recording) && ((main.guideView == null) || (!main.guideView.isShowing())) && (main.trackingDialog == null)) {
      main.showTrackingSetup();
    }
  }

  @Override
  public final void onSwipeDown() {}
}
