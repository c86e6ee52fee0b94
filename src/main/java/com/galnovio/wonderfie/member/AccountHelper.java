package com.galnovio.wonderfie.member;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.task.TaskResult;

import org.json.JSONObject;

/**
 * Signs the cached account in again with the key the backend gave at its last sign-in.
 */
public final class AccountHelper {

    private AccountHelper() {
    }

    /** Blocks on the network; call it off the main thread. */
    public static TaskResult loginWithCachedAccount() {
        SharedPreferences prefs = WFApp.getInstance().getSharedPreferences("member", Context.MODE_PRIVATE);
        try {
            // The id and token are the ones saveLogin cached at the last sign-in. Logout keeps
            // them, so this works after a logout too.
            JSONObject member = new ApiRequest("member/loginToken")
                    .put("userId", prefs.getString(MemberManager.KEY_CACHED_ID, null))
                    .put("token", prefs.getString(MemberManager.KEY_CACHED_TOKEN, null))
                    .content().getJSONObject(0);
            // This answer does not say which provider signed in, so the kept login type is reused.
            // saveLogin also replaces the cached token with the one in this answer.
            MemberManager.getInstance().saveLogin(member, MemberManager.getInstance().getLoginType());
            return new TaskResult(member);
        } catch (ApiException e) {
            // On failure nothing is written, and the cached account stays as it was.
            return TaskResult.failure(e.getMessage());
        } catch (org.json.JSONException e) {
            return TaskResult.failure(e.getMessage());
        }
    }
}
