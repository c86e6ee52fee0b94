/*
 * Unlike the Weibo SDK, which passes requests to the Weibo app through its own protocol, this
 * ignores the app key and opens the app's plain share screen, saving any picture as a cache PNG
 * first.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.sina.weibo.sdk.api.BaseMediaObject;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the Weibo SDK (not served by Maven Central): the API hands a post to the Weibo app
 * as a share intent, its text as the text and its picture (saved in the cache folder) as the stream.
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
                    BaseMediaObject media = request.message.mediaObject;
                    intent.putExtra(Intent.EXTRA_TEXT, media.toText());
                    if (media.toImage() != null) {
                        File file = new File(activity.getCacheDir(), "weibo_" + request.transaction + ".png");
                        try {
                            BitmapFileUtils.saveBitmap(media.toImage(), file.getPath(), 100);
                        } catch (IOException e) {
                            return false;
                        }
                        intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                }
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
