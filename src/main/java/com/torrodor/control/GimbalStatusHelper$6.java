package com.torrodor.control;

import android.view.View;

/**
 * The reset button goes back to automatic settings and closes the panel.
 */
final class GimbalStatusHelper$6 implements View.OnClickListener {
    final GimbalStatusHelper helper;

    GimbalStatusHelper$6(GimbalStatusHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        // Passes no row number, since the reset covers all three rows.
        GimbalStatusHelper.access$1100(helper);
    }
}
