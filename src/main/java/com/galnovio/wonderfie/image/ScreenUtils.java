package com.galnovio.wonderfie.image;

import com.galnovio.wonderfie.WFApp;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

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
        // Locale.US keeps the case mapping fixed whatever the device's language.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public static int getScreenWidth(Context context) {
        // Pixels for the current orientation; width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return whether a package of that name is installed on the device
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only presence matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isUiThread() {
        // myLooper is null on a thread without a looper, which also gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Whether the device's country is mainland China, where other share targets apply. */
    public static boolean isChinaRegion() {
        // Compares the locale's country, not its language.
        return "CN".equals(getCountryCode());
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Shows the keyboard for the view that has the focus. */
    public static void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) WFApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles, so a keyboard already shown may be hidden instead.
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
