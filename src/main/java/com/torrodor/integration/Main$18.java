package com.torrodor.integration;

import android.content.DialogInterface;

final class Main$18
  implements DialogInterface.OnClickListener
{
  final Main main;
  final boolean enable;

  Main$18(Main main, boolean enable)
  {
    this.main = main;
    this.enable = enable;
  }

  /**
   * Applies the setting only when the positive button is pressed.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      Main.access$22600(main, enable);
    }
  }
}
