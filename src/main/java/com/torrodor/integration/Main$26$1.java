/*
 * Receives progress and the final result of starting a broadcast, updating the loading dialog and
 * cleaning up on failure.
 */
package com.torrodor.integration;

import com.torrodor.live.LiveAction;
import com.galnovio.wonderfie.WFApp;

final class Main$26$1
  implements LiveAction.StartCallback
{
  final Main$26 outer;

  Main$26$1(Main$26 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void onSuccess()
  {
    WFApp.getInstance().dismissLoading();
    Main.access$6100(outer.main);
  }

  @Override
  public final void onProgress(int step, String text)
  {
    // Progress updates are shown only while still connecting.
    if (outer.main.liveConnecting)
    {
      // Step is taken out of 23 and truncated to a whole percent: step 5 gives 100*5/23 = 21.7,
      // shown as the text followed by 21%. Steps above 23 give more than 100.
      String message = text + (int)(100.0D * step / 23.0D) + "%";
      WFApp.getInstance().showProgressDialog(outer.main, message, outer.main.uiRotation, false, true);
    }
  }

  @Override
  public final void onFailure()
  {
    WFApp.getInstance().dismissLoading();
    // Cleanup runs only while live is active and still connecting; otherwise failure just
    // dismisses the loading indicator.
    if ((outer.main.liveActive) && (outer.main.liveConnecting))
    {
      outer.main.stopLiveBroadcast();
      outer.main.setRecordingState(0);
    }
  }
}
