package com.galnovio.wonderfie.source.mag;

import org.json.JSONArray;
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
        layer.x = (float) json.optDouble("x", 0);
        layer.y = (float) json.optDouble("y", 0);
        layer.width = (float) json.optDouble("width", 0);
        layer.height = (float) json.optDouble("height", 0);
        layer.type = json.optString("type");
        Object extra = json.opt("extra");
        layer.extra = extra == null ? null : extra.toString();
        return layer;
    }

    public static List<MagDetailLayer> parseList(JSONArray array) {
        List<MagDetailLayer> layers = new ArrayList<MagDetailLayer>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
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

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }
}
