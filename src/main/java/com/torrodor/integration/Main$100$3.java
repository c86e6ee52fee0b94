/*
 * Handles the result of deleting a live broadcast requested from the live-controls click handler.
 * Both outcomes first dismiss the loading indicator shown before the call.
 */
package com.torrodor.integration;

import com.torrodor.live.LiveAction;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;

final class Main$100$3
  implements LiveAction.DeleteCallback
{
  final Main$100 outer;

  Main$100$3(Main$100 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void onSuccess()
  {
    WFApp.getInstance().dismissLoading();
    outer.main.setRecordingState(0);
    // Same reset as after publishing, but access$25900 gets 0 here instead of 1.
    Main.access$25900(outer.main, 0);
  }

  @Override
  public final void onFailure()
  {
    WFApp.getInstance().dismissLoading();
    Main.access$5300(outer.main, null, outer.main.getString(R.string.wf_live_delete_failed), -1);
  }
}
