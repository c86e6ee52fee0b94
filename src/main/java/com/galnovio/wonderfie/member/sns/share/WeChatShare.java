package com.galnovio.wonderfie.member.sns.share;

import android.app.Activity;

/**
 * Shares to WeChat (a chat or the moments) through the WeChat app (its SDK is not available).
 */
public class WeChatShare {

    static final String PACKAGE = "com.tencent.mm";

    /**
     * Sent as one text, with title, description and link on three lines.
     */
    public void shareLink(Activity activity, boolean inGroup, String link, String title, String description, String imagePath) {
        ShareIntents.send(activity, PACKAGE, title + "\n" + description + "\n" + link, null);
    }

    public void shareImage(Activity activity, boolean inGroup, String imagePath) {
        // A null path gives a plain-text share with no text.
        ShareIntents.send(activity, PACKAGE, null, ShareIntents.file(imagePath));
    }
}
