package com.galnovio.wonderfie.member.sns.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends a share to another app's share screen by package; the providers' SDKs are not available,
 * so every target is reached through its app.
 */
final class ShareIntents {

    private ShareIntents() {
    }

    /** @return whether the app took the share */
    static boolean send(Activity activity, String pkg, String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(pkg);
        // An image decides the type. Text is added as EXTRA_TEXT either way.
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        } else {
            intent.setType("text/plain");
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    static Uri file(String path) {
        return path == null ? null : Uri.fromFile(new java.io.File(path));
    }
}
