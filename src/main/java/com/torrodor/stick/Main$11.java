/*
 * Connects the device panel to Main's BLE handling. Search start and stop go straight to Main, and
 * selecting a device starts a connection through deviceManager, limited by lastScanTime and
 * scanIntervalMillis. The connector view is refreshed twice: once right after the request with the
 * new address, and again when the connect callback reports. Removing a device does nothing.
 */
package com.torrodor.stick;

import com.torrodor.ble.BleDevice;
import com.torrodor.ble.DockManager;
import com.torrodor.device.DevicePanel;
import com.torrodor.lib.AddressPrefs;

/**
 * Callback from device connection panel for scan/connect actions.
 */
final class Main$11 implements DevicePanel.Callback {
    final Main main;

    Main$11(Main main) {
        this.main = main;
    }

    /**
     * Stops searching for devices.
     */
    @Override
    public void onStopSearch() {
        this.main.stopDeviceSearch();
    }

    /**
     * Connect to selected device.
     */
    @Override
    public void onDeviceSelected(BleDevice device) {
        // Taps closer together than scanIntervalMillis are ignored. For example, with a 1000 ms
        // interval a second tap 600 ms after the first is dropped, and only accepted taps move
        // lastScanTime forward.
        if (System.currentTimeMillis() - this.main.lastScanTime > this.main.scanIntervalMillis) {
            this.main.lastScanTime = System.currentTimeMillis();
            // A connection is attempted only when the manager is ready and either nothing is
            // connected or the chosen address is not the current one in AddressPrefs, so
            // reselecting the connected device does nothing.
            if (this.main.deviceManager.isReady()
                && (!this.main.deviceManager.isConnected() || !AddressPrefs.isCurrentAddress(this.main, device.getAddress()))) {
                // Scanning and searching are both stopped before the connect request is issued.
                this.main.stopBleScan();
                this.main.stopDeviceSearch();
                this.main.deviceManager.connect(device, new DockManager.ConnectCallback() {
                    @Override
                    public void onConnectResult(boolean success) {
                        // The success flag is not read; success and failure both just refresh the
                        // connector view, which is checked for null at callback time.
                        if (Main$11.this.main.deviceConnector != null) {
                            Main$11.this.main.deviceConnector.refresh();
                        }
                    }
                });
                this.main.deviceConnector.setAddress(device.getAddress());
                this.main.deviceConnector.refresh();
            }
        }
    }

    /**
     * Start device search.
     */
    @Override
    public void onStartSearch() {
        this.main.startBleDeviceScan();
    }

    @Override
    public void onDeviceRemoved(BleDevice device) {
    }
}
