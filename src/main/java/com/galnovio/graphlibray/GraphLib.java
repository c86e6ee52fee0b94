package com.galnovio.graphlibray;

import android.graphics.Bitmap;

/**
 * The graph library's start-up and the bitmap handed from one editing screen to the next.
 */
public final class GraphLib {

    private static final GraphLib instance = new GraphLib();

    private boolean loaded;
    private Bitmap bitmap;

    private GraphLib() {
    }

    public static GraphLib getInstance() {
        return instance;
    }

    /**
     * Loads OpenCV's native library once, from the OpenCV jar (its Arm or x86 build).
     */
    public synchronized void init() {
        // loaded is set only after loading returns, so a load that throws is tried again on the
        // next call.
        if (!loaded) {
            nu.pattern.OpenCV.loadLocally();
            loaded = true;
        }
    }

    /**
     * One bitmap shared across screens; setting another does not recycle the old one.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
