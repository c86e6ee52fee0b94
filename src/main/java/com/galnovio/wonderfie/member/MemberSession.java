/*
 * Keeps the session key in its own "member_session" preferences, apart from the "member" profile.
 * MemberManager.saveLogin writes it and the member requests read it, so MemberManager.logout,
 * which removes only the member id, leaves it in place.
 */
package com.galnovio.wonderfie.member;

import android.content.Context;

import com.galnovio.wonderfie.WFApp;

/**
 * The signed-in member's session key, which the backend asks for on the member's own actions.
 */
public final class MemberSession {

    private static final String PREFS = "member_session";
    private static final String KEY_TOKEN = "token";

    private MemberSession() {
    }

    public static String getToken() {
        // Gives "" before any sign-in or after clear.
        return WFApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    static void setToken(String token) {
        WFApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).commit();
    }

    public static void clear() {
        WFApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
