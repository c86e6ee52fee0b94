/*
 * Serves liveBroadcasts, liveStreams and liveChat/messages calls under /youtube/v3/ from memory,
 * on a loopback port the system picks. answer reads the path, query and body, which may be
 * gzipped, and route picks the action under the instance lock. Failures come back as JSON error
 * bodies with their status.
 */
package com.galnovio.wonderfie.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Small working replacement for the YouTube Data API's live calls, which can't be reached here
 * (stubs only): a JDK HttpServer on loopback that the client's root URL (setting
 * Live/YouTubeRootUrl) is pointed at. It keeps in memory the broadcasts and streams it is sent:
 * liveBroadcasts insert/list/update (the privacy)/delete/bind/transition (created -> ready once
 * bound -> testing -> live -> complete), liveStreams insert (with an ingestion address and stream
 * name), and each broadcast's chat (liveChat/messages), which {@link #postChatMessage} fills as a
 * viewer would.
 * The RTMP ingest itself is not rebuilt.
 */
public final class YouTubeBackend {

    private final HttpServer server;
    private final Map<String, JSONObject> broadcasts = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> streams = new LinkedHashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> chats = new LinkedHashMap<String, List<JSONObject>>();

    private YouTubeBackend(HttpServer server) {
        this.server = server;
    }

