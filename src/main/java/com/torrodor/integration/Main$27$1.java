/*
 * Refreshes camera controls after the camera opens. With camera id 1 the flashlight button is
 * disabled and dimmed to half opacity, and an open flashlight overlay is closed. Any other id
 * restores the button at full opacity. Gimbal state is applied last.
 */
package com.torrodor.integration;

import android.view.View;

final class Main$27$1
  implements Runnable
{
  final Main$27 outer;

  Main$27$1(Main$27 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    if (outer.main.settingsPanel != null) {
      Main.access$7200(outer.main);
    }
    if (outer.main.cameraView.getCameraId() == 1)
    {
      outer.main.flashlightButton.setEnabled(false);
      // Only an overlay tagged FlashLight that is visible gets cleared, so other overlays stay
      // open.
      if ((outer.main.overlayContainer.getTag() != null) && (outer.main.overlayContainer.getTag().equals("FlashLight"))
          && (outer.main.overlayContainer.getVisibility() == View.VISIBLE))
      {
        outer.main.overlayContainer.removeAllViews();
        outer.main.overlayContainer.setVisibility(View.GONE);
      }
      outer.main.flashlightButton.setAlpha(0.5F);
    }
    else
    {
      outer.main.flashlightButton.setEnabled(true);
      outer.main.flashlightButton.setAlpha(1.0F);
    }
    outer.main.applyGimbalState();
  }
}
