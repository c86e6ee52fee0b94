package com.galnovio.wonderfie.member;

import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.ScreenUtils;

/**
 * Which sign-in and share providers this build offers, from the Login settings topic: a provider
 * is on unless its setting is "false". Restricted mode (setting Login/restricted "true") offers no
 * member features.
 */
public final class LoginFeatures {

    private LoginFeatures() {
    }

    private static boolean enabled(String name, boolean byDefault) {
        String value = ConfigStore.getInstance().getValue("Login", name);
        return value.isEmpty() ? byDefault : !"false".equalsIgnoreCase(value);
    }

    public static boolean isRestricted() {
        return "true".equalsIgnoreCase(ConfigStore.getInstance().getValue("Login", "restricted"));
    }

    public static boolean isFacebookEnabled() {
        return enabled("facebook", !ScreenUtils.isChinaRegion());
    }

    public static boolean isTwitterEnabled() {
        return enabled("twitter", !ScreenUtils.isChinaRegion());
    }

    public static boolean isWeChatEnabled() {
        return enabled("wechat", ScreenUtils.isChinaRegion());
    }

    public static boolean isQqEnabled() {
        return enabled("qq", ScreenUtils.isChinaRegion());
    }

    public static boolean isSinaEnabled() {
        return enabled("sina", ScreenUtils.isChinaRegion());
    }
}
