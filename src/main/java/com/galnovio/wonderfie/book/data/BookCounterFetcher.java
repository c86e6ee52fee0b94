package com.galnovio.wonderfie.book.data;

import android.text.TextUtils;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.object.BookCounter;
import com.galnovio.wonderfie.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Books' counters by album number. Fetched counters are kept; a call with remote false answers
 * from what is kept without asking the backend (so it is fit for the main thread).
 */
public class BookCounterFetcher {

    /**
     * Static, so every fetcher shares the kept counters, and they last as long as the process.
     */
    private static final Map<String, BookCounter> known = new ConcurrentHashMap<String, BookCounter>();

    /**
     * The result holds only albums with a known counter. An album the backend did not return, or
     * that failed to fetch, is left out instead of being mapped to null.
     */
    public Map<String, BookCounter> getCounters(List<String> albumNbrs, boolean remote) {
        Map<String, BookCounter> counters = new HashMap<String, BookCounter>();
        if (albumNbrs == null || albumNbrs.isEmpty()) {
            return counters;
        }
        if (remote) {
            try {
                // One request for all albums, e.g. ["A1", "B2"] is sent as ids "A1,B2".
                JSONArray content = new ApiRequest("book/counters").put("ids", TextUtils.join(",", albumNbrs)).content();
                for (int i = 0; i < content.length(); i++) {
                    JSONObject json = content.optJSONObject(i);
                    known.put(json.optString("albumNbr"), BookCounter.parse(json));
                }
            } catch (ApiException e) {
                // A failed fetch is only logged, and the loop below still answers from the
                // counters kept earlier.
                Logger.warn(getClass(), "counters not fetched: " + e.getMessage());
            }
        }
        for (String nbr : albumNbrs) {
            // ConcurrentHashMap rejects a null key, so null numbers are skipped before the lookup.
            BookCounter counter = nbr == null ? null : known.get(nbr);
            if (counter != null) {
                // Duplicate numbers in the list collapse into one entry.
                counters.put(nbr, counter);
            }
        }
        return counters;
    }

    /** Keeps a counter heard elsewhere (e.g. after a like). */
    public static void remember(String albumNbr, BookCounter counter) {
        known.put(albumNbr, counter);
    }
}
