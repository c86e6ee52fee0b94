package com.galnovio.wonderfie.member;

import com.galnovio.wonderfie.image.ConfigStore;

/**
 * Keys of the share providers, from the Share settings topic (blank when not set).
 */
public final class ShareConfig {

    /**
     * The key is read once, when the class loads. Later changes to the Share settings are not
     * seen.
     */
    public static final String WEIBO_APP_KEY = ConfigStore.getInstance().getValue("Share", "weiboAppKey");

    private ShareConfig() {
    }
}
