package com.torrodor.control;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 scrolls the option strip to arg1 so the selected option shows.
 */
final class GimbalStatusHelper$8 extends Handler {
    final GimbalStatusHelper helper;

    GimbalStatusHelper$8(GimbalStatusHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            // arg1 is the x offset in pixels; y stays 0, so the strip only scrolls sideways.
            helper.optionScroll.smoothScrollTo(msg.arg1, 0);
        }
    }
}
