/*
 * Saves the remote countdown picked in its popup, whose option values in the builder run from 0
 * (labelled Immediately) to 5 seconds.
 */
package com.torrodor.control;

import android.app.Activity;

import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;

final class RemoteCountdownListener implements SelectionPopup.OptionSelectListener {

    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    RemoteCountdownListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onOptionSelected(int selectedIndex) {
        // A differing pick is stored and logged, re-picking the current one does nothing, and the
        // settings listener is never called.
        if (SettingsStore.getCountDownSecRemote(activity) != selectedIndex) {
            SettingsStore.setCountDownSecRemote(activity, selectedIndex);
            Analytics.getInstance().logRemoteCountdown(App.getInstance().getAnalyticsId(activity), selectedIndex);
        }
        return true;
    }
}
