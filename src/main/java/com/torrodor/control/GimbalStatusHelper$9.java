package com.torrodor.control;

import android.view.View;

/**
 * A tap on an option stores it for the current camera and applies it.
 */
final class GimbalStatusHelper$9 implements View.OnClickListener {
    final GimbalStatusHelper helper;
    final GimbalStatusHelper.Option option;

    GimbalStatusHelper$9(GimbalStatusHelper helper, GimbalStatusHelper.Option option) {
        this.helper = helper;
        // Each option row gets its own listener, holding the option that row shows.
        this.option = option;
    }

    @Override
    public final void onClick(View view) {
        GimbalStatusHelper.access$1300(helper, option);
    }
}
