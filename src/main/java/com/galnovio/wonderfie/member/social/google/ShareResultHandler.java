package com.galnovio.wonderfie.member.social.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Message;

import com.galnovio.wonderfie.image.ActionCallback;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for the Google sign-in helper (Play services sign-in is not served and Google sign-in
 * can't be had here): "signing in" takes the device's Google account, and the person is that
 * account's name without a photo. The callback hears only of a sign-in that found an account.
 */
public final class ShareResultHandler {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private String accountName;

    /**
     * Takes the first Google account on the device. With no account, the callback is never called
     * and the previous name is kept.
     */
    public void requestLogin(Activity activity, ActionCallback callback) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (accounts.length > 0) {
            accountName = accounts[0].name;
            callback.onAction(Message.obtain());
        }
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * The name is fixed at the time of the call, so a later requestLogin doesn't change a Person
     * already handed out. Its image is always null.
     */
    public Person getPerson() {
        final String name = accountName;
        return new Person() {
            @Override
            public String getDisplayName() {
                return name;
            }

            @Override
            public Image getImage() {
                return null;
            }
        };
    }

    public void handleActivityResult(int requestCode, int resultCode) {
    }

    public void handlePermissionResult(int requestCode) {
    }
}
