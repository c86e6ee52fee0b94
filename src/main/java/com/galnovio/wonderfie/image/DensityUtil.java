package com.galnovio.wonderfie.image;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Size conversions and dialog sizing.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * @return whether a class of that name is built into the app
     */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Gives the dialog a fixed size (160dp square) whatever its content.
     */
    public static void fixDialogSize(Dialog dialog) {
        int size = dpToPx(dialog.getContext(), 160);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = size;
        params.height = size;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * The number a string holds, or the fallback when it holds none.
     */
    public static Integer parseOrDefault(String value, Integer fallback) {
        try {
            return Integer.valueOf(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Hands the files to the media scanner so the gallery lists them.
     */
    public static void scanFiles(Context context, String[] paths, boolean notify) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }
}
