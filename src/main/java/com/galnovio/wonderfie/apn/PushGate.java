package com.galnovio.wonderfie.apn;

import com.galnovio.wonderfie.image.ConfigStore;

/**
 * The push gate setting (Apn/gate): when open, a tablet keeps pushed messages out of the
 * notification bar.
 */
public final class PushGate {

    private PushGate() {
    }

    /**
     * Only the exact text "true" opens the gate, so a missing value, null or "TRUE" all leave it
     * closed.
     */
    public static boolean isAllowed() {
        return "true".equals(ConfigStore.getInstance().getValue("Apn", "gate"));
    }
}
