/*
 * Click listener that forwards taps on the photo, video or live mode buttons to Main with the
 * tapped view id; any other view is ignored.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.ui.R;

final class Main$101
  implements View.OnClickListener
{
  final Main main;

  Main$101(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onClick(View view)
  {
    int id = view.getId();
    if ((id == R.id.mode_photo) || (id == R.id.mode_video) || (id == R.id.mode_live)) {
      Main.access$26100(main, id);
    }
  }
}
