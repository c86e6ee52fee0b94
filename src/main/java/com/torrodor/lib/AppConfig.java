package com.torrodor.lib;

/**
 * Switches the app sets at start from its remote configuration (RemoteConfig.apply).
 */
public final class AppConfig {

    /**
     * Until the remote configuration sets them, all switches read false.
     */
    public static boolean cropEnabled = false;
    public static boolean enablePhotoScale = false;
    public static boolean supportBlueHeadset = false;
    public static boolean oppositeGimbal = false;
    public static boolean useDiagonalHints = false;

    private AppConfig() {
    }
}
