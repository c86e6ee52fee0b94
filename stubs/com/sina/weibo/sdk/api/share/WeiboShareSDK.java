package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): the API hands a post to the Weibo app
 * as a share intent.
 */
public final class WeiboShareSDK {

    static final String PACKAGE = "com.sina.weibo";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return isWeiboAppSupportAPI();
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("text/plain");
                return intent.resolveActivity(context.getPackageManager()) != null;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                if (!isWeiboAppSupportAPI()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("text/plain");
                if (request.message != null && request.message.mediaObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, request.message.mediaObject.toText());
                }
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
