package com.torrodor.integration;

final class Main$27$1
  implements Runnable
{
  final Main$27 this$1;

  Main$27$1(Main$27 outer)
  {
    this$1 = outer;
  }

  /**
   * Runs on the UI thread after the camera opens; camera id 1 disables the flashlight and closes
   * the flashlight overlay if it is open.
   */
  @Override
  public final void run()
  {
    if (this$1.this$0.settingsPanel != null) {
      Main.access$7200(this$1.this$0);
    }
    if (this$1.this$0.cameraView.getCameraId() == 1)
    {
      this$1.this$0.flashlightButton.setEnabled(false);
      if ((this$1.this$0.overlayContainer.getTag() != null) && (this$1.this$0.overlayContainer.getTag().equals("FlashLight"))
          && (this$1.this$0.overlayContainer.getVisibility() == 0))
      {
        this$1.this$0.overlayContainer.removeAllViews();
        this$1.this$0.overlayContainer.setVisibility(8);
      }
      this$1.this$0.flashlightButton.setAlpha(0.5F);
    }
    else
    {
      this$1.this$0.flashlightButton.setEnabled(true);
      this$1.this$0.flashlightButton.setAlpha(1.0F);
    }
    this$1.this$0.applyGimbalState();
  }
}
