/*
 * Refreshes the gimbal UI when the filter panel opens, and reapplies the gimbal state when it
 * closes.
 */
package com.torrodor.integration;

import com.torrodor.control.FilterPanel;

final class Main$58 implements FilterPanel.PanelListener {
    final Main main;

    Main$58(Main main) {
        this.main = main;
    }

    public final void onOpened() {
        this.main.refreshGimbalUi();
    }

    public final void onClosed() {
        this.main.applyGimbalState();
    }
}
