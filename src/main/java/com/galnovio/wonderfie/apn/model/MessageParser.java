package com.galnovio.wonderfie.apn.model;

import org.json.JSONObject;

/**
 * Reads one pushed item of the message list ({"Id", "T" (type), "Title", "Text", "Sender",
 * "Extra", "Url", "Time" (ms)}) into an ApnMessage.
 */
public final class MessageParser {

    private ApnMessage message;

    /**
     * Missing text fields become "", and a missing "Id" or "Time" becomes 0, so no field of the
     * result is null.
     */
    public void parse(JSONObject item) {
        ApnMessage msg = new ApnMessage();
        msg.id = item.optInt("Id");
        msg.type = item.optString("T", "");
        msg.title = item.optString("Title", "");
        msg.text = item.optString("Text", "");
        msg.sender = item.optString("Sender", "");
        msg.extra = item.optString("Extra", "");
        msg.url = item.optString("Url", "");
        msg.time = item.optLong("Time");
        // Set only after every field is read, so getMessage never returns a half-filled message
        // from this parse.
        message = msg;
    }

    /** The message of the last parse, or null before any. */
    public ApnMessage getMessage() {
        return message;
    }
}
