/*
 * Saves the video tracking sensitivity from its popup (1 most sensitive up to 5 in the builder),
 * logs it and notifies the listener.
 */
package com.torrodor.control;

import android.app.Activity;

import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;

final class VideoSensitivityListener implements SelectionPopup.OptionSelectListener {
    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    VideoSensitivityListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onOptionSelected(int selectedIndex) {
        // Runs only when the pick differs from the stored value, so re-selecting the current level
        // logs nothing; onTrackingSensitivityChanged is skipped when the listener is null.
        if (SettingsStore.getVideoTrackingSensitivity(activity) != selectedIndex) {
            SettingsStore.setVideoTrackingSensitivity(activity, selectedIndex);
            Analytics.getInstance().logTrackingSensitivity(App.getInstance().getAnalyticsId(activity), selectedIndex);
            if (listener != null) {
                listener.onTrackingSensitivityChanged();
            }
        }
        return true;
    }
}
