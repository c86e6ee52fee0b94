package com.torrodor.lib;

import android.content.Context;

import com.galnovio.wonderfie.image.ConfigStore;

/**
 * Whether leaving a camera screen (Home key, screen off) ends the whole app, from the "Gw"
 * setting "isExitApp".
 */
public final class ExitPolicy {

    private ExitPolicy() {
    }

    public static boolean isExitAppEnabled(Context context) {
        // Only the exact text "true" enables exit; null, missing or "TRUE" leave it off.
        return "true".equals(ConfigStore.getInstance().getValue("Gw", "isExitApp"));
    }
}
