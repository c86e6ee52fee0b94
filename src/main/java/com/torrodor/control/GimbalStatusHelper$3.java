package com.torrodor.control;

import android.view.View;

/**
 * A tap on the white balance row selects it, or deselects it when it is already selected.
 */
final class GimbalStatusHelper$3 implements View.OnClickListener {
    final GimbalStatusHelper helper;

    GimbalStatusHelper$3(GimbalStatusHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        // 3 selects the white balance row; 1 and 2 are the other two rows.
        GimbalStatusHelper.access$1200(helper, 3);
    }
}
