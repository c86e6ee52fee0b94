package com.galnovio.wonderfie.member;

import android.os.Bundle;

import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.backend.BackendServer;
import com.galnovio.wonderfie.backend.MemberBackend;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.member.api.MemberApi;
import com.galnovio.wonderfie.task.RequestParams;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: the replacement backend with its member side, the app's Api/BaseUrl pointed at
 * it, signing in on this device, and waiting for work that ends on the main looper.
 */
public final class MemberTestBackend {

    public final BackendServer server;
    public final MemberBackend members;

    /**
     * Api/BaseUrl is set on the shared ConfigStore, so every later ApiRequest goes to this server;
     * stop does not reset it.
     */
    public MemberTestBackend() throws Exception {
        server = BackendServer.start();
        members = MemberBackend.install(server, null);
        ConfigStore.getInstance().setValue("Api", "BaseUrl", server.getBaseUrl());
    }

    public void stop() {
        server.stop();
    }

    /** Registers a member by email on the backend, as another device would. @return its id */
    public String register(String name, String email, String password) throws Exception {
        // The id is userId of the first element in the response content.
        return new ApiRequest("member/register").put("name", name).put("email", email).put("passwd", password)
                .content().getJSONObject(0).getString("userId");
    }

    /** Signs a member in on the backend, as another device would. @return the session key */
    public String login(String email, String password) throws Exception {
        JSONObject member = new ApiRequest("member/login").put("email", email).put("passwd", password)
                .content().getJSONObject(0);
        return member.getString("token");
    }

    /** Signs the member in on this device through the app's own login call. */
    public static void signInHere(String email, String password) {
        Bundle form = new Bundle();
        form.putString("email", email);
        form.putString("passwd", password);
        // The call's result is checked at once, and a failed sign-in fails the test here.
        assertTrue(new MemberApi(null).execute(MemberApi.LOGIN, new RequestParams(form)).isSuccess());
    }

    /**
     * The timeout is checked only while the condition is false; a final idle after success lets
     * callbacks queued by the finished work run before the caller asserts.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
