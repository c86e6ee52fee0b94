/*
 * Caches connectivity in static fields: isConnected and isWifi return what the last refresh read,
 * and both are false until refresh first runs.
 */
package com.galnovio.wonderfie.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnovio.wonderfie.WFApp;

/**
 * The device's network as last read by refresh().
 */
public final class NetworkState {

    private static boolean connected;
    private static boolean wifi;

    private NetworkState() {
    }

    public static void refresh() {
        ConnectivityManager cm = (ConnectivityManager) WFApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network are both treated as not
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        // Because connected is tested first, info is non-null whenever getType is called.
        wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean isWifi() {
        return wifi;
    }
}
