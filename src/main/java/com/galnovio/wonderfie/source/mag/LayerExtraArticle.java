/*
 * Holds an article layer's settings and converts them to and from JSON; toJson writes the keys
 * that parse reads.
 */
package com.galnovio.wonderfie.source.mag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra data of an article layer: the article's address and title.
 */
public class LayerExtraArticle {

    private String url;
    private String title;
    private String text;
    private int textSize;
    private String color;
    private String align;

    /** Reads {"url": ..., "title": ..., "text": ..., "textSize": ..., "color": ..., "align": ...}; unreadable text gives an empty article. */
    public static LayerExtraArticle parse(String text) {
        LayerExtraArticle article = new LayerExtraArticle();
        try {
            // Null text parses as "{}", so every field takes its default below.
            JSONObject json = new JSONObject(text == null ? "{}" : text);
            // A missing key gives the default shown; for example, {"title":"A"} yields url null,
            // text "", size 13, colour "#000000" and align "left".
            article.url = json.optString("url", null);
            article.title = json.optString("title", null);
            article.text = json.optString("text", "");
            article.textSize = json.optInt("textSize", 13);
            article.color = json.optString("color", "#000000");
            article.align = json.optString("align", "left");
        } catch (JSONException e) {
            // an empty article
        }
        // Malformed text skips these defaults: the fields keep their Java defaults, so text,
        // colour and align are null and textSize is 0, unlike a missing key.
        return article;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /** The form parse reads. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null url or title is left out and
            // parse reads it back as null, while a null text comes back as "".
            json.put("url", url).put("title", title).put("text", text).put("textSize", textSize);
            json.put("color", color).put("align", align);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getColor() {
        return color;
    }

    public String getAlign() {
        return align;
    }
}
