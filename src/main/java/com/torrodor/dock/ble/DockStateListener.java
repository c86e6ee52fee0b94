package com.torrodor.dock.ble;

import com.torrodor.ble.DockManager;

/**
 * Told when the dock link starts (connects) and stops (drops): a {@link DockManager.DeviceListener}
 * split into its two cases.
 */
public abstract class DockStateListener implements DockManager.DeviceListener {

    public abstract void onStart();

    public abstract void onStop();

    @Override
    public void onStateChanged(boolean connected) {
        // No state is remembered: a repeated state calls the same method again.
        if (connected) {
            onStart();
        } else {
            onStop();
        }
    }
}
