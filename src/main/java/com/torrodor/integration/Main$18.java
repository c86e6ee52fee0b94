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
   * Applies the setting only when the positive button is pressed (-1 is BUTTON_POSITIVE).
   */
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    if (paramInt == -1) {
      Main.access$22600(main, enable);
    }
  }
}
