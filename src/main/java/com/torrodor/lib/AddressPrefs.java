package com.torrodor.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Small typed writes and reads in the app's preference files ("TorroDor").
 */
public final class AddressPrefs {

    private AddressPrefs() {
    }

    /**
     * Stores the value under its own type (Integer, Boolean, Float, Long, else String).
     */
    public static void save(Context context, String prefsName, String key, Object value) {
        // Each call opens the named file in private mode, so only this app can read what is
        // stored.
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, and null, is stored as text, so null is saved as "null" and must be
            // read back with getString.
            editor.putString(key, String.valueOf(value));
        }
        // commit writes before it returns, so a read right after this call sees the new value.
        editor.commit();
    }

    /**
     * @return the address of the dock last chosen, or "" when none
     */
    public static String getDockAddress(Context context) {
        return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getString("Select_Dock_Address", "");
    }

    /**
     * @return the address of the remote last chosen, or "" when none
     */
    public static String getSecondaryAddress(Context context) {
        return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getString("Select_Remote_Address", "");
    }

    public static boolean isSavedDockAddress(Context context, String address) {
        // A null address never matches, while "" matches whenever no dock address is saved.
        return address != null && address.equals(getDockAddress(context));
    }

    public static boolean isSavedRemoteAddress(Context context, String address) {
        return address != null && address.equals(getSecondaryAddress(context));
    }

    /**
     * Sets the bold face the countdown digits are shown in.
     */
    public static void applyFont(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Flash mode 1 = auto, 2 = on, 3 = off; auto when never saved.
     */
    public static int getFlashMode(Context context) {
        // Reads with getInt, so this key must only be written as an int, as setFlashMode does.
        return context.getSharedPreferences("TorroDor", Context.MODE_PRIVATE).getInt("FlashMode", 1);
    }

    public static void setFlashMode(Context context, int mode) {
        save(context, "TorroDor", "FlashMode", Integer.valueOf(mode));
    }
}
