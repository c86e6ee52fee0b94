package com.torrodor.integration;

import com.torrodor.live.LiveAction;

final class Main$36
  implements Runnable
{
  final Main val$main;

  Main$36(Main main)
  {
    val$main = main;
  }

  @Override
  public final void run()
  {
    Main.access$15100(val$main);
    // The end callback is empty, so the result is ignored. The state is reset only for sessions
    // shorter than 3 minutes (180000 ms).
    val$main.liveAction.endBroadcast(new LiveAction.EndCallback() {});
    val$main.stopLiveBroadcast();
    if (val$main.recordDuration < 180000L) {
      val$main.setRecordingState(0);
    }
  }
}
