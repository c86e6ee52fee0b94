package com.android.camera.a;

/**
 * A picture or video size: a() is the width, b() the height.
 */
public final class a {

    private final int width;
    private final int height;

    /**
     * Stores the values as given; neither is checked to be positive.
     */
    public a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
