/*
 * Stand-in for Play services' token source (not served by Maven Central; Google sign-in can't be
 * had here). A plain stand-in: it answers a bearer token naming the device account, and refuses an
 * account the device doesn't hold. The loopback YouTube replacement accepts any token.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "standin-" + accountName;
            }
        }
        throw new GoogleAuthException("no such account");
    }

    /**
     * Does nothing; Play services drops the token from its cache.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
