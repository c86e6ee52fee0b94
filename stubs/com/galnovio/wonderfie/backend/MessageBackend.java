package com.galnovio.wonderfie.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The push messages side of the replacement backend (stubs only; the real service can't be had):
 * apn/register keeps a device's push registration (regId, userId) and answers a fresh salt;
 * msg/msglist answers the messages of a mailbox (the member's userId, or the device's regId when
 * no one is signed in) posted after the tick the app sends. All kept in memory. Register with
 * {@link #install(BackendServer)}.
 */
public final class MessageBackend {

    static final class Message {
        final JSONObject item;
        final long time;

        Message(JSONObject item, long time) {
            this.item = item;
            this.time = time;
        }
    }

    private final Map<String, String> salts = new LinkedHashMap<String, String>();
    private final Map<String, String> deviceMembers = new LinkedHashMap<String, String>();
    private final Map<String, List<Message>> mailboxes = new LinkedHashMap<String, List<Message>>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private MessageBackend() {
    }

    public static MessageBackend install(BackendServer server) {
        final MessageBackend backend = new MessageBackend();
        server.register("apn/register", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                return backend.register(params);
            }
        });
        server.register("msg/msglist", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                return backend.list(params);
            }
        });
        return backend;
    }

    /**
     * Posts a message to a mailbox (a member's userId or a device's regId); @return its id
     */
    public synchronized int postMessage(String mailbox, String type, String title, String text) throws Exception {
        List<Message> box = mailboxes.get(mailbox);
        if (box == null) {
            box = new ArrayList<Message>();
            mailboxes.put(mailbox, box);
        }
        long now = System.currentTimeMillis();
        JSONObject item = new JSONObject().put("Id", nextId++).put("T", type).put("Title", title).put("Text", text)
                .put("Time", now);
        box.add(new Message(item, now));
        return item.getInt("Id");
    }

    /** The registered devices' ids (regId), in order of registration. */
    public synchronized List<String> getRegisteredDevices() {
        return new ArrayList<String>(salts.keySet());
    }

    /** The member a device registered for, "" for none. */
    public synchronized String getMemberOf(String regId) {
        return deviceMembers.get(regId);
    }

    private synchronized JSONArray register(Map<String, String> p) throws Exception {
        String regId = p.get("regId");
        if (regId == null || regId.isEmpty()) {
            throw new BackendServer.Failure("regId missing");
        }
        String salt = Long.toHexString(random.nextLong());
        salts.put(regId, salt);
        deviceMembers.put(regId, p.containsKey("userId") ? p.get("userId") : "");
        return new JSONArray().put(new JSONObject().put("salt", salt));
    }

    private synchronized JSONArray list(Map<String, String> p) throws Exception {
        String userId = p.get("userId");
        String mailbox = userId == null || userId.isEmpty() ? p.get("regId") : userId;
        String tick = p.get("tick");
        long since = tick == null || tick.isEmpty() ? 0 : Long.parseLong(tick);
        JSONArray content = new JSONArray();
        List<Message> box = mailboxes.get(mailbox);
        if (box != null) {
            for (Message m : box) {
                if (m.time > since) {
                    content.put(m.item);
                }
            }
        }
        return content;
    }
}
