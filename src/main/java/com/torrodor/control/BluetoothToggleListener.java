/*
 * Handles the Bluetooth headset switch in the settings list by saving the new state, logging it to
 * analytics and notifying the settings listener.
 */
package com.torrodor.control;

import android.app.Activity;
import android.widget.CompoundButton;

import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;

final class BluetoothToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    BluetoothToggleListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The switch callback has no comparison with the stored value, so every toggle writes the
        // store, logs an event and calls onBluetoothHeadsetChanged on a listener that must be
        // non-null.
        SettingsStore.setBluetoothHeadset(activity, isChecked);
        Analytics.getInstance().logBluetoothHeadset(App.getInstance().getAnalyticsId(activity), isChecked);
        listener.onBluetoothHeadsetChanged();
    }
}
