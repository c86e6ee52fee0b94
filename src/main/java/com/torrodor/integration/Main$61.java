/*
 * Updates the gimbal toggle when the gimbal status helper is dismissed.
 */
package com.torrodor.integration;

import com.torrodor.control.GimbalStatusHelper;

final class Main$61 implements GimbalStatusHelper.DismissListener {
    final Main main;

    Main$61(Main main) {
        this.main = main;
    }

    public final void onDismiss() {
        this.main.updateGimbalToggle();
    }
}
