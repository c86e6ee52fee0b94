package com.galnovio.wonderfie.image;

import android.content.Context;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's settings: a JSON object of topics, each a JSON object of named string values, read
 * from the data file {@link #CONFIG_FILE} in the app's assets.
 */
public final class ConfigStore {

    public static final String CONFIG_FILE = "config.json";

    private static final ConfigStore instance = new ConfigStore();

    /**
     * Starts empty, so reads before the first refresh give "" or null instead of failing.
     */
    private JSONObject config = new JSONObject();
    /** Values set while running (e.g. where the backend is); they outlast refresh(). */
    private final java.util.Map<String, String> overrides = new java.util.concurrent.ConcurrentHashMap<String, String>();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return instance;
    }

    /**
     * Reads the data file again; on failure the values held so far stay.
     */
    public void refresh() {
        Context context = WFApp.getInstance();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                load(in);
            } finally {
                in.close();
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Logger.warn(getClass(), "config not read: " + e);
        }
    }

    public void load(InputStream in) throws IOException, JSONException {
        JSONObject parsed = new JSONObject(FileUtils.readText(in));
        // Parsing happens before the lock, so readers never wait on file reading and never see a
        // half-built object. A parse failure leaves the old settings in place.
        synchronized (this) {
            config = parsed;
        }
    }

    /**
     * @return the topic's values, or null when the topic is not set
     */
    public synchronized JSONObject getNode(String topic) {
        return config.optJSONObject(topic);
    }

    /**
     * @return the value as text, or "" when the topic or the name is not set
     */
    public String getValue(String topic, String name) {
        // A value set while running wins over the file. The key joins topic and name with "/", so
        // a "/" inside either can make two pairs share one key.
        String set = overrides.get(topic + "/" + name);
        if (set != null) {
            return set;
        }
        JSONObject node = getNode(topic);
        // A value that is not text comes back as its text form, e.g. 5 as "5".
        return node == null ? "" : node.optString(name, "");
    }

    /** Sets a value for this run, over what the data file says. */
    public void setValue(String topic, String name, String value) {
        overrides.put(topic + "/" + name, value);
    }
}
