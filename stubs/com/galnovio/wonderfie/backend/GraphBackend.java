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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Small working replacement for the Facebook Graph API's live calls, which can't be reached here
 * (stubs only): a JDK HttpServer on loopback that the setting Live/GraphRootUrl is pointed at. It
 * knows the members, groups and pages a caller adds, and keeps in memory the live videos it is
 * sent (POST {node}/live_videos gives an id and a stream address; GET (with its link,
 * permalink_url), POST end_live_video or privacy, DELETE on the video) and each video's comments,
 * which {@link #addComment} fills as a viewer would.
 * The RTMP ingest itself is not rebuilt.
 */
public final class GraphBackend {

    private final HttpServer server;
    /** access token -> member id */
    private final Map<String, String> members = new LinkedHashMap<String, String>();
    private final Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
    private final Map<String, JSONArray> pages = new LinkedHashMap<String, JSONArray>();
    /** page token -> page id */
    private final Map<String, String> pageTokens = new LinkedHashMap<String, String>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONArray> comments = new LinkedHashMap<String, JSONArray>();
    private int nextId = 1;

    private GraphBackend(HttpServer server) {
        this.server = server;
    }

    public static GraphBackend start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final GraphBackend backend = new GraphBackend(http);
        http.createContext("/graph/", new HttpHandler() {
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

    /** What the Live/GraphRootUrl setting is pointed at. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/graph/";
    }

    public synchronized void addMember(String token, String memberId) {
        members.put(token, memberId);
        groups.put(memberId, new JSONArray());
        pages.put(memberId, new JSONArray());
    }

    public synchronized void addGroup(String memberId, String groupId, String name) throws Exception {
        groups.get(memberId).put(new JSONObject().put("id", groupId).put("name", name));
    }

    public synchronized void addPage(String memberId, String pageId, String name, String pageToken) throws Exception {
        pages.get(memberId).put(new JSONObject().put("id", pageId).put("name", name).put("access_token", pageToken));
        pageTokens.put(pageToken, pageId);
    }

    public synchronized void addComment(String videoId, String name, String message) throws Exception {
        comments.get(videoId).put(new JSONObject().put("id", videoId + "_" + nextId++)
                .put("from", new JSONObject().put("name", name)).put("message", message));
    }

    /** The live videos held, in the order they were made. */
    public synchronized List<JSONObject> getVideos() {
        return new ArrayList<JSONObject>(videos.values());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/graph/".length());
        // Parameters are read from the request body alone on a POST, so an access_token or other
        // field sent in the query string of a POST is not seen here, unlike the Graph API, which
        // also reads query-string parameters on POST calls.
        Map<String, String> params = BackendServer.parseForm("POST".equals(method)
                ? new String(BackendServer.readAll(exchange.getRequestBody()), "UTF-8")
                : exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            synchronized (this) {
                body = route(method, path, params).toString();
            }
        } catch (Exception e) {
            status = 400;
            // The error object carries only a message, unlike the Graph API, whose error objects
            // also give fields such as type and code.
            body = "{\"error\":{\"message\":\"" + e.getMessage() + "\"}}";
        }
        BackendServer.send(exchange, status, body.getBytes("UTF-8"), "application/json");
    }

    private JSONObject route(String method, String path, Map<String, String> params) throws Exception {
        String token = params.get("access_token");
        String member = members.get(token);
        String page = pageTokens.get(token);
        if (member == null && page == null) {
            throw new Exception("invalid access token");
        }
        String[] parts = path.split("/");
        if (parts.length == 2 && "live_videos".equals(parts[1]) && "POST".equals(method)) {
            String node = "me".equals(parts[0]) ? member : parts[0];
            if (node == null || (page != null && !node.equals(page))) {
                throw new Exception("cannot post to " + parts[0]);
            }
            String id = String.valueOf(nextId++);
            JSONObject video = new JSONObject().put("id", id).put("owner", node)
                    .put("status", "LIVE").put("description", params.get("description"))
                    .put("title", params.get("title"))
                    .put("stream_url", "rtmp://127.0.0.1/rtmp/" + id)
                    .put("permalink_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + node + "/videos/" + id + "/");
            videos.put(id, video);
            comments.put(id, new JSONArray());
            return video;
        }
        if ("me".equals(parts[0]) && member != null) {
            if (parts.length == 1) {
                // GET me answers with just the member's id, whereas the Graph API gives id and
                // name by default.
                return new JSONObject().put("id", member);
            }
            if ("groups".equals(parts[1])) {
                // Lists come back as a bare data array with no paging object, which the Graph API
                // adds to such edge lists.
                return new JSONObject().put("data", groups.get(member));
            }
            if ("accounts".equals(parts[1])) {
                return new JSONObject().put("data", pages.get(member));
            }
        }
        JSONObject video = videos.get(parts[0]);
        if (video == null) {
            throw new Exception("unknown node " + parts[0]);
        }
        if (parts.length == 2 && "comments".equals(parts[1])) {
            return new JSONObject().put("data", comments.get(parts[0]));
        }
        if ("DELETE".equals(method)) {
            videos.remove(parts[0]);
            return new JSONObject().put("success", true);
        }
        if ("POST".equals(method) && "true".equals(params.get("end_live_video"))) {
            video.put("status", "VOD");
        }
        if ("POST".equals(method) && params.containsKey("privacy")) {
            video.put("privacy", new JSONObject(params.get("privacy")));
        }
        return video;
    }
}
