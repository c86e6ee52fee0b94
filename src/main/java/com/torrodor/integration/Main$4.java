package com.torrodor.integration;

import android.view.MotionEvent;

import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.gesture.GestureHandler;
import com.galnovio.wonderfie.image.ConfigStore;

final class Main$4
  implements GestureHandler.GestureCallback
{
  final Main this$0;

  Main$4(Main main)
  {
    this$0 = main;
  }

  /**
   * A tap first closes an open overlay; only when none is open can it focus, if manual focus is
   * configured. Returns false so the event is not consumed.
   */
  @Override
  public final boolean onDownEvent(MotionEvent paramMotionEvent)
  {
    if ((this$0.overlayContainer != null) && (this$0.overlayContainer.getVisibility() == 0)) {
      this$0.overlayContainer.setVisibility(8);
    } else if (this$0.cameraView != null) {
      RemoteConfig.getInstance();
      if ("true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Gw", "isManualFocus"))) {
        this$0.cameraView.focusAt(paramMotionEvent.getX(), paramMotionEvent.getY());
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
    // Tracking setup opens only when custom tracking is enabled, nothing is recording, no guide is
    // showing and no tracking dialog exists yet.
    if ((RemoteConfig.isFiebotFaceTrackingCustom()) && (!this$0.cameraView.recording) && ((this$0.guideView == null) || (!this$0.guideView.isShowing())) && (this$0.trackingDialog == null)) {
      this$0.showTrackingSetup();
    }
  }

  @Override
  public final void onSwipeDown() {}
}
