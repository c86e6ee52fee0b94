/*
 * Stand-in for Play services' auth error (not served by Maven Central; Google sign-in can't be
 * had here). Only what google-api-client-android's GoogleAccountCredential uses.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
