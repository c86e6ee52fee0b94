package com.c.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Thin name for Universal Image Loader's ImageLoader singleton, as the app's code calls it.
 */
public final class d_2 extends com.c.a.b.ImageLoader {

    private static final d_2 instance = new d_2();

    private d_2() {
    }

    /** ImageLoader.getInstance() */
    public static d_2 a() {
        return instance;
    }

    /** init(configuration) */
    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }
}
