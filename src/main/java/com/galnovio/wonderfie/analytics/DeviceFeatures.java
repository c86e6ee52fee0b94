package com.galnovio.wonderfie.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.wonderfie.WFApp;

/**
 * The app's own settings and remembered choices, kept in one preferences file.
 */
public final class DeviceFeatures {

    public static final String PREFS_NAME = "wonderfie";

    private DeviceFeatures() {
    }

    /**
     * @return whether the screen is a tablet's (at least 600dp on its short side)
     */
    public static boolean isTabletLayout() {
        return WFApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static SharedPreferences getPreferences() {
        return WFApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Whether to ask before big transfers over mobile data ("warnMobileData", on unless turned off). */
    public static boolean warnOnMobileData() {
        return getPreferences().getBoolean("warnMobileData", true);
    }
}
