package com.galnovio.wonderfie.member.data;

import android.content.Context;

import com.galnovio.wonderfie.WFApp;

/**
 * When the member last followed or unfollowed someone, so the follow feed knows to load again.
 */
public final class FollowStore {

    private static final String PREFS = "FollowStore";
    private static final String KEY_LAST_FOLLOW = "lastFollowTime";

    private FollowStore() {
    }

    public static long getLastFollowTime() {
        return WFApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_FOLLOW, 0);
    }

    public static void setLastFollowTime(long time) {
        WFApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_FOLLOW, time).commit();
    }
}
