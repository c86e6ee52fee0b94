package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): an image to post.
 */
public class ImageObject extends BaseMediaObject {

    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toText() {
        return "";
    }

    @Override
    public Bitmap toImage() {
        return bitmap;
    }
}
