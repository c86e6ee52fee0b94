package com.galnovio.wonderfie.book.store;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Books that ship with the app (negative seqs, not in book_mstr): described by the asset
 * books/index.json, a JSON array of {"seq", "title", "pages": [asset paths]}.
 */
public class LocalBookSource {

    public static final String INDEX = "books/index.json";

    /** The shipped book of that seq, or null. */
    public static MyBook load(int seq) {
        JSONArray index = readIndex();
        for (int i = 0; index != null && i < index.length(); i++) {
            JSONObject json = index.optJSONObject(i);
            // The first entry with that seq wins; optInt gives 0 when "seq" is missing, so such an
            // entry can only match load(0).
            if (json != null && json.optInt("seq") == seq) {
                MyBook book = new MyBook();
                book.setSeq(seq);
                book.setTitle(json.optString("title"));
                JSONArray pages = new JSONArray();
                JSONArray assets = json.optJSONArray("pages");
                for (int p = 0; assets != null && p < assets.length(); p++) {
                    pages.put("file:///android_asset/" + assets.optString(p));
                }
                book.setImages(pages);
                book.setDownloaded(true);
                return book;
            }
        }
        return null;
    }

    /**
     * A missing asset or bad JSON gives null, which makes load return null for every seq.
     */
    private static JSONArray readIndex() {
        try {
            return new JSONArray(FileUtils.readText(WFApp.getInstance().getAssets().open(INDEX)));
        } catch (IOException | JSONException e) {
            Logger.debug(LocalBookSource.class, "no shipped books: " + e.getMessage());
            return null;
        }
    }
}
