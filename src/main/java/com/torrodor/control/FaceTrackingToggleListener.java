/*
 * Saves the video face tracking switch and then rebuilds the video quality popup, whose options
 * are chosen from this stored setting.
 */
package com.torrodor.control;

import android.app.Activity;
import android.widget.CompoundButton;

import com.torrodor.lib.SettingsStore;

final class FaceTrackingToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    FaceTrackingToggleListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsStore.setChoiceVideoFaceTracking(this.activity, isChecked);
        // Must come after the store write, or buildPhotoQualityOptions would still read the old
        // setting; no listener callback is made.
        SettingsItemBuilder.refreshVideoQualityPopup(this.builder, this.activity);
    }
}
