/*
 * Saves a new tracking speed from its popup (0 high, 1 medium, 2 low in the builder) and notifies
 * the listener, with no analytics event.
 */
package com.torrodor.control;

import android.app.Activity;

import com.torrodor.lib.SettingsStore;

final class TrackingSpeedListener implements SelectionPopup.OptionSelectListener {
    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    TrackingSpeedListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onOptionSelected(int selectedIndex) {
        // Stored and reported only when it differs from the saved speed; a null listener is
        // skipped.
        if (SettingsStore.getTrackingSpeed(activity) != selectedIndex) {
            SettingsStore.setTrackingSpeed(activity, selectedIndex);
            if (listener != null) {
                listener.onTrackingSpeedChanged();
            }
        }
        return true;
    }
}
