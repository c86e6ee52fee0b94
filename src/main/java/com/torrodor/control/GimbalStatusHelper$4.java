package com.torrodor.control;

import android.view.View;

/**
 * A tap on the folded panel's toggle opens the exposure, ISO and white balance rows.
 */
final class GimbalStatusHelper$4 implements View.OnClickListener {
    final GimbalStatusHelper helper;

    /**
     * Keeps the helper it was built with; every tap makes the same call.
     */
    GimbalStatusHelper$4(GimbalStatusHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        helper.collapse();
    }
}
