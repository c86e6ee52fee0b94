package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek SDK's entry point (the SDK is not served by any registry): it only
 * keeps the app id parameters it was created with.
 */
public final class SpeechUtility {

    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public String getParams() {
        return params;
    }
}
