/*
 * Routes taps on the live-broadcast controls and the capture-mode buttons to Main by view id.
 * Publish and delete show a loading indicator, then pass a callback that dismisses it when a
 * result arrives. End asks the live action to end the broadcast and stops the local stream at
 * once. Ids that match no branch are ignored.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;

final class Main$100
  implements View.OnClickListener
{
  final Main main;

  Main$100(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.live_close)
    {
      Main.access$12400(main);
    }
    else if (id == R.id.live_end)
    {
      main.liveAction.endBroadcast(new Main$100$1(this));
      // This runs as soon as endBroadcast returns, not from its callback, so the local stream
      // stops without waiting for any result.
      main.stopLiveBroadcast();
    }
    else if (id == R.id.live_publish)
    {
      WFApp.getInstance().showLoading(main, "");
      main.liveAction.publishBroadcast(new Main$100$2(this));
    }
    else if (id == R.id.live_delete)
    {
      WFApp.getInstance().showLoading(main, "");
      main.liveAction.deleteBroadcast(new Main$100$3(this));
    }
    else if (id == R.id.live_share)
    {
      Main.access$5900(main);
    }
    else if (id == R.id.live_beauty)
    {
      Main.access$1700(main);
    }
    else if (id == R.id.live_switch_camera)
    {
      Main.access$2600(main);
    }
    else if (id == R.id.live_options)
    {
      // The options panel opens only when chat is enabled; otherwise the tap does nothing.
      if (main.liveAction.isChatEnabled())
      {
        Main.access$20600(main);
        main.liveOptionsPanel.setVisibility(View.VISIBLE);
      }
    }
    else if ((id == R.id.mode_photo) || (id == R.id.mode_video) || (id == R.id.mode_live))
    {
      // The three mode buttons share one handler, which is given the tapped id to tell them apart.
      Main.access$26100(main, id);
    }
  }
}
