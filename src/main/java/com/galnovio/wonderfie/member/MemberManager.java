package com.galnovio.wonderfie.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.member.data.FollowStore;

import org.json.JSONObject;

/**
 * The signed-in member, kept in the "member" preferences. Logging out forgets who is signed in but
 * keeps the account (login type, name, cached sign-in) so it can be offered again.
 */
public final class MemberManager {

    /**
     * These are the values stored under KEY_LOGIN_TYPE. isThirdPartyLogin compares against
     * TYPE_WONDERFIE ignoring case.
     */
    public static final String TYPE_WONDERFIE = "wonderfie";
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_GOOGLE_PLUS = "googleplus";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_SINA = "sina";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_INSTAGRAM = "instagram";
    public static final String TYPE_WECHAT = "wechat";

    private static final String PREFS = "member";
    private static final String KEY_MEMBER_ID = "memberId";
    private static final String KEY_LOGIN_TYPE = "loginType";
    /**
     * These keys are package-visible so AccountHelper can read the cached sign-in.
     */
    static final String KEY_CACHED_ID = "cachedUserId";
    static final String KEY_CACHED_TOKEN = "cachedToken";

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
        // An empty id counts as signed out. logout removes only this key.
        return !TextUtils.isEmpty(prefs().getString(KEY_MEMBER_ID, null));
    }

    /** The signed-in member's id, or null. */
    public String getUserId() {
        String id = prefs().getString(KEY_MEMBER_ID, null);
        // An empty stored id is turned into null, so callers test for null only.
        return TextUtils.isEmpty(id) ? null : id;
    }

    /** A value of the signed-in member's profile (e.g. "name"), "" when not known. */
    public String getInfo(String name) {
        // Profile values share this file with the keys above, so a name such as "memberId" or
        // "loginType" reads those entries.
        return prefs().getString(name, "");
    }

    /** How the account signed in (one of the TYPE_ values), "" before any sign-in. */
    public String getLoginType() {
        return prefs().getString(KEY_LOGIN_TYPE, "");
    }

    /** Signed in through another provider, so the account has no password here. */
    public boolean isThirdPartyLogin() {
        // This is false while signed out, even when a provider type is still kept.
        return isLoggedIn() && !TYPE_WONDERFIE.equalsIgnoreCase(getLoginType());
    }

    /** An account that signed in before and can sign in again without its password. */
    public boolean hasCachedLogin() {
        // This depends on the token alone, which logout keeps.
        return !TextUtils.isEmpty(prefs().getString(KEY_CACHED_TOKEN, null));
    }

    /**
     * Keeps the member the backend answered a sign-in with (userId, name, email, photoUrl, token,
     * following) as the signed-in member.
     */
    public void saveLogin(JSONObject member, String loginType) {
        // Fields missing from the answer are stored as "" by optString. An answer without userId
        // leaves isLoggedIn false. commit writes to disk before it returns.
        prefs().edit()
                .putString(KEY_MEMBER_ID, member.optString("userId"))
                .putString(KEY_LOGIN_TYPE, loginType)
                .putString("name", member.optString("name"))
                .putString("email", member.optString("email"))
                .putString("photoUrl", member.optString("photoUrl"))
                .putString(KEY_CACHED_ID, member.optString("userId"))
                .putString(KEY_CACHED_TOKEN, member.optString("token"))
                .commit();
        // The session key is also kept in its own file ("member_session"), which logout does not
        // touch.
        MemberSession.setToken(member.optString("token"));
        // A missing "following" array clears the kept ids.
        new FollowStore().setFollowingIds(member.optJSONArray("following"));
    }

    public void setInfo(String name, String value) {
        prefs().edit().putString(name, value).commit();
    }

    public void logout() {
        // Login type, name, photo and the cached id and token all stay.
        prefs().edit().remove(KEY_MEMBER_ID).commit();
    }
}
