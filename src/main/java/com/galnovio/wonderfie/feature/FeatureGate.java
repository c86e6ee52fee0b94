package com.galnovio.wonderfie.feature;

import com.galnovio.wonderfie.image.ConfigStore;

/**
 * Switches of the app's optional behaviour, from the settings (topic "Feature").
 */
public final class FeatureGate {

    private FeatureGate() {
    }

    /**
     * @return true when a saved picture's preview leads back home rather than to the photos
     */
    public static boolean isHomeEnabled() {
        // Only the exact string "true" turns this on; null, "TRUE" or anything else leaves it off.
        return "true".equals(ConfigStore.getInstance().getValue("Feature", "home"));
    }
}
