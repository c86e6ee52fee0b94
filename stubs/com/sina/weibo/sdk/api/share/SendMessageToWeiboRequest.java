package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): a post request.
 */
public class SendMessageToWeiboRequest {

    public String transaction;
    public WeiboMessage message;
}
