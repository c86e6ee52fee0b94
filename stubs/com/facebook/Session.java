package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Plain stand-in for the Facebook SDK's sign-in session (Facebook sign-in is a service that can't
 * be had here): only the members the app calls. No session is open unless a caller opens one with
 * {@link #setActiveSession}; asking for more permissions grants none.
 */
public class Session {

    private static Session activeSession;

    private final String accessToken;
    private final List<String> permissions = new ArrayList<String>();

    public Session(String accessToken, Collection<String> permissions) {
        this.accessToken = accessToken;
        this.permissions.addAll(permissions);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /** Sign-in can't be reached: the request grants nothing. */
    public void requestNewPublishPermissions(Activity activity, List<String> permissions) {
    }
}
