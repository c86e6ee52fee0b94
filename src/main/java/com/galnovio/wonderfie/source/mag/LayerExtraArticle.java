package com.galnovio.wonderfie.source.mag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra data of an article layer: the article's address and title.
 */
public class LayerExtraArticle {

    private String url;
    private String title;

    /** Reads {"url": ..., "title": ...}; unreadable text gives an empty article. */
    public static LayerExtraArticle parse(String text) {
        LayerExtraArticle article = new LayerExtraArticle();
        try {
            JSONObject json = new JSONObject(text == null ? "{}" : text);
            article.url = json.optString("url", null);
            article.title = json.optString("title", null);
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
}
