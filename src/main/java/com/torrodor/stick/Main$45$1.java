/*
 * Clears connection state after a timeout. It marks the current device's name as timed out in the
 * BLE scanner, empties the connector view's address and restarts scanning. If stickDevice exists
 * but is not connected, it also deselects face mode, resets panels, dismisses the tip dialog and
 * may show a timeout notice. Main.access$10100 runs last in every case.
 */
package com.torrodor.stick;

import com.torrodor.notice.CloserNotice;
import com.torrodor.ui.R;

/**
 * Resets the connection state after a connection attempt times out.
 */
final class Main$45$1 implements Runnable {
    final Main$45 parent;

    Main$45$1(Main$45 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (this.parent.main.bleScanner != null) {
            this.parent.main.bleScanner.markTimedOut(this.parent.main.deviceManager.getCurrentDevice().getName());
        }
        if (this.parent.main.deviceConnector != null) {
            this.parent.main.deviceConnector.setAddress(null);
            this.parent.main.deviceConnector.refresh();
            this.parent.main.startBleDeviceScan();
        }
        if (this.parent.main.stickDevice != null && !this.parent.main.stickDevice.connected) {
            if (this.parent.main.faceModeButton != null) {
                this.parent.main.faceModeButton.setSelected(false);
            }
            this.parent.main.resetPanels();
            if (this.parent.main.pendingAction != null) {
                // Main.access$1200 runs only while pendingAction is set.
                Main.access$1200(this.parent.main);
            }
            if (this.parent.main.tipDialog != null) {
                this.parent.main.tipDialog.dismiss();
            }
            // The notice appears only when there is no connector view or it is not showing. It
            // joins the two strings with a space and uses uiRotation.
            if (this.parent.main.deviceConnector == null || !this.parent.main.deviceConnector.isShowing()) {
                CloserNotice.show(this.parent.main, this.parent.main.getString(R.string.Timeout) + " " + this.parent.main.getString(R.string.Wand_connection_failure), 1, this.parent.main.uiRotation);
            }
        }
        Main.access$10100(this.parent.main);
    }
}
