package com.torrodor.integration;

import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.member.api.LiveRecordApi;

final class Main$100$2
  implements LiveRecordApi.StartCallback
{
  final Main$100 this$1;

  Main$100$2(Main$100 outer)
  {
    this$1 = outer;
  }

  /**
   * After the record is published, the recording state goes back to 0 and the live panel is
   * updated with 1.
   */
  @Override
  public final void onSuccess()
  {
    WFApp.getInstance().dismissLoading();
    this$1.this$0.setRecordingState(0);
    Main.access$25900(this$1.this$0, 1);
  }

  @Override
  public final void onFailure()
  {
    WFApp.getInstance().dismissLoading();
    Main.access$5300(this$1.this$0, null, this$1.this$0.getString(R.string.wf_live_publish_failed), -1);
  }
}
