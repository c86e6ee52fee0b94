package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders (the SDK is not served by Maven Central): a hit
 * is a map of its fields.
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> fields = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        public T set(String name, String value) {
            fields.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    /**
     * Neither builder presets its hit type, unlike the SDK.
     */
    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
    }
}
