package com.torrodor.integration;

import com.torrodor.live.LiveAction;

/**
 * Result of the status check made while reconnecting; the pending flag is cleared in both
 * outcomes.
 */
final class Main$26$2
  implements LiveAction.CheckCallback
{
  final Main$26 this$1;

  Main$26$2(Main$26 outer)
  {
    this$1 = outer;
  }

  @Override
  public final void onFailure()
  {
    Main$26.access$1100(this$1);
  }

  @Override
  public final void onResult(boolean alive)
  {
    Main$26.access$1100(this$1);
    if (alive) {
      this$1.restartLiveStream();
    }
  }
}
