/*
 * Static helpers that send text, or an image with an optional caption, to WhatsApp; each returns
 * false when no WhatsApp activity can take the share.
 */
package com.galnovio.wonderfie.member.sns.share;

import android.app.Activity;
import android.net.Uri;

/**
 * Shares to WhatsApp through its app.
 */
public final class WhatsAppShare {

    static final String PACKAGE = "com.whatsapp";

    private WhatsAppShare() {
    }

    public static boolean shareText(Activity activity, String text) {
        return ShareIntents.send(activity, PACKAGE, text, null);
    }

    public static boolean shareImage(Activity activity, Uri image, String text) {
        return ShareIntents.send(activity, PACKAGE, text, image);
    }
}
