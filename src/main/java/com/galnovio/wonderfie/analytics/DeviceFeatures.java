package com.galnovio.wonderfie.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.wonderfie.WFApp;

/**
 * The app's own settings and remembered choices, kept in one preferences file.
 */
public final class DeviceFeatures {

    /**
     * Renaming the file starts from empty settings, so the defaults (all true) come back.
     */
    public static final String PREFS_NAME = "wonderfie";

    private DeviceFeatures() {
    }

    /**
     * @return whether the screen is a tablet's (at least 600dp on its short side)
     */
    public static boolean isTabletLayout() {
        // smallestScreenWidthDp does not change with rotation, so both orientations give the same
        // answer.
        return WFApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static SharedPreferences getPreferences() {
        return WFApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Whether to ask before big transfers over mobile data ("warnMobileData", on unless turned off). */
    public static boolean warnOnMobileData() {
        return getPreferences().getBoolean("warnMobileData", true);
    }

    /** Whether pushed messages are shown as notifications ("notify", on unless turned off). */
    public static boolean isNotifyEnabled() {
        return getPreferences().getBoolean("notify", true);
    }

    public static void setNotifyEnabled(boolean enabled) {
        // commit writes on the calling thread before returning.
        getPreferences().edit().putBoolean("notify", enabled).commit();
    }

    /** Whether a new batch of notifications rings and vibrates ("alert", on unless turned off). */
    public static boolean isAlertEnabled() {
        return getPreferences().getBoolean("alert", true);
    }

    public static void setAlertEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("alert", enabled).commit();
    }
}
