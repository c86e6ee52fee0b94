/*
 * Stand-in for Play services' availability helper under the name the code calls (gms.common is
 * not served; Play services can't be had here): a() is the instance, a(activity, code) the error
 * dialog, here a plain dialog naming the status code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class b {
    private static final b instance = new b();

    private b() {
    }

    public static b a() {
        return instance;
    }

    public Dialog a(Activity activity, int statusCode) {
        return new AlertDialog.Builder(activity).setMessage(String.valueOf(statusCode))
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
