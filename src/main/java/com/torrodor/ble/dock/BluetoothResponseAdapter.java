package com.torrodor.ble.dock;

/**
 * What a screen hears of the dock link (DockManager.setResponseListener); override what is needed.
 */
public abstract class BluetoothResponseAdapter {
    /** The dock link was lost. */
    public void onDisconnected() {
    }
}
