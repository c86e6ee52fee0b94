package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex (not served by Maven Central): the JVM host loads
 * every class from one class path, so installing is a no-op.
 */
public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
