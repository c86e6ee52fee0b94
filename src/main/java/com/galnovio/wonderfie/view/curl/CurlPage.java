package com.galnovio.wonderfie.view.curl;

import android.graphics.Bitmap;

/**
 * One page of a CurlView: its picture and the colour blended over its back.
 */
public class CurlPage {

    /**
     * Stays null until the provider sets one; CurlView then draws nothing for the page.
     */
    private Bitmap bitmap;
    /**
     * 0 until set.
     */
    private int color;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
