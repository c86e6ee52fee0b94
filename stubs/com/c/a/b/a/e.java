package com.c.a.b.a;

/**
 * Thin name for Universal Image Loader's ImageSize, under the short name some callers use.
 */
public class e extends ImageSize {

    public e(int width, int height) {
        super(width, height);
    }
}
