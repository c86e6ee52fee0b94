/*
 * Handles a stream status check. Both outcomes clear the reconnect-pending flag so a later
 * reconnect event can check again. Only an alive result restarts the stream.
 */
package com.torrodor.integration;

import com.torrodor.live.LiveAction;

final class Main$26$2
  implements LiveAction.CheckCallback
{
  final Main$26 outer;

  Main$26$2(Main$26 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void onFailure()
  {
    Main$26.access$1100(outer);
  }

  @Override
  public final void onResult(boolean alive)
  {
    Main$26.access$1100(outer);
    if (alive) {
      outer.restartLiveStream();
    }
  }
}
