/*
 * Saves the recording noise suppression switch through setAudioRecordNS on each toggle; the
 * builder adds this switch only when NoiseSuppressor reports it is available.
 */
package com.torrodor.control;

import android.app.Activity;
import android.widget.CompoundButton;

import com.torrodor.lib.SettingsStore;

final class NoiseSuppressorToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Activity activity;
    final SettingsItemBuilder builder;

    NoiseSuppressorToggleListener(SettingsItemBuilder builder, Activity activity) {
        this.builder = builder;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsStore.setAudioRecordNS(this.activity, isChecked);
    }
}
