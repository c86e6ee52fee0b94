/*
 * On a face mode button click, runs Main.access$6100 and then logs the clicked view's selection
 * state, which is read after that call.
 */
package com.torrodor.stick;

import android.view.View;

import com.torrodor.bluetooth.Analytics;

/**
 * Handles the face mode button and records analytics.
 */
final class Main$40 implements View.OnClickListener {
    final Main main;

    Main$40(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        Main.access$6100(this.main);
        Analytics.getInstance();
        Analytics.logFaceModeToggle(this.main.stickDevice, v.isSelected());
    }
}
