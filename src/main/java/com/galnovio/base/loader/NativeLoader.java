package com.galnovio.base.loader;

import com.galnovio.graphlibray.GraphLib;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the native libraries the camera code names, once each. OpenCV ("opencv_java3") comes from
 * the OpenCV jar; the others are tried on the library path and, where they are not shipped, the
 * Java stand-ins of their classes do the work.
 */
public final class NativeLoader {
    private static final Set<String> loaded = new HashSet<>();

    private NativeLoader() {
    }

    public static synchronized boolean loadLibrary(String name) {
        // A name already loaded returns at once, so repeated calls load nothing twice.
        if (loaded.contains(name)) {
            return true;
        }
        try {
            if (name.startsWith("opencv_java")) {
                GraphLib.getInstance().init();
            } else {
                System.loadLibrary(name);
            }
            loaded.add(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
