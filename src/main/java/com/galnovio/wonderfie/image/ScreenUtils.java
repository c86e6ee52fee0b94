package com.galnovio.wonderfie.image;

import android.os.Build;

import java.util.Locale;

/**
 * Screen and device helpers.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * @return the country of the device's locale, upper case, or "" when it has none
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
