package com.torrodor.device;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * The phone's maker, brand and model, which the camera code checks for device quirks.
 */
public final class DeviceInfo {

    /**
     * Filled when the class loads, so the fields hold values even if init is never called.
     */
    public static String manufacturer = Build.MANUFACTURER;
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;

    private DeviceInfo() {
    }

    /**
     * Reads the values again from the system build properties.
     */
    public static void init(Context context) {
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        model = Build.MODEL;
    }

    public static void logDevice(Context context) {
        // Read again first, so the log line shows exactly what init stored.
        init(context);
        Log.i("DeviceInfo", manufacturer + " " + brand + " " + model + " SDK " + Build.VERSION.SDK_INT);
    }
}
