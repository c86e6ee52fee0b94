/*
 * Runs one backend job per numbered task id. execute picks the job and form builds its request
 * from the named params values. The sign-in jobs share login, which stores the answered member
 * through MemberManager.saveLogin. Jobs for the signed-in member add the MemberSession key, and
 * some update the locally kept profile once the request returns. Any ApiException or JSONException
 * becomes a failure result carrying its message.
 */
package com.galnovio.wonderfie.member.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.MemberSession;
import com.galnovio.wonderfie.task.BaseTask;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * The member's numbered backend jobs: sign in, register, change name, password and photo, storage
 * space. Form values come from the params' data (a Bundle), the photo as its Bitmap.
 */
public class MemberApi extends BaseTask {

    /**
     * These ids are what callers pass to execute; any other value reaches the default branch and
     * fails.
     */
    public static final int LOGIN = 2014111801;
    public static final int REGISTER = 2014111802;
    public static final int UPDATE_NAME = 2014111803;
    public static final int CHANGE_PASSWORD = 2014111804;
    public static final int UPDATE_PHOTO = 2014111805;
    public static final int SPACE = 2014120801;
    public static final int SEND_SMS_CODE = 2015112602;
    public static final int REGISTER_MOBILE = 2015112604;

    public MemberApi(Activity activity) {
        super(activity);
    }

    @Override
    public TaskResult execute(int taskId, RequestParams params) {
        try {
            switch (taskId) {
                case LOGIN:
                    // LOGIN and REGISTER_MOBILE both go through login, so both record the login
                    // type as TYPE_WONDERFIE.
                    return login(form("member/login", params, "email", "passwd"));
                case REGISTER:
                    // Registering by email returns the raw answer and stores nothing, so it does
                    // not sign the member in.
                    return new TaskResult(form("member/register", params, "name", "passwd", "email").content());
                case UPDATE_NAME: {
                    String name = String.valueOf(params.get("name"));
                    form("member/updateName", params, "name").put("token", MemberSession.getToken()).send();
                    // Stored only after send returns, so a rejected change leaves the local name
                    // as it was.
                    MemberManager.getInstance().setInfo("name", name);
                    return new TaskResult(name);
                }
                case CHANGE_PASSWORD:
                    form("member/changePassword", params, "oldpasswd", "passwd").put("token", MemberSession.getToken()).send();
                    return new TaskResult();
                case UPDATE_PHOTO: {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ((Bitmap) params.getData()).compress(Bitmap.CompressFormat.PNG, 100, png);
                    // NO_WRAP keeps the Base64 text on one line, without line breaks inside the
                    // form value.
                    JSONObject answer = new ApiRequest("member/avatar").put("token", MemberSession.getToken())
                            .put("photo", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
                            .content().getJSONObject(0);
                    // optString gives "" when the answer has no photoUrl, and
                    // LoginFeatures.loadCurrentUserPhoto then shows the default photo.
                    MemberManager.getInstance().setInfo("photoUrl", answer.optString("photoUrl"));
                    return new TaskResult(answer);
                }
                case SPACE: {
                    JSONObject space = new ApiRequest("member/space").put("token", MemberSession.getToken())
                            .content().getJSONObject(0);
                    // The whole answer is cached as JSON text under "member_space" in the "data"
                    // preferences.
                    WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                            .putString("member_space", space.toString()).commit();
                    return new TaskResult(space);
                }
                case SEND_SMS_CODE:
                    form("member/smsCode", params, "mobile").send();
                    return new TaskResult();
                case REGISTER_MOBILE:
                    return login(form("member/registerMobile", params, "mobile", "name", "smscode"));
                default:
                    return TaskResult.failure("unknown member job " + taskId);
            }
        } catch (ApiException | JSONException e) {
            // A missing first object in an answer lands here too, since getJSONObject(0) throws
            // JSONException.
            return TaskResult.failure(e.getMessage());
        }
    }

    /**
     * Example: form("member/login", params, "email", "passwd") puts params.get("email") under
     * "email" and params.get("passwd") under "passwd".
     */
    private static ApiRequest form(String action, RequestParams params, String... names) {
        ApiRequest request = new ApiRequest(action);
        for (String name : names) {
            request.put(name, params.get(name));
        }
        return request;
    }

    /**
     * Takes the first object of the answer as the member and stores it as the signed-in member
     * before returning it.
     */
    private static TaskResult login(ApiRequest request) throws ApiException, JSONException {
        JSONObject member = request.content().getJSONObject(0);
        MemberManager.getInstance().saveLogin(member, MemberManager.TYPE_WONDERFIE);
        return new TaskResult(member);
    }
}
