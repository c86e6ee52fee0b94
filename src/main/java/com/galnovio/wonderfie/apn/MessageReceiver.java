package com.galnovio.wonderfie.apn;

import org.json.JSONObject;

/**
 * Takes one pushed item of the type it is registered for in ApnDelegate (created by class name).
 */
public interface MessageReceiver {

    /**
     * Takes one element of the pushed message list, not the whole payload.
     */
    void receiveMessage(JSONObject item);
}
