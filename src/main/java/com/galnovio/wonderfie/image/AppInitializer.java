package com.galnovio.wonderfie.image;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.apn.ApnDelegate;

/**
 * Start-up work run once from WFApp.onCreate: the app's folders, its settings and the push
 * registration.
 */
public final class AppInitializer {

    /**
     * Created eagerly, so there is one instance with no locking.
     */
    private static final AppInitializer instance = new AppInitializer();

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init() {
        // Called only so the folders exist; the returned values are dropped.
        FileUtils.getImageCacheDir();
        FileUtils.getCrashDir();
        ConfigStore.getInstance().refresh();
        WFApp app = WFApp.getInstance();
        // The stored registration id is handed to push registration.
        ApnDelegate.getInstance().register(app, ServerRegistrar.getInstance().getRegistrationId(app));
    }
}
