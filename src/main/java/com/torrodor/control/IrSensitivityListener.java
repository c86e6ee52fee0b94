/*
 * Sends a new infrared sensitivity level to the device through the BleManager when the pick
 * differs from the level that the DockManager reports. No SettingsStore value is written and the
 * listener is not called.
 */
package com.torrodor.control;

import android.app.Activity;

import com.torrodor.ble.BleManager;
import com.torrodor.ble.CameraMessage;
import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;

final class IrSensitivityListener implements SelectionPopup.OptionSelectListener {
    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    IrSensitivityListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onOptionSelected(int selectedIndex) {
        // Compared with infraredController.getIrSensitivity(), so re-picking the reported level
        // sends nothing and logs nothing.
        if (builder.infraredController.getIrSensitivity() != selectedIndex) {
            BleManager manager = builder.infraredController.getBleManager();
            // Byte 5 of the command carries the sensitivity level
            byte[] command = CameraMessage.SET_IR_SENSITIVITY;
            command[5] = (byte) selectedIndex;
            manager.writeBytes(command);
            // Logged right after the write is issued.
            Analytics.getInstance().logIrSensitivity(App.getInstance().getAnalyticsId(activity), selectedIndex);
        }
        return true;
    }
}
