/*
 * Runs as the callback that ShareHelper passes to SinaShare.authorize, and posts the helper's
 * content through the Weibo share API. It reads the helper's package-private fields when it runs.
 * In photo mode it loads the bitmap at imagePath into an ImageObject. Otherwise it builds a
 * WebpageObject from the title, the share text, the link and a thumbnail loaded from imagePath.
 * Each branch registers the app with the configured key and sends only when the installed app
 * supports the API. If it does not, nothing is sent and no message is shown.
 */
package com.galnovio.wonderfie.member.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import com.c.a.b.a.e;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.ShareConfig;
import com.galnovio.wonderfiemember.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

final class WeiboShareHandler implements ActionCallback {
    /**
     * The fields are read when onAction runs, so an earlier setImagePath call changes what gets
     * shared.
     */
    final ShareHelper shareHelper;

    WeiboShareHandler(ShareHelper shareHelper) {
        this.shareHelper = shareHelper;
    }

    @Override
    public void onAction(Message message) {
        // The incoming message is not read; the helper's share type alone picks the branch.
        if (shareHelper.shareType == ShareHelper.SHARE_TYPE_PHOTO) {
            final Activity activity = shareHelper.activity;
            final String imagePath = shareHelper.imagePath;
            // result callbacks; they are not handed to the share request
            new ActionCallback() {
                @Override
                public void onAction(Message message) {
                    shareHelper.showToast(
                            activity.getString(R.string.wf_member_share_succeed));
                }
            };
            new ActionCallback() {
                @Override
                public void onAction(Message message) {
                    shareHelper.showToast(
                            activity.getString(R.string.wf_member_share_failed));
                }
            };
            // The API is created and registered with the ShareConfig key before the support check
            // and the send.
            IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, ShareConfig.WEIBO_APP_KEY);
            api.registerApp();
            // Without a supporting app, the method returns with nothing sent and no message.
            if (api.isWeiboAppSupportAPI()) {
                try {
                    // Loads the file on the calling thread. Any failure while loading or sending
                    // is only printed.
                    Bitmap bitmap = new ImageManager().loadBitmap((Object) imagePath);
                    WeiboMessage weiboMessage = new WeiboMessage();
                    ImageObject imageObject = new ImageObject();
                    // getBitmap returns the bitmap just wrapped, so the loaded image itself is
                    // attached.
                    imageObject.setImageObject(new BitmapDrawable(WFApp.getInstance().getResources(), bitmap).getBitmap());
                    weiboMessage.mediaObject = imageObject;
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    // The current time in milliseconds, as text, serves as the request's
                    // transaction id.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;
                    api.sendRequest(activity, request);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            Logger.info(getClass(), "shareWebPage");

            final Activity activity = shareHelper.activity;
            final String title = shareHelper.title;
            // Comes from getShareText, so both description and defaultText carry the description
            // followed by the link.
            final String description = shareHelper.getShareText();
            final String url = shareHelper.link;
            final String imagePath = shareHelper.imagePath;
            // result callbacks; they are not handed to the share request
            new ActionCallback() {
                @Override
                public void onAction(Message message) {
                    shareHelper.showToast(
                            activity.getString(R.string.wf_member_share_succeed));
                }
            };
            new ActionCallback() {
                @Override
                public void onAction(Message message) {
                    shareHelper.showToast(
                            activity.getString(R.string.wf_member_share_failed));
                }
            };
            IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, ShareConfig.WEIBO_APP_KEY);
            api.registerApp();
            if (api.isWeiboAppSupportAPI()) {
                WeiboMessage weiboMessage = new WeiboMessage();
                WebpageObject webpageObject = new WebpageObject();
                // A fresh GUID identifies each webpage object.
                webpageObject.identify = Utility.generateGUID();
                webpageObject.title = title;
                webpageObject.description = description;
                // For book shares, imagePath may already have been resolved against webUrl by
                // ShareHelper's constructor.
                webpageObject.setThumbImage(new ImageManager().loadBitmap(imagePath, new e(64, 96)));
                webpageObject.actionUrl = url;
                webpageObject.defaultText = description;
                weiboMessage.mediaObject = webpageObject;
                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                // This branch has no try/catch, so exceptions from the loader or the SDK reach the
                // caller.
                api.sendRequest(activity, request);
            }
        }
    }
}
