/*
 * Holds one past live broadcast of the member, built from the member server's JSON by fromJson.
 */
package com.galnovio.wonderfie.member.live;

import org.json.JSONObject;

/**
 * One past live broadcast of the member, as the member server keeps it.
 */
public final class LiveRecord {
    public int id;
    public String url;
    public String title;
    public String date;
    /** seconds */
    public int duration;
    public String coverUrl;
    /** 0 = Facebook, 1 = YouTube */
    public int source;

    public LiveRecord(int id, String url, String title, String date, int duration, String coverUrl) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.date = date;
        this.duration = duration;
        this.coverUrl = coverUrl;
    }

    /**
     * Missing keys give 0 or an empty string instead of throwing; source is not a constructor
     * argument, so it is set afterwards and stays 0 in records made by the constructor alone.
     */
    public static LiveRecord fromJson(JSONObject json) {
        LiveRecord record = new LiveRecord(json.optInt("id"), json.optString("url"), json.optString("title"),
                json.optString("date"), json.optInt("duration"), json.optString("coverUrl"));
        record.source = json.optInt("source");
        return record;
    }
}
