package com.galnovio.wonderfie.member.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.MemberSession;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Whom the signed-in member follows (ids kept as the backend last answered them), follow and
 * unfollow on the backend, and when the member last followed or unfollowed someone, so the follow
 * feed knows to load again.
 */
public final class FollowStore {

    private static final String PREFS = "FollowStore";
    private static final String KEY_LAST_FOLLOW = "lastFollowTime";
    private static final String KEY_FOLLOWING = "followingIds";

    public FollowStore() {
    }

    private static SharedPreferences prefs() {
        return WFApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getLastFollowTime() {
        // Returns 0 when the member has never followed or unfollowed anyone.
        return prefs().getLong(KEY_LAST_FOLLOW, 0);
    }

    public static void setLastFollowTime(long time) {
        prefs().edit().putLong(KEY_LAST_FOLLOW, time).commit();
    }

    public Set<String> getFollowingIds() {
        // Copied because the set from getStringSet must not be modified.
        return new HashSet<String>(prefs().getStringSet(KEY_FOLLOWING, new HashSet<String>()));
    }

    public boolean isFollowing(String userId) {
        return getFollowingIds().contains(userId);
    }

    /** Keeps the ids (null: none). */
    public void setFollowingIds(JSONArray ids) {
        Set<String> set = new HashSet<String>();
        // A null array stores an empty set, which clears the kept ids. optString turns non-string
        // items into text.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            set.add(ids.optString(i));
        }
        prefs().edit().putStringSet(KEY_FOLLOWING, set).commit();
    }

    /** Blocks on the network. @return whether the backend took it */
    public boolean follow(Activity activity, String userId) {
        return send("member/follow", userId);
    }

    /** Blocks on the network. @return whether the backend took it */
    public boolean unfollow(Activity activity, String userId) {
        return send("member/unfollow", userId);
    }

    private boolean send(String action, String userId) {
        try {
            // The backend answers with the whole following list, which replaces the kept one. The
            // follow time changes only after that succeeds.
            setFollowingIds(new ApiRequest(action).put("token", MemberSession.getToken()).put("userId", userId).content());
            setLastFollowTime(System.currentTimeMillis());
            return true;
        } catch (ApiException e) {
            // On failure the kept ids and follow time stay as they were.
            Logger.warn(FollowStore.class, action + ": " + e.getMessage());
            return false;
        }
    }
}
