/*
 * Parses one default text of a page template into a box, the text and its styling, with defaults
 * for absent keys. Only the text can be changed afterwards, and toJson writes every field back
 * under the keys parse reads.
 */
package com.galnovio.wonderfie.source.mag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A default text of a magazine page template: its box in template units, text, font, colour,
 * alignment and rotation.
 */
public class MagDetailText {

    private int left;
    private int top;
    private int width;
    private int height;
    private String text;
    private String font;
    private String color;
    private String align;
    private float rotate;

    public static MagDetailText parse(JSONObject json) {
        MagDetailText text = new MagDetailText();
        // Missing box values become 0, and optInt truncates fractions, so 12.7 becomes 12.
        text.left = json.optInt("left");
        text.top = json.optInt("top");
        text.width = json.optInt("width");
        text.height = json.optInt("height");
        text.text = json.optString("text");
        // Defaults when absent: no font (empty), colour "#000000", align "left", rotate 0.
        text.font = json.optString("font", "");
        text.color = json.optString("color", "#000000");
        text.align = json.optString("align", "left");
        text.rotate = (float) json.optDouble("rotate", 0);
        return text;
    }

    /** @return the texts of the array (none for null) */
    public static List<MagDetailText> parseList(JSONArray array) throws JSONException {
        List<MagDetailText> texts = new ArrayList<MagDetailText>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws on a non-object entry, so one bad entry fails the whole list
            // and, through MagDetailItem's constructor, the whole template.
            texts.add(parse(array.getJSONObject(i)));
        }
        return texts;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    /**
     * The only setter, so toJson writes out an edited text together with the template's original
     * styling.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getFont() {
        return font;
    }

    public String getColor() {
        return color;
    }

    public String getAlign() {
        return align;
    }

    public float getRotate() {
        return rotate;
    }

    /** The form parse reads. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("left", left).put("top", top).put("width", width).put("height", height);
            json.put("text", text).put("font", font).put("color", color).put("align", align).put("rotate", rotate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
