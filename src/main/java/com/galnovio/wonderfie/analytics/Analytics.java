/*
 * Sends screen views and events to Google Analytics and Firebase Analytics. Each backend is only
 * set up when its service class is present when the singleton is first built. The GA tracker also
 * needs a non-empty configResId value. A backend that is not set up stays null, and every tracking
 * method checks both for null, so one, both or neither backend can be active. trackResourceEvent
 * and trackEvent both end in trackEventWithValue, which maps category, action, label and value
 * onto GA hit fields and onto a Firebase event named by the action.
 */
package com.galnovio.wonderfie.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.DensityUtil;

public final class Analytics {

    /**
     * Built by the first getInstance call and reused afterwards.
     */
    private static Analytics instance;
    /**
     * Null when the GA service class is missing or the configured id is empty; GA is then skipped.
     */
    private Tracker tracker;
    /**
     * Null when the measurement service class is missing; Firebase is then skipped.
     */
    private FirebaseAnalytics firebaseAnalytics;

    private Analytics() {
        // Google Analytics
        if (DensityUtil.isClassAvailable("com.google.android.gms.analytics.AnalyticsService") && !TextUtils.isEmpty(ConfigStore.getInstance().getValue("GA", "configResId"))) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(WFApp.getInstance());
            analytics.f();
            analytics.g();
            tracker = analytics.newTracker(ConfigStore.getInstance().getValue("GA", "configResId"));
            tracker.b(WFApp.getInstance().getVersionName());
        }

        // Firebase
        if (DensityUtil.isClassAvailable("com.google.android.gms.measurement.AppMeasurementService")) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(WFApp.getInstance());
        }
    }

    public static Analytics getInstance() {
        // The first call builds the instance, checking classes and config once; later calls return
        // it unchanged.
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * @param category string resource id
     * @param action   string resource id
     */
    public final void trackResourceEvent(int category, int action, String label) {
        // Both ids go through the application's string resources, so GA and Firebase receive
        // localized text rather than numbers.
        this.trackEvent(WFApp.getInstance().getString(category)
                , WFApp.getInstance().getString(action)
                , label);
    }

    public final void trackScreen(Activity activity, String screenName) {
        // GA
        if (tracker != null) {
            tracker.a(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Firebase
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */);
        }
    }

    public final void trackEvent(String category, String action, String label) {
        // A null value means no &ev field for GA and no VALUE parameter for Firebase.
        this.trackEventWithValue(category, action, label, null);
    }

    public final void trackEventWithValue(String category, String action, String label, Long value) {
        // GA
        if (tracker != null) {
            HitBuilders.EventBuilder builder;
            builder = new HitBuilders.EventBuilder();
            // Raw GA keys are &ec for category, &ea for action, &el for label and &ev for value.
            // Label and value are added only when non-null, so trackEvent("Share", "Book", null)
            // sends just &ec and &ea.
            builder.set("&ec", category);
            builder.set("&ea", action);
            if (label != null) {
                builder.set("&el", label);
            }

            if (value != null) {
                // GA takes the value as text, so 5L is sent as "5".
                builder.set("&ev", Long.toString(value));
            }

            tracker.send(builder.build());
        }

        // Firebase
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            if (category != null) {
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            }
            if (label != null) {
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
            }
            if (value != null) {
                params.putLong(FirebaseAnalytics.Param.VALUE, value);
            }
            // The action, not the category, names the Firebase event; category, label and value
            // travel as item parameters.
            firebaseAnalytics.logEvent(action, params);
        }
    }

}
