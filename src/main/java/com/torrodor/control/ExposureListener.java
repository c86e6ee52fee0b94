/*
 * Applies a choice from the exposure popup, whose option values run from -2 to 2 in the builder: a
 * new value is stored, logged and reported to the listener.
 */
package com.torrodor.control;

import android.app.Activity;

import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;

final class ExposureListener implements SelectionPopup.OptionSelectListener {

    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    ExposureListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onOptionSelected(int selectedIndex) {
        // Only a change from the stored value is saved, logged and sent to onExposureChanged; a
        // null listener is skipped, so the store and the log still run.
        if (SettingsStore.getExposureValue(activity) != selectedIndex) {
            SettingsStore.setExposureValue(activity, selectedIndex);
            Analytics.getInstance().logExposure(App.getInstance().getAnalyticsId(activity), selectedIndex);
            if (listener != null) {
                listener.onExposureChanged();
            }
        }
        return true;
    }
}
