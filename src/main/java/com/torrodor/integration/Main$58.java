package com.torrodor.integration;

import com.torrodor.control.FilterPanel;

/**
 * Relays filter panel events to gimbal UI refresh and state apply.
 */
final class Main$58 implements FilterPanel.Listener {
    final Main main;

    Main$58(Main main) {
        this.main = main;
    }

    public final void onRefreshUi() {
        this.main.refreshGimbalUi();
    }

    public final void onApplyState() {
        this.main.applyGimbalState();
    }
}
