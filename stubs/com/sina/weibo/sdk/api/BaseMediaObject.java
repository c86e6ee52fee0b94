package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): what a Weibo message carries.
 */
public abstract class BaseMediaObject {

    /** The text the Weibo app is handed for this object. */
    public abstract String toText();

    /** The picture the Weibo app is handed for this object, or null. */
    public abstract Bitmap toImage();
}
