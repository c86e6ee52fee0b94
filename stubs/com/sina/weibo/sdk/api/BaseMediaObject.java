package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): what a Weibo message carries.
 */
public abstract class BaseMediaObject {

    /** The text the Weibo app is handed for this object. */
    public abstract String toText();
}
