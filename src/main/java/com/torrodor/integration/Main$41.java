/*
 * Applies a privacy change after the live service accepts it. On success the new value is stored,
 * live info is refreshed and the options panel closes. On failure only the loading indicator is
 * dismissed, so the old privacy stays.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.live.LiveAction;
import com.galnovio.wonderfie.WFApp;

final class Main$41
  implements LiveAction.PrivacyCallback
{
  final Main main;
  final int privacy;

  Main$41(Main main, int privacy)
  {
    this.main = main;
    this.privacy = privacy;
  }

  @Override
  public final void onSuccess()
  {
    WFApp.getInstance().dismissLoading();
    main.liveAction.setPrivacy(privacy);
    main.refreshLiveInfo();
    main.liveOptionsPanel.setVisibility(View.GONE);
  }

  @Override
  public final void onFailure()
  {
    WFApp.getInstance().dismissLoading();
  }
}
