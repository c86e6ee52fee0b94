package com.galnovio.wonderfie.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnovio.wonderfie.WFApp;

/**
 * The signed-in member, kept in the "member" preferences.
 */
public final class MemberManager {

    private static final String PREFS = "member";
    private static final String KEY_MEMBER_ID = "memberId";

    private static final MemberManager instance = new MemberManager();

    private MemberManager() {
    }

    public static MemberManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WFApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(prefs().getString(KEY_MEMBER_ID, null));
    }

    /** The signed-in member's id, or null. */
    public String getUserId() {
        String id = prefs().getString(KEY_MEMBER_ID, null);
        return TextUtils.isEmpty(id) ? null : id;
    }

    /** A value of the signed-in member's profile (e.g. "name"), "" when not known. */
    public String getInfo(String name) {
        return prefs().getString(name, "");
    }

    public void logout() {
        prefs().edit().clear().commit();
    }
}
