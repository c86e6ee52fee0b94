package com.torrodor.integration;

import com.torrodor.live.LiveAction;
import com.galnovio.wonderfie.WFApp;

final class Main$41
  implements LiveAction.PrivacyCallback
{
  final Main val$main;
  final int val$privacy;

  Main$41(Main main, int privacy)
  {
    val$main = main;
    val$privacy = privacy;
  }

  /**
   * The privacy value is stored only after the server accepts it; on failure nothing changes
   * except loading being dismissed.
   */
  @Override
  public final void onSuccess()
  {
    WFApp.getInstance().dismissLoading();
    val$main.liveAction.setPrivacy(val$privacy);
    val$main.refreshLiveInfo();
    val$main.liveOptionsPanel.setVisibility(8);
  }

  @Override
  public final void onFailure()
  {
    WFApp.getInstance().dismissLoading();
  }
}
