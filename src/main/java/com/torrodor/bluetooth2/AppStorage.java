package com.torrodor.bluetooth2;

import com.galnovio.wonderfie.image.FileUtils;

/**
 * The app's root storage folder (no trailing separator).
 */
public final class AppStorage {

    /**
     * Strips one trailing slash only, once, when the class loads.
     */
    public static String rootFolder = FileUtils.getRootDir().replaceAll("/$", "");

    private AppStorage() {
    }
}
