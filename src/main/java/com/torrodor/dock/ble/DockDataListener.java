package com.torrodor.dock.ble;

/**
 * Told of each notification of the dock, as hex text.
 */
public interface DockDataListener {
    void onChange(String data);
}
