/*
 * Static wrappers over android.util.Log, one for each level, that use the simple name of the class
 * passed in as the logcat tag.
 */
package com.galnovio.wonderfie.log;

import android.util.Log;

/**
 * Logcat output tagged with the calling class's simple name.
 */
public final class Logger {

    /**
     * Only the static methods are used, so no instances are made.
     */
    private Logger() {
    }

    public static void verbose(Class<?> clazz, String msg) {
        Log.v(clazz.getSimpleName(), msg);
    }

    public static void debug(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), msg);
    }

    public static void info(Class<?> clazz, String msg) {
        Log.i(clazz.getSimpleName(), msg);
    }

    public static void warn(Class<?> clazz, String msg) {
        Log.w(clazz.getSimpleName(), msg);
    }

    public static void error(Class<?> clazz, String msg) {
        Log.e(clazz.getSimpleName(), msg);
    }
}
