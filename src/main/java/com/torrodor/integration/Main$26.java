package com.torrodor.integration;

import com.torrodor.camera.LiveController;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;

final class Main$26
  implements LiveController
{
  final Main this$0;
  boolean reconnectPending;

  Main$26(Main main)
  {
    this$0 = main;
    reconnectPending = false;
  }

  /**
   * Clears the reconnect guard so the next onReconnecting can issue another status check; always
   * returns false.
   */
  static boolean access$1100(Main$26 outer)
  {
    outer.reconnectPending = false;
    return false;
  }

  @Override
  public final void onReady()
  {
    this$0.liveAction.startBroadcast(new Main$26$1(this));
  }

  /**
   * Only one status check runs at a time; repeated reconnect events reuse the check already in
   * flight.
   */
  @Override
  public final void onReconnecting()
  {
    this$0.liveStatusText.setText(this$0.liveConnected ? R.string.gw_live_reconnecting : R.string.gw_live_connecting);
    if (!reconnectPending)
    {
      reconnectPending = true;
      this$0.liveAction.checkStatus(new Main$26$2(this));
    }
  }

  @Override
  public final void onConnected()
  {
    this$0.liveStatusText.setText(this$0.liveConnected ? R.string.gw_live_connected : R.string.gw_live_connecting);
  }

  @Override
  public final void onDisconnected()
  {
    restartLiveStream();
  }

  @Override
  public final void onNetworkAbnormal()
  {
    String text = this$0.getString(R.string.gw_live_networkAbnormal);
    Main.access$11600(this$0, "", text, 2000);
  }

  /**
   * Does nothing unless live is active and still marked connecting.
   */
  final void restartLiveStream()
  {
    if ((this$0.liveActive) && (this$0.liveConnecting))
    {
      WFApp.getInstance().dismissLoading();
      Main.access$6600(this$0);
      Main.access$6700(this$0);
    }
  }
}
