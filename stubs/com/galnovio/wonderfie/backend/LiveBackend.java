package com.galnovio.wonderfie.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The live records side of the replacement backend (stubs only; the real service can't be had):
 * live/add keeps a published broadcast for the signed-in member, live/records answers one page of
 * the member's records (newest first) and whether more follow, live/delete drops the member's
 * records of the given ids. All kept in memory. Register with {@link #install}.
 */
public final class LiveBackend {

    static final int DEFAULT_PAGE_SIZE = 20;

    private final MemberBackend members;
    private final List<JSONObject> records = new ArrayList<JSONObject>();
    private int nextId = 1;

    private LiveBackend(MemberBackend members) {
        this.members = members;
    }

    public static LiveBackend install(BackendServer server, MemberBackend members) {
        final LiveBackend backend = new LiveBackend(members);
        server.register("live/add", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                return backend.add(params);
            }
        });
        server.register("live/records", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                return backend.page(params);
            }
        });
        server.register("live/delete", new BackendServer.Action() {
            @Override
            public JSONArray handle(Map<String, String> params) throws Exception {
                return backend.delete(params);
            }
        });
        return backend;
    }

    private synchronized JSONArray add(Map<String, String> p) throws Exception {
        String owner = members.signedInId(p.get("token"));
        JSONObject record = new JSONObject().put("id", nextId++).put("owner", owner)
                .put("url", required(p, "url")).put("title", value(p, "title"))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()))
                .put("duration", Integer.parseInt(value(p, "duration").isEmpty() ? "0" : p.get("duration")))
                .put("coverUrl", value(p, "coverUrl"))
                .put("source", Integer.parseInt(value(p, "source").isEmpty() ? "0" : p.get("source")));
        records.add(record);
        return new JSONArray().put(record);
    }

    private synchronized JSONArray page(Map<String, String> p) throws Exception {
        String owner = members.signedInId(p.get("token"));
        int page = Integer.parseInt(value(p, "page").isEmpty() ? "0" : p.get("page"));
        int size = value(p, "pageSize").isEmpty() ? DEFAULT_PAGE_SIZE : Integer.parseInt(p.get("pageSize"));
        if (page < 0 || size <= 0) {
            throw new BackendServer.Failure("bad page");
        }
        List<JSONObject> own = new ArrayList<JSONObject>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (owner.equals(records.get(i).getString("owner"))) {
                own.add(records.get(i));
            }
        }
        JSONArray items = new JSONArray();
        int from = page * size;
        for (int i = from; i < Math.min(own.size(), from + size); i++) {
            items.put(own.get(i));
        }
        return new JSONArray().put(new JSONObject().put("records", items).put("finished", from + size >= own.size()));
    }

    private synchronized JSONArray delete(Map<String, String> p) throws Exception {
        String owner = members.signedInId(p.get("token"));
        JSONArray ids = new JSONArray(required(p, "ids"));
        List<Integer> wanted = new ArrayList<Integer>();
        for (int i = 0; i < ids.length(); i++) {
            wanted.add(ids.getInt(i));
        }
        int deleted = 0;
        for (Iterator<JSONObject> it = records.iterator(); it.hasNext(); ) {
            JSONObject record = it.next();
            if (owner.equals(record.getString("owner")) && wanted.contains(record.getInt("id"))) {
                it.remove();
                deleted++;
            }
        }
        return new JSONArray().put(new JSONObject().put("deleted", deleted));
    }

    private static String value(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static String required(Map<String, String> p, String name) throws BackendServer.Failure {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new BackendServer.Failure(name + " missing");
        }
        return v;
    }
}
