package com.torrodor.control;

import android.view.View;

/**
 * The show button folds the rows back to the toggle.
 */
final class GimbalStatusHelper$5 implements View.OnClickListener {
    final GimbalStatusHelper helper;

    /**
     * Keeps the helper it was built with; every tap makes the same call.
     */
    GimbalStatusHelper$5(GimbalStatusHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        helper.expand();
    }
}
