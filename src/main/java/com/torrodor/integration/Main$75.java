/*
 * Starts recording at the speed picked in the option panel: the chosen string is parsed as an
 * integer, logged, used, and then the modal panel is hidden.
 */
package com.torrodor.integration;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.gui.OptionPanel;

final class Main$75 implements OptionPanel.SelectListener {
    final Main main;

    Main$75(Main main) {
        this.main = main;
    }

    public final void onSelect(String value) {
        // Integer.valueOf throws NumberFormatException for a value that is not a number, before
        // anything is logged.
        int speed = Integer.valueOf(value);
        Analytics.getInstance();
        Analytics.logVideoSpeed(this.main.connectionManager.getDeviceName(), speed);
        this.main.prepareRecording(speed);
        this.main.modalPanel.hide();
    }
}
