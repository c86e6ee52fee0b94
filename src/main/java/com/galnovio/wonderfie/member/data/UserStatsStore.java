package com.galnovio.wonderfie.member.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.object.UserStats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members' counts (books, photos, followers, following) as last fetched, kept per member id.
 */
public final class UserStatsStore {

    private static SharedPreferences prefs() {
        return WFApp.getInstance().getSharedPreferences("user_stats", Context.MODE_PRIVATE);
    }

    /** @return the kept counts, or null when none are kept */
    public UserStats find(String userId) {
        // String.valueOf turns a null id into the key "null".
        String kept = prefs().getString(String.valueOf(userId), null);
        try {
            // Kept text that no longer parses is treated as not kept.
            return kept == null ? null : new UserStats(new JSONObject(kept));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fetches the member's counts from the backend and keeps them; blocks on the network.
     *
     * @return whether the counts differ from those kept before
     */
    public boolean sync(Activity activity, String userId) {
        try {
            String fresh = new ApiRequest("member/profile").put("userId", userId).content().getJSONObject(0).toString();
            // This compares exact JSON text, so a change in key order alone counts as a
            // difference.
            if (fresh.equals(prefs().getString(String.valueOf(userId), null))) {
                return false;
            }
            // The first fetch for a member always returns true, since nothing was kept before.
            prefs().edit().putString(String.valueOf(userId), fresh).commit();
            return true;
        } catch (ApiException | JSONException e) {
            // On failure the old counts stay, and sync reports no change.
            Logger.warn(UserStatsStore.class, "stats of " + userId + ": " + e.getMessage());
            return false;
        }
    }
}
