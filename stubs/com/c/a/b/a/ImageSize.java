package com.c.a.b.a;

/**
 * Thin name for Universal Image Loader's ImageSize.
 */
public class ImageSize {

    public final com.nostra13.universalimageloader.core.assist.ImageSize size;

    public ImageSize(int width, int height) {
        size = new com.nostra13.universalimageloader.core.assist.ImageSize(width, height);
    }
}
