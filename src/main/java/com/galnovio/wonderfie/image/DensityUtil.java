package com.galnovio.wonderfie.image;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.TypedValue;
import android.view.WindowManager;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Size conversions and dialog sizing.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 160dp at density 1.5 gives 240px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * @return whether a class of that name is built into the app
     */
    public static boolean isClassAvailable(String className) {
        try {
            // When found, the class is also initialised, so its static code runs.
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
        // At density 2 this is 320 by 320 pixels.
        int size = dpToPx(dialog.getContext(), 160);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = size;
        params.height = size;
        // Changes to params take effect only once they are set back on the window.
        dialog.getWindow().setAttributes(params);
    }

    /**
     * The number a string holds, or the fallback when it holds none.
     */
    public static Integer parseOrDefault(String value, Integer fallback) {
        try {
            // Spaces around the number are dropped, so " 42 " gives 42. A null, empty or "4.2"
            // text gives fallback.
            return Integer.valueOf(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * @return the MD5 of the bytes as lower-case hex, used as a cache file name
     */
    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps negative bytes as two hex digits, so MD5's 16 bytes always give 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the name's value as text, or fallback when the object or the name is missing
     */
    public static String optString(JSONObject json, String name, String fallback) {
        // isNull is true both for a missing name and for a JSON null, so both give fallback.
        if (json == null || name == null || json.isNull(name)) {
            return fallback;
        }
        return json.optString(name, fallback);
    }

    /**
     * @return the name's value as a number, or fallback when the object or the name is missing
     */
    public static int optInt(JSONObject json, String name, int fallback) {
        if (json == null || name == null || json.isNull(name)) {
            return fallback;
        }
        return json.optInt(name, fallback);
    }

    /**
     * Hands the files to the media scanner so the gallery lists them.
     */
    public static void scanFiles(Context context, String[] paths, boolean notify) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }

    /**
     * @return the text as a number, or fallback when it is not one
     */
    public static int parseIntOrDefault(String text, Integer fallback) {
        // The result is unboxed, so a null fallback with text that is no number throws
        // NullPointerException.
        return parseOrDefault(text, fallback);
    }

    /** Puts the text on the clipboard. */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text doubles as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** @return the map's value under key as an int (an Integer or a number's text), else def */
    public static int getInt(java.util.Map map, String key, int def) {
        Object value = map == null ? null : map.get(key);
        // Number values are cut to int, so 3.9 gives 3. Any other value is parsed from its text,
        // so "3.9" gives def.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Frames the view as the chosen one. */
    public static void highlight(android.widget.ImageView view) {
        int padding = dpToPx(view.getContext(), 2);
        view.setPadding(padding, padding, padding, padding);
        // Opaque red shows through the 2dp padding as a frame around the image.
        view.setBackgroundColor(0xFFE53935);
    }

    public static void clearHighlight(android.widget.ImageView view) {
        view.setPadding(0, 0, 0, 0);
        // Undoes both the padding and the background set by highlight.
        view.setBackground(null);
    }
}
