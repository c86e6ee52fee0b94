/*
 * Confirmation listener that calls access$22600 with false when the positive button is pressed;
 * the flag is fixed at false in the constructor, and other buttons do nothing.
 */
package com.torrodor.integration;

import android.content.DialogInterface;

final class Main$20
  implements DialogInterface.OnClickListener
{
  final Main main;
  final boolean enable;

  Main$20(Main main)
  {
    this.main = main;
    enable = false;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      Main.access$22600(main, enable);
    }
  }
}
