package com.galnovio.wonderfie.member.social.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.task.TaskResult;

/**
 * Plain stand-in for sign-in through other providers (Twitter, Google+, Sina, QQ, Instagram,
 * WeChat), whose SDKs can't be had: each sign-in answers the callback with a failed TaskResult
 * (WeChat, which is given no callback, shows that answer itself).
 */
public class ProviderLoginManager {

    public ProviderLoginManager(Activity activity) {
    }

    public void handleLoginRequest(int requestCode) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void unavailable(ActionCallback callback, String provider) {
        if (callback != null) {
            Message msg = new Message();
            msg.obj = TaskResult.failure(provider + " sign-in is not available");
            callback.onAction(msg);
        }
    }

    public void loginTwitter(ActionCallback callback) {
        unavailable(callback, "Twitter");
    }

    public void loginGooglePlus(ActionCallback callback) {
        unavailable(callback, "Google+");
    }

    public void loginSina(ActionCallback callback) {
        unavailable(callback, "Sina");
    }

    public void loginQQ(ActionCallback callback) {
        unavailable(callback, "QQ");
    }

    public void loginInstagram(ActionCallback callback) {
        unavailable(callback, "Instagram");
    }

    /** WeChat's answer takes another route than a callback: the failure is shown as the others' are. */
    public void loginWeChat() {
        WFApp.getInstance().showToastOnUiThread("WeChat sign-in is not available");
    }
}
