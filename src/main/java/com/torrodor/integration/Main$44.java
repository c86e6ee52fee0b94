/*
 * Forwards the three capture callbacks of a guide action listener to analytics. Each one reports a
 * single event, tagged with the device name from the activity's connection manager.
 */
package com.torrodor.integration;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.camera.guide.ActionListener;

final class Main$44 implements ActionListener {
    final Main main;

    Main$44(Main main) {
        this.main = main;
    }

    public final void onSingleCapture() {
        // The returned instance is discarded, because the logging calls that follow are static.
        Analytics.getInstance();
        Analytics.logGuideStart(this.main.connectionManager.getDeviceName());
    }

    public final void onPairCapture() {
        Analytics.getInstance();
        Analytics.logGuideStop(this.main.connectionManager.getDeviceName());
    }

    public final void onGroupCapture() {
        Analytics.getInstance();
        Analytics.logGuideReset(this.main.connectionManager.getDeviceName());
    }
}
