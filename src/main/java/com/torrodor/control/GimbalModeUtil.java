/*
 * Reads and writes manual camera settings in one private preferences file. Exposure, ISO and white
 * balance are keyed by camera id, so each camera keeps its own values. Writes use apply, so they
 * are committed asynchronously, while a read right after sees the in-memory value.
 */
package com.torrodor.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The manual exposure switch and the manual exposure, ISO and white balance kept per camera id,
 * in the app's "TorroDor" preferences.
 */
public final class GimbalModeUtil {
    private GimbalModeUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
    }

    public static boolean isManualMode(Context context) {
        return prefs(context).getBoolean("Manual_Mode", false);
    }

    public static void setManualMode(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("Manual_Mode", enabled).apply();
    }

    public static int getSavedExposure(Context context, int cameraId) {
        // Example: camera id 1 uses the key Manual_Exposure_1, and a camera with nothing saved
        // reads 0.
        return prefs(context).getInt("Manual_Exposure_" + cameraId, 0);
    }

    public static void saveExposure(Context context, int cameraId, int exposure) {
        prefs(context).edit().putInt("Manual_Exposure_" + cameraId, exposure).apply();
    }

    public static String getSavedIso(Context context, int cameraId) {
        // Null means no ISO was saved for this camera, so callers must handle it before applying a
        // value.
        return prefs(context).getString("Manual_Iso_" + cameraId, null);
    }

    public static void saveIso(Context context, int cameraId, String iso) {
        prefs(context).edit().putString("Manual_Iso_" + cameraId, iso).apply();
    }

    public static String getSavedWhiteBalance(Context context, int cameraId) {
        return prefs(context).getString("Manual_WhiteBalance_" + cameraId, null);
    }

    public static void saveWhiteBalance(Context context, int cameraId, String whiteBalance) {
        prefs(context).edit().putString("Manual_WhiteBalance_" + cameraId, whiteBalance).apply();
    }
}
