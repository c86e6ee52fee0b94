/*
 * Logs a capture event to analytics with the device name and the activity's current flashMode.
 */
package com.torrodor.integration;

import com.torrodor.bluetooth.Analytics;

final class Main$67 implements Runnable {
    final Main main;

    Main$67(Main main) {
        this.main = main;
    }

    public final void run() {
        Analytics.getInstance();
        Analytics.logCapture(this.main.connectionManager.getDeviceName(), this.main.flashMode);
    }
}
