package com.galnovio.wonderfie.image;

import android.content.Context;

import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.MemberManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;

import java.io.IOException;

/**
 * This install's push registration: its id from the push service (sender id: setting
 * Apn/SenderId), registered with the app's backend (apn/register), which answers a salt.
 */
public final class ServerRegistrar {

    private static final ServerRegistrar instance = new ServerRegistrar();

    private ServerRegistrar() {
    }

    public static ServerRegistrar getInstance() {
        return instance;
    }

    /** @return the push service's registration id, "" when it gives none */
    public String getRegistrationId(Context context) {
        try {
            // register blocks on the network and must not run on the main thread. A missing sender
            // id setting reaches it as "".
            return GoogleCloudMessaging.getInstance(context).register(ConfigStore.getInstance().getValue("Apn", "SenderId"));
        } catch (IOException e) {
            Logger.warn(getClass(), "no push registration: " + e);
            return "";
        }
    }

    /** Registers the id with the backend, for the signed-in member if any; @return the salt, "" on failure */
    public String register(String registrationId) {
        try {
            JSONArray content = new ApiRequest("apn/register").put("regId", registrationId)
                    .put("userId", MemberManager.getInstance().getUserId()).content();
            // An empty answer means no salt; only the first entry is read.
            return content.length() == 0 ? "" : DensityUtil.optString(content.getJSONObject(0), "salt", "");
        } catch (Exception e) {
            Logger.warn(getClass(), "register failed: " + e);
            return "";
        }
    }
}
