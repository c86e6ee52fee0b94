package com.galnovio.wonderfie.image;

/**
 * Kinds of image URI handed to the image loader.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static boolean isDrawableUri(String uri) {
        // Null never counts, and the scheme check is case-sensitive.
        return uri != null && uri.startsWith("drawable://");
    }
}
