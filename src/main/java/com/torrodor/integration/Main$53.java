/*
 * Handles the device panel's remote and dock choices. Each kind is throttled by its own last-scan
 * time against scanIntervalMillis. A connect starts only while Bluetooth is on and either that
 * kind of device is not connected or the chosen address is not the saved one. Scanning stops and
 * the panel hides before the connect. The connector then stores the address and refreshes, and
 * refreshes again when the result arrives.
 */
package com.torrodor.integration;

import com.torrodor.ble.BleDevice;
import com.torrodor.ble.DockManager;
import com.torrodor.device.DevicePanel;
import com.torrodor.lib.AddressPrefs;

final class Main$53 implements DevicePanel.Callback {
    final Main main;

    Main$53(Main main) {
        this.main = main;
    }

    public final void onRemoteSelected(BleDevice device) {
        // Example: with an interval of 1000 ms, a second tap 600 ms after the first is dropped.
        // The timestamp is updated even when the test below then fails.
        if(System.currentTimeMillis() - this.main.lastRemoteScanTime > this.main.scanIntervalMillis) {
            this.main.lastRemoteScanTime = System.currentTimeMillis();
            // If the remote is connected and this is the saved address, picking the same device
            // again does nothing.
            if(this.main.connectionManager.isBluetoothEnabled() && (!this.main.connectionManager.isRemoteConnected() || !AddressPrefs.isSavedRemoteAddress(this.main, device.getAddress()))) {
                this.main.stopDeviceScan();
                this.main.hideDevicePanel();
                this.main.connectionManager.connectRemote(device, new DockManager.ConnectCallback() {
                    public final void onResult(boolean success) {
                        // The result callback ignores success and only refreshes the connector,
                        // after checking it is still non-null.
                        if(Main$53.this.main.deviceConnector != null) {
                            Main$53.this.main.deviceConnector.refresh();
                        }

                    }
                });
                this.main.deviceConnector.setRemoteAddress(device.getAddress());
                this.main.deviceConnector.refresh();
            }
        }

    }

    public final void onDockSelected(BleDevice device) {
        if(System.currentTimeMillis() - this.main.lastDockScanTime > this.main.scanIntervalMillis) {
            this.main.lastDockScanTime = System.currentTimeMillis();
            if(this.main.connectionManager.isBluetoothEnabled() && (!this.main.connectionManager.isDockConnected() || !AddressPrefs.isSavedDockAddress(this.main, device.getAddress()))) {
                this.main.stopDeviceScan();
                this.main.hideDevicePanel();
                this.main.connectionManager.connectDock(device, new DockManager.ConnectCallback() {
                    public final void onResult(boolean success) {
                        if(Main$53.this.main.deviceConnector != null) {
                            Main$53.this.main.deviceConnector.refresh();
                        }

                    }
                });
                this.main.deviceConnector.setDockAddress(device.getAddress());
                this.main.deviceConnector.refresh();
            }
        }

    }

    public final void onDismiss() {
        this.main.hideDevicePanel();
    }

    public final void onRefresh() {
        Main.access$24500(this.main);
    }
}
