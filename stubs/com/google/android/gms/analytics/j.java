package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Google Analytics SDK helper that the SDK's product classes call (the SDK is
 * not served by Maven Central): renders a parameter map as text.
 */
public final class j {

    private j() {
    }

    public static String a(Map<String, String> map) {
        return new TreeMap<String, String>(map).toString();
    }
}
