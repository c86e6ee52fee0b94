/*
 * Maps each camera guide action to a single analytics call tagged with Main's stickDevice. Single
 * capture logs the guide as shown, pair capture as confirmed, and group capture as dismissed;
 * nothing else happens.
 */
package com.torrodor.stick;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.camera.guide.ActionListener;

/**
 * Forwards camera guide actions to analytics.
 */
final class Main$31 implements ActionListener {
    final Main main;

    Main$31(Main main) {
        this.main = main;
    }

    @Override
    public void onSingleCapture() {
        Analytics.getInstance();
        Analytics.logGuideShown(this.main.stickDevice);
    }

    @Override
    public void onPairCapture() {
        Analytics.getInstance();
        Analytics.logGuideConfirmed(this.main.stickDevice);
    }

    @Override
    public void onGroupCapture() {
        Analytics.getInstance();
        Analytics.logGuideDismissed(this.main.stickDevice);
    }
}