    public static YouTubeBackend start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final YouTubeBackend backend = new YouTubeBackend(http);
        http.createContext("/youtube/v3/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.answer(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** What the Live/YouTubeRootUrl setting is pointed at. */
    public String getRootUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized JSONObject getBroadcast(String id) {
        return broadcasts.get(id);
    }

    public synchronized JSONObject getStream(String id) {
        return streams.get(id);
    }

    /** A viewer writes in the broadcast's chat. */
    public synchronized void postChatMessage(String liveChatId, String name, String text) throws Exception {
        List<JSONObject> chat = chats.get(liveChatId);
        if (chat == null) {
            throw new IllegalArgumentException("no such chat");
        }
        chat.add(new JSONObject().put("id", UUID.randomUUID().toString())
                .put("snippet", new JSONObject().put("liveChatId", liveChatId).put("displayMessage", text))
                .put("authorDetails", new JSONObject().put("displayName", name).put("profileImageUrl", "")));
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        // No Authorization header is checked, whereas the YouTube Data API answers 401 to calls
        // without valid credentials.
        String path = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
        String method = exchange.getRequestMethod();
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (exchange.getRequestURI().getRawQuery() != null) {
            query = BackendServer.parseForm(exchange.getRequestURI().getRawQuery());
        }
        java.io.InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(BackendServer.readAll(in), "UTF-8");
        int status = 200;
        String answer;
        try {
            JSONObject result;
            synchronized (this) {
                result = route(method, path, query, body);
            }
            if (result == null) {
                status = 204;
                answer = "";
            } else {
                answer = result.toString();
            }
        } catch (Failure f) {
            status = f.status;
            answer = error(f.status, f.getMessage());
        } catch (Exception e) {
            status = 400;
            answer = error(400, String.valueOf(e.getMessage()));
        }
        BackendServer.send(exchange, status, answer.getBytes("UTF-8"), "application/json; charset=UTF-8");
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)
                    .put("errors", new JSONArray().put(new JSONObject().put("message", message)))).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * The part query parameter is ignored and the whole stored resource is returned, whereas the
     * real API returns only the requested parts.
     */
    private JSONObject route(String method, String path, Map<String, String> q, String body) throws Exception {
        if (path.equals("liveBroadcasts") && method.equals("POST")) {
            JSONObject broadcast = new JSONObject(body);
            String id = UUID.randomUUID().toString().substring(0, 11);
            String chatId = "chat-" + id;
            broadcast.put("id", id).put("kind", "youtube#liveBroadcast");
            broadcast.getJSONObject("snippet").put("liveChatId", chatId);
            JSONObject broadcastStatus = broadcast.optJSONObject("status");
            if (broadcastStatus == null) {
                broadcastStatus = new JSONObject();
                broadcast.put("status", broadcastStatus);
            }
            broadcastStatus.put("lifeCycleStatus", "created");
            broadcast.put("contentDetails", new JSONObject());
            broadcasts.put(id, broadcast);
            chats.put(chatId, new ArrayList<JSONObject>());
            return broadcast;
        }
        if (path.equals("liveStreams") && method.equals("POST")) {
            JSONObject stream = new JSONObject(body);
            String id = UUID.randomUUID().toString();
            stream.put("id", id);
            JSONObject cdn = stream.optJSONObject("cdn");
            // Only rtmp is accepted, whereas the real API also takes other ingestion types such as
            // dash.
            if (cdn == null || !"rtmp".equals(cdn.optString("ingestionType"))) {
                throw new Failure(400, "Invalid ingestion type");
            }
            cdn.put("ingestionInfo", new JSONObject().put("ingestionAddress", "rtmp://" + server.getAddress().getAddress().getHostAddress() + "/live2")
                    .put("streamName", UUID.randomUUID().toString().substring(0, 19)));
            stream.put("status", new JSONObject().put("streamStatus", "ready"));
            streams.put(id, stream);
            return stream;
        }
        if (path.equals("liveBroadcasts") && method.equals("GET")) {
            JSONArray items = new JSONArray();
            // With no id, every stored broadcast is listed, whereas the real API requires a filter
            // such as id or mine.
            for (String id : q.containsKey("id") ? q.get("id").split(",") : broadcasts.keySet().toArray(new String[0])) {
                if (broadcasts.containsKey(id)) {
                    items.put(broadcasts.get(id));
                }
            }
            return new JSONObject().put("kind", "youtube#liveBroadcastListResponse").put("items", items);
        }
        if (path.equals("liveBroadcasts") && method.equals("DELETE")) {
            JSONObject broadcast = broadcast(q.get("id"));
            broadcasts.remove(broadcast.getString("id"));
            chats.remove(broadcast.getJSONObject("snippet").getString("liveChatId"));
            return null;
        }
        if (path.equals("liveBroadcasts") && method.equals("PUT")) {
            // Only the privacy status is taken from the body, whereas the real API's update also
            // replaces the other parts sent, such as the snippet's title.
            JSONObject update = new JSONObject(body);
            String privacy = update.getJSONObject("status").getString("privacyStatus");
            if (!Arrays.asList("public", "unlisted", "private").contains(privacy)) {
                throw new Failure(400, "Invalid privacy status");
            }
            JSONObject broadcast = broadcast(update.optString("id", null));
            broadcast.getJSONObject("status").put("privacyStatus", privacy);
            return broadcast;
        }
        if (path.equals("liveBroadcasts/bind") && method.equals("POST")) {
            JSONObject broadcast = broadcast(q.get("id"));
            String streamId = q.get("streamId");
            if (streamId == null || !streams.containsKey(streamId)) {
                throw new Failure(404, "Stream not found");
            }
            broadcast.getJSONObject("contentDetails").put("boundStreamId", streamId);
            broadcast.getJSONObject("status").put("lifeCycleStatus", "ready");
            return broadcast;
        }
        if (path.equals("liveBroadcasts/transition") && method.equals("POST")) {
            JSONObject broadcast = broadcast(q.get("id"));
            String to = q.get("broadcastStatus");
            String from = broadcast.getJSONObject("status").getString("lifeCycleStatus");
            boolean allowed = ("testing".equals(to) && "ready".equals(from))
                    || ("live".equals(to) && "testing".equals(from))
                    || ("complete".equals(to) && ("live".equals(from) || "testing".equals(from)));
            if (!allowed) {
                throw new Failure(403, "Invalid transition");
            }
            broadcast.getJSONObject("status").put("lifeCycleStatus", to);
            return broadcast;
        }
        if (path.equals("liveChat/messages") && method.equals("GET")) {
            List<JSONObject> chat = chats.get(q.get("liveChatId"));
            if (chat == null) {
                throw new Failure(404, "Live chat not found");
            }
            // Every message is returned on each poll, with no nextPageToken or
            // pollingIntervalMillis, which the real API includes for paging.
            return new JSONObject().put("kind", "youtube#liveChatMessageListResponse").put("items", new JSONArray(chat));
        }
        throw new Failure(404, "Not found");
    }

    private JSONObject broadcast(String id) throws Failure {
        JSONObject broadcast = id == null ? null : broadcasts.get(id);
        if (broadcast == null) {
            throw new Failure(404, "Broadcast not found");
        }
        return broadcast;
    }
}
