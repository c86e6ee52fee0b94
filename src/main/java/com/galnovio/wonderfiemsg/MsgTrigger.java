/*
 * Keeps pushed message JSON objects in the app's "apn" SharedPreferences as one JSON array string
 * per member, keyed by the current user id. receiveMessage appends an item to the end of that
 * array, and getMessages reads the same array back from the end, so the latest appended item comes
 * first.
 */
package com.galnovio.wonderfiemsg;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.apn.MessageReceiver;
import com.galnovio.wonderfie.apn.model.ApnMessage;
import com.galnovio.wonderfie.apn.model.MessageParser;
import com.galnovio.wonderfie.member.MemberManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver of the "Main" (system) push messages: keeps each item, per member, for the message
 * list (SessionListActivity).
 */
public class MsgTrigger implements MessageReceiver {

    private static SharedPreferences prefs() {
        return WFApp.getInstance().getSharedPreferences("apn", Context.MODE_PRIVATE);
    }

    private static String key() {
        // The key follows the signed-in member, so each member's list holds only items received
        // while that user id was current.
        return "apn_msgs_" + MemberManager.getInstance().getUserId();
    }

    private static JSONArray items() {
        try {
            // A stored value that is not a JSON array falls back to an empty one, so the next
            // receiveMessage starts a fresh list over it.
            return new JSONArray(prefs().getString(key(), "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    @Override
    public void receiveMessage(JSONObject item) {
        // The read, append and commit run under one class-wide lock so two messages arriving
        // together can't both read the old array and drop one.
        synchronized (MsgTrigger.class) {
            prefs().edit().putString(key(), items().put(item).toString()).commit();
        }
    }

    /** The kept messages, newest first. */
    public static List<ApnMessage> getMessages() {
        JSONArray items = items();
        List<ApnMessage> messages = new ArrayList<ApnMessage>();
        MessageParser parser = new MessageParser();
        for (int i = items.length() - 1; i >= 0; i--) {
            parser.parse(items.optJSONObject(i));
            messages.add(parser.getMessage());
        }
        return messages;
    }
}
