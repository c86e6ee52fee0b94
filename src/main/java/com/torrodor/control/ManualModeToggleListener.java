/*
 * Turns manual mode on or off through GimbalModeUtil and tells the settings listener on every
 * toggle.
 */
package com.torrodor.control;

import android.app.Activity;
import android.widget.CompoundButton;

final class ManualModeToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    ManualModeToggleListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        GimbalModeUtil.setManualMode(this.activity, isChecked);
        // Called without a null check; the builder creates this switch only when RemoteConfig
        // enables both manual flags.
        this.listener.onManualModeChanged();
    }
}
