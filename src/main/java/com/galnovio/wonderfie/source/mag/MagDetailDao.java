/*
 * Reads the shipped magazine index from the app's assets and turns it into Magazine entries or
 * template items. magazines() parses the index the first time it is needed and keeps the array in
 * a field, so later calls on the same dao reuse it. If reading or parsing fails, an empty array is
 * kept instead, so that dao reports no magazines and does not retry. getItems picks one magazine's
 * "items" by seq and an optional "type", and the three public getters choose that type.
 */
package com.galnovio.wonderfie.source.mag;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The magazine templates shipped with the app (assets/mag/magazines.json): each magazine has
 * cover templates ("type": "cover") and page templates ("type": "page").
 */
public class MagDetailDao {

    /**
     * Path relative to the assets root.
     */
    static final String FILE = "mag/magazines.json";

    /**
     * Null until the first magazines() call.
     */
    private JSONArray magazines;

    /** The shipped magazines, read once per dao. */
    private JSONArray magazines() {
        if (magazines == null) {
            try {
                // Expects a top-level object holding a "magazines" array.
                magazines = new JSONObject(FileUtils.readText(WFApp.getInstance().getAssets().open(FILE))).getJSONArray("magazines");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // The empty array is cached, so a failed read is not retried by this dao.
                magazines = new JSONArray();
            }
        }
        return magazines;
    }

    public List<Magazine> getMagazines() {
        List<Magazine> list = new ArrayList<Magazine>();
        JSONArray array = magazines();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // A missing seq becomes 0 and a missing name becomes the empty string, because of the
            // opt defaults.
            list.add(new Magazine(json.optInt("seq"), json.optString("name")));
        }
        return list;
    }

    /** @return the magazine's templates of the type (all when type is null), or null when none */
    private List<MagDetailItem> getItems(int magSeq, String type) {
        JSONArray array = magazines();
        List<MagDetailItem> list = new ArrayList<MagDetailItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject magazine = array.optJSONObject(i);
            // Every magazine with a matching seq contributes, so two entries sharing a seq both
            // add their items.
            if (magazine.optInt("seq") != magSeq) {
                continue;
            }
            JSONArray items = magazine.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject item = items.optJSONObject(j);
                // A null type matches every item; otherwise the match is exact, so "cover" does
                // not match "Cover".
                if (type == null || type.equals(item.optString("type"))) {
                    try {
                        // Each item is written back to text and parsed again by MagDetailItem; one
                        // bad item is logged and skipped while the rest are still added.
                        list.add(new MagDetailItem(item.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Callers get null rather than an empty list, for example for an unknown seq or a magazine
        // with no "page" items.
        return list.isEmpty() ? null : list;
    }

    public List<MagDetailItem> getDetailItems(int magSeq) {
        return getItems(magSeq, null);
    }

    public List<MagDetailItem> getCoverItems(int magSeq) {
        return getItems(magSeq, "cover");
    }

    public List<MagDetailItem> getPageItems(int magSeq) {
        return getItems(magSeq, "page");
    }
}
