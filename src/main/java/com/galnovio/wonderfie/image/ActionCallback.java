package com.galnovio.wonderfie.image;

import android.os.Message;

/**
 * A callback run when an action is done; the message carries its result, or is null.
 */
public interface ActionCallback {
    void onAction(Message msg);
}
