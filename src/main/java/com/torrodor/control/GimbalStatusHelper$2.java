package com.torrodor.control;

import android.view.View;

/**
 * A tap on the ISO row selects it, or deselects it when it is already selected.
 */
final class GimbalStatusHelper$2 implements View.OnClickListener {
    final GimbalStatusHelper helper;

    GimbalStatusHelper$2(GimbalStatusHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        // 2 selects the ISO row, matching the numbering of its sibling listeners.
        GimbalStatusHelper.access$1200(helper, 2);
    }
}
