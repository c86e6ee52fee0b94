package com.galnovio.wonderfie.api;

import android.text.TextUtils;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ServerRegistrar;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.MemberManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the app's backend: a form POST of named values to baseUrl + action, where the base
 * URL is the setting Api/BaseUrl. The answer is the envelope
 * {"RetCode": 1, "Content": [...], "tick": "..."}; any other RetCode is an error whose text is in
 * "Message".
 */
public final class ApiRequest {

    public static final int RET_OK = 1;

    private final String action;
    /**
     * Keeps the order of put, so the form fields are sent in that order. Putting a name again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public ApiRequest(String action) {
        this.action = action;
    }

    public static String getBaseUrl() {
        return ConfigStore.getInstance().getValue("Api", "BaseUrl");
    }

    /** Adds a value; null values are left out. */
    public ApiRequest put(String name, Object value) {
        if (value != null) {
            // For example, 3 is sent as "3" and true as "true".
            params.put(name, String.valueOf(value));
        }
        return this;
    }

    /**
     * Sends the call and checks the envelope.
     *
     * @return the whole envelope (RetCode 1)
     */
    public JSONObject send() throws ApiException {
        String base = getBaseUrl();
        if (TextUtils.isEmpty(base)) {
            // Fails with -1 without any network attempt.
            throw new ApiException(-1, "no backend set");
        }
        try {
            // The base and the action are joined as they are, so the base needs its own trailing
            // slash.
            HttpURLConnection conn = (HttpURLConnection) new URL(base + action).openConnection();
            try {
                // 10 s to connect and 30 s to read; a timeout arrives as an IOException.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(encode(params).getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    // For example, 404 gives code -404.
                    throw new ApiException(-status, "HTTP " + status);
                }
                JSONObject envelope = new JSONObject(FileUtils.readText(conn.getInputStream()));
                // A missing RetCode reads as 0 and counts as an error.
                int retCode = envelope.optInt("RetCode", 0);
                if (retCode != RET_OK) {
                    // Without a "Message", the text is, for example, "RetCode 7".
                    throw new ApiException(retCode, envelope.optString("Message", "RetCode " + retCode));
                }
                return envelope;
            } finally {
                // Runs on the ApiException paths too.
                conn.disconnect();
            }
        } catch (IOException | JSONException e) {
            Logger.warn(ApiRequest.class, action + " failed: " + e);
            // A null exception message becomes the text "null".
            throw new ApiException(-1, String.valueOf(e.getMessage()));
        }
    }

    /** Sends the call; @return the envelope's Content (empty when absent) */
    public JSONArray content() throws ApiException {
        JSONArray content = send().optJSONArray("Content");
        // A missing Content, or one that is not an array, gives an empty array.
        return content == null ? new JSONArray() : content;
    }

    public static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Form encoding: a space becomes "+". For example, {a: "x y", b: "1&2"} gives
            // a=x+y&b=1%262.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    // ---- the module/action form of the push messages ----

    private String response;

    /**
     * A call of module/action; withMember sends the signed-in member's userId, withDevice this
     * install's push registration id (regId).
     */
    public ApiRequest(String module, String action, boolean withMember, boolean withDevice) {
        // For example, module "push" with action "list" calls base + "push/list".
        this(module + "/" + action);
        if (withMember) {
            // A null id is left out of the call by put.
            put("userId", MemberManager.getInstance().getUserId());
        }
        if (withDevice) {
            put("regId", ServerRegistrar.getInstance().getRegistrationId(WFApp.getInstance()));
        }
    }

    /** The envelope's text of the call ApiExecutor made, or null. */
    public String getResponse() {
        return response;
    }

    /**
     * Package-private; ApiExecutor sets it after a successful send.
     */
    void setResponse(String response) {
        this.response = response;
    }
}
