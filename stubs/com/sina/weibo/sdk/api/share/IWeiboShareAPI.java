package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): posting through the Weibo app.
 */
public interface IWeiboShareAPI {

    boolean registerApp();

    /** Whether the Weibo app is there to post with. */
    boolean isWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
