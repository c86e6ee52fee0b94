/*
 * Drives the countdown label from the camera controller's countdown events: shown at start,
 * updated on each tick, cleared and hidden at the end.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.camera.CameraController2;

final class Main$17
  implements CameraController2.CountdownCallback
{
  final Main main;

  Main$17(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onCountdownStart()
  {
    main.countdownText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onCountdownTick(final int count)
  {
    // Only ticks are posted to the UI thread; the start and end handlers change the view on
    // whatever thread calls them.
    main.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        Main.access$5000(Main$17.this.main, Main$17.this.main.countdownText, count);
        // For a count of 0 or less, access$5000 still runs but the previous text stays.
        if (count > 0) {
          Main$17.this.main.countdownText.setText(count + "");
        }
      }
    });
  }

  @Override
  public final void onCountdownEnd()
  {
    main.countdownText.setText("");
    main.countdownText.setVisibility(View.GONE);
  }
}
