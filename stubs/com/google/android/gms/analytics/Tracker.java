package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (the SDK is not served by Maven Central): keeps the
 * screen name and app version it is given and drops the hits it is asked to send.
 */
public final class Tracker {

    private String screenName;
    private String appVersion;

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void b(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Drops the hit, unlike the SDK.
     */
    public void send(Map<String, String> hit) {
    }
}
