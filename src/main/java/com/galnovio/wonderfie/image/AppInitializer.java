package com.galnovio.wonderfie.image;

/**
 * Start-up work run once from WFApp.onCreate: the app's folders and its settings.
 */
public final class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init() {
        FileUtils.getImageCacheDir();
        FileUtils.getCrashDir();
        ConfigStore.getInstance().refresh();
    }
}
