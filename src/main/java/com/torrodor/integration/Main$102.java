package com.torrodor.integration;

import android.content.Intent;

import com.torrodor.gui.OptionPanel;
import com.galnovio.wonderfie.member.live.BroadcastLiveRecordActivity;

final class Main$102
  implements OptionPanel.SelectListener
{
  final Main val$main;

  Main$102(Main main)
  {
    val$main = main;
  }

  /**
   * Handles a selection from the option panel; the panel is hidden afterwards whatever the value,
   * even an unknown one.
   */
  @Override
  public final void onSelect(String value)
  {
    if ("records".equals(value))
    {
      val$main.startActivity(new Intent(val$main, BroadcastLiveRecordActivity.class));
    }
    else if ("start".equals(value))
    {
      // A live type other than 0 or 1 starts nothing.
      if (val$main.liveAction.getLiveType() == 0)
      {
        val$main.startLive();
      }
      else if (val$main.liveAction.getLiveType() == 1)
      {
        val$main.startLiveAlternate();
      }
    }
    else if ("home".equals(value))
    {
      val$main.onBackPressed();
    }
    val$main.optionPanel.hide();
  }
}
