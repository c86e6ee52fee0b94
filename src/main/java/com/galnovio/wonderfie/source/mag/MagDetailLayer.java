/*
 * Holds one page layer, a rectangle plus a type and extra data, parsed from JSON, changeable
 * through setters and written back by toJson under the keys parse reads. Coordinates are kept as
 * floats, but the width and height getters truncate them to ints.
 */
package com.galnovio.wonderfie.source.mag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of a magazine page: a rectangle in page units (640 wide) of a type ("article",
 * "image", ...) with its type's extra data as JSON text.
 */
public class MagDetailLayer {

    private float x;
    private float y;
    private float width;
    private float height;
    private String type;
    private String extra;

    public static MagDetailLayer parse(JSONObject json) {
        MagDetailLayer layer = new MagDetailLayer();
        // Missing coordinates and sizes become 0.
        layer.x = (float) json.optDouble("x", 0);
        layer.y = (float) json.optDouble("y", 0);
        layer.width = (float) json.optDouble("width", 0);
        layer.height = (float) json.optDouble("height", 0);
        layer.type = json.optString("type");
        Object extra = json.opt("extra");
        // Any extra value is kept as its JSON text, so an object {"a":1} becomes the string
        // {"a":1}; an absent key gives null.
        layer.extra = extra == null ? null : extra.toString();
        return layer;
    }

    public static List<MagDetailLayer> parseList(JSONArray array) {
        List<MagDetailLayer> layers = new ArrayList<MagDetailLayer>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not objects are skipped, not treated as errors.
            if (json != null) {
                layers.add(parse(json));
            }
        }
        return layers;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        // Truncates toward zero, so a width of 120.9 is reported as 120.
        return (int) width;
    }

    public int getHeight() {
        return (int) height;
    }

    public String getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Same field as getX; left/top are aliases of x/y.
     */
    public float getLeft() {
        return x;
    }

    public float getTop() {
        return y;
    }

    public void setLeft(float left) {
        x = left;
    }

    public void setTop(float top) {
        y = top;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The form parse reads. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x).put("y", y).put("width", width).put("height", height).put("type", type);
            // org.json drops a key put with null, so a null extra is absent and parse reads null
            // again; a non-null extra is written as a string and parse returns the same text.
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
