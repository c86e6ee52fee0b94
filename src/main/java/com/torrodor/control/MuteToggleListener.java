/*
 * Saves the shutter sound switch, logs it to analytics and notifies the settings listener on every
 * toggle.
 */
package com.torrodor.control;

import android.app.Activity;
import android.widget.CompoundButton;

import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;

final class MuteToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    MuteToggleListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The checked state is stored as it is, and the builder seeds the switch from
        // isShutterSound, so the checked state matches the stored flag.
        SettingsStore.setShutterSound(this.activity, isChecked);
        Analytics.getInstance().logMute(App.getInstance().getAnalyticsId(this.activity), isChecked);
        this.listener.onShutterSoundChanged();
    }
}
