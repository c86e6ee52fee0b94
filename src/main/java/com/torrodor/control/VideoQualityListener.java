/*
 * Saves the chosen video quality under the front or rear key, whichever camera is active when the
 * option is picked, and logs the change to analytics.
 */
package com.torrodor.control;

import android.app.Activity;

import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;

final class VideoQualityListener implements SelectionPopup.OptionSelectListener {

    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    VideoQualityListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onOptionSelected(int selectedIndex) {
        // Since && binds tighter than ||, only the active camera's stored value is compared; for
        // example, on the rear camera with 1 stored, picking 1 writes and logs nothing.
        if (builder.cameraParams.isFrontCamera() && SettingsStore.getVideoQualityFront(activity) != selectedIndex
                || !builder.cameraParams.isFrontCamera() && SettingsStore.getVideoQuality(activity) != selectedIndex) {
            if (builder.cameraParams.isFrontCamera()) {
                SettingsStore.setVideoQualityFront(activity, selectedIndex);
            } else {
                SettingsStore.setVideoQuality(activity, selectedIndex);
            }
            Analytics.getInstance().logVideoQuality(App.getInstance().getAnalyticsId(activity), selectedIndex);
        }
        return true;
    }
}
