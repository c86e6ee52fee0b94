package com.galnovio.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Runtime permission checks and requests. Requests use request code 1000 unless one is given;
 * the system answer comes back to the activity's onRequestPermissionsResult.
 */
public final class PermissionHelper {

    public static final int REQUEST_CODE = 1000;

    private PermissionHelper() {
    }

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * What an activity does with the answer to a request.
     */
    public interface PermissionResult {
        void onGranted();

        void onRationale();

        void onDenied();
    }

    public static boolean hasPermission(Context context, String permission) {
        // Context.checkSelfPermission and Activity.requestPermissions exist from Android 6.0 (API
        // 23).
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls the callback at once when every permission is held; otherwise asks for the missing
     * ones.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        java.util.List<String> missing = new java.util.ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        // An empty array counts as fully granted, so the callback runs at once.
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            // Only the missing permissions are asked for, with REQUEST_CODE. The callback is not
            // kept, so after the system dialog the answer arrives only in the activity's
            // onRequestPermissionsResult.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void requestPermission(Activity activity, String permission) {
        // No callback: when the permission is already held, nothing happens.
        requestPermissions(activity, new String[]{permission}, null);
    }

    public static void request(Activity activity, String permission, int requestCode, PermissionCallback callback) {
        if (hasPermission(activity, permission)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            // Uses the caller's request code, which the activity must check in
            // onRequestPermissionsResult. The callback again runs only when the permission is
            // already held.
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        // True after a refusal without "don't ask again". False both before the first request and
        // after a permanent refusal.
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Opens the system page of this app's settings, where a refused permission can be granted.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI takes the form package:<name>, which selects this app's page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
