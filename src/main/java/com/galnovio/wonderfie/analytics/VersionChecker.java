package com.galnovio.wonderfie.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.image.ConfigStore;

/**
 * Tells the user when a newer version of the app is out; the latest version code is the setting
 * "Version" / "latestCode", and the check is enabled only when that is set.
 */
public final class VersionChecker {

    private static final VersionChecker instance = new VersionChecker();

    private VersionChecker() {
    }

    public static VersionChecker getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // Only checks that the setting is present; a non-numeric value still counts as enabled.
        return !TextUtils.isEmpty(ConfigStore.getInstance().getValue("Version", "latestCode"));
    }

    public void check(Activity activity) {
        int latest;
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so a missing or
            // non-numeric setting makes check do nothing.
            latest = Integer.parseInt(ConfigStore.getInstance().getValue("Version", "latestCode"));
        } catch (NumberFormatException e) {
            return;
        }
        // Only a strictly newer code shows the dialog, and it is shown again on every call.
        if (latest > WFApp.getInstance().getVersionCode()) {
            MessageDialog2 dialog = new MessageDialog2(activity);
            dialog.setMessage(R.string.wf_version_update);
            dialog.setPositiveButton(android.R.string.ok, null);
            dialog.show();
        }
    }
}
