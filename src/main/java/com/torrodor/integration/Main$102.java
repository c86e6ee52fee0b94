/*
 * Acts on the value chosen in an option panel: open the broadcast record list, start a live
 * stream, or go back. The panel is hidden afterwards for every value, including unknown ones.
 */
package com.torrodor.integration;

import android.content.Intent;

import com.torrodor.gui.OptionPanel;
import com.galnovio.wonderfie.member.live.BroadcastLiveRecordActivity;

final class Main$102
  implements OptionPanel.SelectListener
{
  final Main main;

  Main$102(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onSelect(String value)
  {
    if ("records".equals(value))
    {
      main.startActivity(new Intent(main, BroadcastLiveRecordActivity.class));
    }
    else if ("start".equals(value))
    {
      // Live type 0 and 1 pick between the two start methods; any other type starts nothing,
      // though the panel still closes.
      if (main.liveAction.getLiveType() == 0)
      {
        main.startLive();
      }
      else if (main.liveAction.getLiveType() == 1)
      {
        main.startLiveAlternate();
      }
    }
    else if ("home".equals(value))
    {
      main.onBackPressed();
    }
    main.optionPanel.hide();
  }
}
