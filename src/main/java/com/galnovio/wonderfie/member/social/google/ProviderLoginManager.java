package com.galnovio.wonderfie.member.social.google;

import android.app.Activity;

import com.galnovio.wonderfie.task.TaskResult;

/**
 * Stand-in for signing the member in with the Google account (Google sign-in can't be had here,
 * and the member server takes no provider sign-in): it always answers a failed sign-in.
 */
public final class ProviderLoginManager {
    public ProviderLoginManager(Activity activity) {
    }

    /**
     * Always returns a failed result without trying to sign in, so callers take their failure
     * path.
     */
    public TaskResult login(ShareResultHandler account) {
        return TaskResult.failure("Google sign-in is not available");
    }
}
