package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the Google Analytics SDK entry point (the SDK is not served by Maven Central):
 * hands out trackers that send nowhere.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void f() {
    }

    public void g() {
    }

    /**
     * The id is ignored, unlike in the SDK.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
