package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): one message to post.
 */
public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
