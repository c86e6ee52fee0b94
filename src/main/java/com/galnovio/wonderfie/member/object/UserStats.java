/*
 * Wraps a member's stats JSON and reads each count from it on every call, so a missing key gives 0
 * and later changes to the object show through.
 */
package com.galnovio.wonderfie.member.object;

import org.json.JSONObject;

/**
 * A member's counts as the profile shows them.
 */
public class UserStats {

    private final JSONObject json;

    public UserStats(JSONObject json) {
        this.json = json;
    }

    public int getBookCount() {
        return json.optInt("bookCount");
    }

    public int getPhotoCount() {
        return json.optInt("photoCount");
    }

    public int getFollowerCount() {
        return json.optInt("followerCount");
    }

    public int getFollowingCount() {
        return json.optInt("followingCount");
    }
}
