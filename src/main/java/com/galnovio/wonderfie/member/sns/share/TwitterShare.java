package com.galnovio.wonderfie.member.sns.share;

import android.app.Activity;
import android.net.Uri;

import com.galnovio.wonderfie.image.ActionCallback;

/**
 * Shares to Twitter through its app; there is no Twitter sign-in here (its SDK is not available),
 * so authorize goes on at once.
 */
public class TwitterShare {

    static final String PACKAGE = "com.twitter.android";

    /**
     * Calls back at once with a null message, before returning.
     */
    public void authorize(Activity activity, ActionCallback callback) {
        callback.onAction(null);
    }

    public void shareText(Activity activity, String text, String link) {
        ShareIntents.send(activity, PACKAGE, text, null);
    }

    public void shareImage(Activity activity, Uri image) {
        ShareIntents.send(activity, PACKAGE, null, image);
    }
}
