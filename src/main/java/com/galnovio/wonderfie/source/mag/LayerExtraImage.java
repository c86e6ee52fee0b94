package com.galnovio.wonderfie.source.mag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra data of an image layer: the image's path (a file, a URL, or a resource name of the
 * book).
 */
public class LayerExtraImage {

    private String path;

    /** Reads {"path": ...}; unreadable text gives an empty path. */
    public static LayerExtraImage parse(String text) {
        LayerExtraImage image = new LayerExtraImage();
        try {
            // The path is never null after parse: a missing key and unreadable text both give "".
            image.path = new JSONObject(text == null ? "{}" : text).optString("path", "");
        } catch (JSONException e) {
            image.path = "";
        }
        return image;
    }

    public String getPath() {
        return path;
    }

    public void setImage(String path) {
        this.path = path;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null path leaves the key out, so parse reads it back as "".
            json.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
