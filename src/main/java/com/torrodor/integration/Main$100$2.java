/*
 * Handles the result of publishing a live broadcast requested from the live-controls click
 * handler. Both outcomes first dismiss the loading indicator that handler showed before the call.
 */
package com.torrodor.integration;

import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.member.api.LiveRecordApi;

final class Main$100$2
  implements LiveRecordApi.StartCallback
{
  final Main$100 outer;

  Main$100$2(Main$100 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void onSuccess()
  {
    WFApp.getInstance().dismissLoading();
    // Recording state returns to 0 before access$25900 runs with 1; the delete callback makes the
    // same call with 0.
    outer.main.setRecordingState(0);
    Main.access$25900(outer.main, 1);
  }

  @Override
  public final void onFailure()
  {
    WFApp.getInstance().dismissLoading();
    Main.access$5300(outer.main, null, outer.main.getString(R.string.wf_live_publish_failed), -1);
  }
}
