/*
 * Logs Main's flashMode together with stickDevice; both are read when the task runs, so a delayed
 * post reports the values in effect at that time.
 */
package com.torrodor.stick;

import com.torrodor.bluetooth.Analytics;

/**
 * Reports the flash mode to analytics.
 */
final class Main$26 implements Runnable {
    final Main main;

    Main$26(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        Analytics.getInstance();
        Analytics.logFlashMode(this.main.stickDevice, this.main.flashMode);
    }
}
