package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): a web page to post.
 */
public class WebpageObject extends BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public Bitmap thumb;

    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }

    /** The post's text, which carries the link as the caller writes it. */
    @Override
    public String toText() {
        return defaultText == null ? "" : defaultText;
    }

    @Override
    public Bitmap toImage() {
        return thumb;
    }
}
