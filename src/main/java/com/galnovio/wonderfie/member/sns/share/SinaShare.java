package com.galnovio.wonderfie.member.sns.share;

import android.app.Activity;
import android.content.Intent;

import com.galnovio.wonderfie.image.ActionCallback;

/**
 * Sina Weibo share step before sending: there is no Weibo sign-in here (its SDK is not
 * available), so authorize goes on at once.
 */
public class SinaShare {

    /**
     * Calls back at once, on the caller's thread, with a null message, before returning.
     */
    public void authorize(Activity activity, ActionCallback callback) {
        callback.onAction(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
