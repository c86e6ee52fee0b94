package com.galnovio.wonderfie.image;

/**
 * The app's preset values, read by name from the "Prefs" topic of the settings data file (see
 * {@link ConfigStore}).
 */
public final class Prefs {

    public static final String TOPIC = "Prefs";

    private Prefs() {
    }

    /**
     * @return the value as text, or null when it is not set
     */
    public static String getValue(String name) {
        String value = ConfigStore.getInstance().getValue(TOPIC, name);
        // An empty value reads as unset, because ConfigStore's getValue never gives null.
        return value.length() == 0 ? null : value;
    }
}
