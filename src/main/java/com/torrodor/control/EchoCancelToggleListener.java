/*
 * Saves the recording echo cancellation switch through setAudioRecordAE on each toggle, with no
 * analytics event and no listener callback; the builder adds this switch only when
 * AcousticEchoCanceler is available.
 */
package com.torrodor.control;

import android.app.Activity;
import android.widget.CompoundButton;

import com.torrodor.lib.SettingsStore;

final class EchoCancelToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Activity activity;
    final SettingsItemBuilder builder;

    EchoCancelToggleListener(SettingsItemBuilder builder, Activity activity) {
        this.builder = builder;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsStore.setAudioRecordAE(this.activity, isChecked);
    }
}
