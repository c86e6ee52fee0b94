/*
 * Applies a choice from the face countdown popup by saving and logging a value that differs from
 * the stored one, without calling the settings listener.
 */
package com.torrodor.control;

import android.app.Activity;

import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;

final class CountdownSpeedListener implements SelectionPopup.OptionSelectListener {
    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    CountdownSpeedListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onOptionSelected(int selectedIndex) {
        // Comparing with the stored value first means re-picking the current option writes nothing
        // and logs no event.
        if (SettingsStore.getCountDownSecFace(activity) != selectedIndex) {
            SettingsStore.setCountDownSecFace(activity, selectedIndex);
            Analytics.getInstance().logCountdownSpeed(App.getInstance().getAnalyticsId(activity), selectedIndex);
        }
        // Returns true on both paths, unlike FaceModeListener, which returns false for an option
        // it refuses.
        return true;
    }
}
