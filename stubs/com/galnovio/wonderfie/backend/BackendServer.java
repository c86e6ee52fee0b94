/*
 * start() binds the loopback address on port 0 so the system picks a free port, and root() reads
 * that port back for the URLs it hands out. Both contexts pass the exchange to answerAction or
 * answerFile on a cached thread pool, so requests run while the test thread may call register or
 * putFile; both maps are concurrent. answerAction merges query values over the form body. Any
 * exception from a missing or failing action becomes RetCode 0 with an empty Content, and tick is
 * stamped on both outcomes.
 */
package com.galnovio.wonderfie.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Small working replacement for the app's backend, which can't be had: a JDK HttpServer on the
 * loopback address (free port), state kept in memory by the route owners. Actions are form POSTs
 * to /api/&lt;action&gt; answered with the envelope {"RetCode":1,"Content":[...],"tick":"..."}
 * (errors: RetCode 0 and "Message"); files put by the route owners are served under /files/.
 */
public final class BackendServer {

    /** One backend action: reads the form values and returns the envelope's Content. */
    public interface Action {
        JSONArray handle(Map<String, String> params) throws Exception;
    }

    /** Thrown by an action to answer RetCode 0 with the message. */
    public static final class Failure extends Exception {
        public Failure(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    public static BackendServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final BackendServer backend = new BackendServer(http);
        http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.answerAction(exchange);
            }
        });
        http.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.answerFile(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private String root() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** What the app's Api/BaseUrl setting is pointed at. */
    public String getBaseUrl() {
        return root() + "/api/";
    }

    public void register(String action, Action handler) {
        actions.put(action, handler);
    }

    /** Serves data at the returned URL. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return root() + "/files/" + name;
    }

    public byte[] getFile(String name) {
        return files.get(name);
    }

    public void removeFile(String name) {
        files.remove(name);
    }

    private void answerAction(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject envelope = new JSONObject();
        try {
            Map<String, String> params = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                params.putAll(parseForm(query));
            }
            Action handler = actions.get(action);
            try {
                if (handler == null) {
                    throw new Failure("unknown action " + action);
                }
                envelope.put("RetCode", 1);
                envelope.put("Content", handler.handle(params));
            } catch (Exception e) {
                envelope = new JSONObject();
                envelope.put("RetCode", 0);
                envelope.put("Message", String.valueOf(e.getMessage()));
                envelope.put("Content", new JSONArray());
            }
            envelope.put("tick", String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, envelope.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
    }

    private void answerFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] data = files.get(name);
        if (data == null) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, data, name.endsWith(".png") ? "image/png" : "application/octet-stream");
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
