/*
 * Ends the live broadcast with a callback that overrides nothing and stops the local stream.
 * Recording state is reset only when the duration is under 180000.
 */
package com.torrodor.integration;

import com.torrodor.live.LiveAction;

final class Main$36
  implements Runnable
{
  final Main main;

  Main$36(Main main)
  {
    this.main = main;
  }

  @Override
  public final void run()
  {
    Main.access$15100(main);
    main.liveAction.endBroadcast(new LiveAction.EndCallback() {});
    main.stopLiveBroadcast();
    if (main.recordDuration < 180000L) {
      main.setRecordingState(0);
    }
  }
}
