/*
 * Reads and writes the system brightness level and mode through Settings.System, so changes
 * outlast the app and affect every screen. Only setBrightness also touches a window, and only when
 * given an activity.
 */
package com.torrodor.camera;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The system screen brightness (0..255) and its automatic mode. Setting a level on an activity
 * also applies it to that activity's window at once.
 */
public final class ScreenBrightness {

    private ScreenBrightness() {
    }

    public static int getBrightness(Context context) {
        // Falls back to 255, full brightness, when the setting is missing.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static void setBrightness(Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        // The window value makes the change show in that activity at once; other contexts change
        // only the system value.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            // The window takes a 0..1 fraction: 128 becomes 128/255, about 0.50.
            lp.screenBrightness = brightness / 255f;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public static boolean isAutoBrightness(Context context) {
        // A missing mode counts as manual, so the result is false.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void enableAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void disableAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}
