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
    private float textSize;
    private String color;
    private String align;

    /** Reads {"url": ..., "title": ..., "text": ..., "textSize": ..., "color": ..., "align": ...}; unreadable text gives an empty article. */
    public static LayerExtraArticle parse(String text) {
        LayerExtraArticle article = new LayerExtraArticle();
        try {
            JSONObject json = new JSONObject(text == null ? "{}" : text);
            article.url = json.optString("url", null);
            article.title = json.optString("title", null);
            article.text = json.optString("text", "");
            article.textSize = (float) json.optDouble("textSize", 20);
            article.color = json.optString("color", "#000000");
            article.align = json.optString("align", "left");
        } catch (JSONException e) {
            // an empty article
        }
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

    public float getTextSize() {
        return textSize;
    }

    public String getColor() {
        return color;
    }

    public String getAlign() {
        return align;
    }
}
