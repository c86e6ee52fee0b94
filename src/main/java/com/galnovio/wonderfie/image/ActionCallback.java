package com.galnovio.wonderfie.image;

import android.os.Message;

/**
 * A step's outcome handed back to its caller as a message (progress in arg1, result in obj).
 */
public interface ActionCallback {

    /**
     * Each call carries one message, and what arg1 and obj hold depends on the step that sent it.
     */
    void onAction(Message msg);
}
