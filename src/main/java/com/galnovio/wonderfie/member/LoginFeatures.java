package com.galnovio.wonderfie.member;

import android.text.TextUtils;

import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.view.MyImageView;
import com.galnovio.wonderfiemember.R;

/**
 * Which sign-in and share providers this build offers, from the Login settings topic: a provider
 * is on unless its setting is "false". Restricted mode (setting Login/restricted "true") offers no
 * member features.
 */
public final class LoginFeatures {

    private LoginFeatures() {
    }

    /**
     * An empty value falls back to byDefault. Any other value except "false" (in any case) turns
     * the provider on, so "no" counts as on.
     */
    private static boolean enabled(String name, boolean byDefault) {
        String value = ConfigStore.getInstance().getValue("Login", name);
        return value.isEmpty() ? byDefault : !"false".equalsIgnoreCase(value);
    }

    /** Member sign-in is offered (not restricted). */
    public static boolean isEnabled() {
        return !isRestricted();
    }

    public static boolean isRestricted() {
        // Only "true" (in any case) restricts. An empty or any other value leaves sign-in offered.
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Login", "restricted"));
    }

    public static boolean isFacebookEnabled() {
        // Facebook, Twitter, Google+ and Instagram are on by default outside the China region and
        // off inside it. A setting overrides the default either way.
        return enabled("facebook", !ScreenUtils.isChinaRegion());
    }

    public static boolean isTwitterEnabled() {
        return enabled("twitter", !ScreenUtils.isChinaRegion());
    }

    public static boolean isWeChatEnabled() {
        // WeChat, QQ and Sina are the reverse: on by default only inside the China region.
        return enabled("wechat", ScreenUtils.isChinaRegion());
    }

    public static boolean isQqEnabled() {
        return enabled("qq", ScreenUtils.isChinaRegion());
    }

    public static boolean isSinaEnabled() {
        return enabled("sina", ScreenUtils.isChinaRegion());
    }

    public static boolean isGooglePlusEnabled() {
        return enabled("googleplus", !ScreenUtils.isChinaRegion());
    }

    public static boolean isInstagramEnabled() {
        return enabled("instagram", !ScreenUtils.isChinaRegion());
    }

    /** Shows the signed-in member's photo, or the default photo when there is none. */
    public static void loadCurrentUserPhoto(MyImageView view) {
        String url = MemberManager.getInstance().getInfo("photoUrl");
        // This covers both "" (no photo kept) and null.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.basic_ic_user_default_photo);
        } else {
            new ImageManager().displayImage(url, view);
        }
    }
}
