/*
 * Confirms leaving the screen: on the positive button the exit policy setting decides between
 * exiting the whole app and finishing only this activity. Other buttons do nothing here.
 */
package com.torrodor.integration;

import android.content.DialogInterface;

import com.torrodor.lib.ExitPolicy;

final class Main$22
  implements DialogInterface.OnClickListener
{
  final Main main;

  Main$22(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      if (ExitPolicy.isExitAppEnabled(main)) {
        main.exitApp();
      } else {
        main.finish();
      }
    }
  }
}
