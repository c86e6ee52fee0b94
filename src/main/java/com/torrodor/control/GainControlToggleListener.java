/*
 * Saves the recording automatic gain switch through setAudioRecordAG on each toggle; the builder
 * adds this switch only when AutomaticGainControl reports it is available.
 */
package com.torrodor.control;

import android.app.Activity;
import android.widget.CompoundButton;

import com.torrodor.lib.SettingsStore;

final class GainControlToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Activity activity;
    final SettingsItemBuilder builder;

    GainControlToggleListener(SettingsItemBuilder builder, Activity activity) {
        this.builder = builder;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsStore.setAudioRecordAG(this.activity, isChecked);
    }
}
