/*
 * Sends images and text to the QQ app through ShareIntents, and the QQ and Qzone variants all
 * target the same package. Image shares pass a file Uri built from the path, and link shares pass
 * the title and text joined by a newline as plain text.
 */
package com.galnovio.wonderfie.member.sns.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares to QQ and Qzone through the QQ app (the QQ SDK is not available).
 */
public class QqShare {

    static final String PACKAGE = "com.tencent.mobileqq";

    public void shareImageToQq(Activity activity, String imagePath) {
        ShareIntents.send(activity, PACKAGE, null, ShareIntents.file(imagePath));
    }

    public void shareImageToQzone(Activity activity, String imagePath) {
        ShareIntents.send(activity, PACKAGE, null, ShareIntents.file(imagePath));
    }

    public void shareLinkToQq(Activity activity, String title, String text, String link, String picture) {
        ShareIntents.send(activity, PACKAGE, title + "\n" + text, null);
    }

    public void shareLinkToQzone(Activity activity, String title, String text, String link, String imagePath) {
        ShareIntents.send(activity, PACKAGE, title + "\n" + text, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
