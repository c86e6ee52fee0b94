/*
 * Responds to live stream connection events. When ready it starts the broadcast, and it updates
 * the status text as the connection changes. On disconnect it restarts the stream.
 * reconnectPending limits repeated reconnect events to one status check until that check answers.
 */
package com.torrodor.integration;

import com.torrodor.camera.LiveController;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;

final class Main$26
  implements LiveController
{
  final Main main;
  boolean reconnectPending;

  Main$26(Main main)
  {
    this.main = main;
    reconnectPending = false;
  }

  /**
   * Clears the pending flag; the return value is always false.
   */
  static boolean access$1100(Main$26 outer)
  {
    outer.reconnectPending = false;
    return false;
  }

  @Override
  public final void onReady()
  {
    main.liveAction.startBroadcast(new Main$26$1(this));
  }

  @Override
  public final void onReconnecting()
  {
    // Until the first connection, reconnect events still show the connecting text.
    main.liveStatusText.setText(main.liveConnected ? R.string.gw_live_reconnecting : R.string.gw_live_connecting);
    if (!reconnectPending)
    {
      reconnectPending = true;
      main.liveAction.checkStatus(new Main$26$2(this));
    }
  }

  @Override
  public final void onConnected()
  {
    main.liveStatusText.setText(main.liveConnected ? R.string.gw_live_connected : R.string.gw_live_connecting);
  }

  @Override
  public final void onDisconnected()
  {
    restartLiveStream();
  }

  @Override
  public final void onNetworkAbnormal()
  {
    String text = main.getString(R.string.gw_live_networkAbnormal);
    Main.access$11600(main, "", text, 2000);
  }

  /**
   * Does nothing unless live is both active and connecting, so events arriving after the stream
   * has stopped are ignored.
   */
  final void restartLiveStream()
  {
    if ((main.liveActive) && (main.liveConnecting))
    {
      WFApp.getInstance().dismissLoading();
      Main.access$6600(main);
      Main.access$6700(main);
    }
  }
}
