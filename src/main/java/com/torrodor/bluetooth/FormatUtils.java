/*
 * Turns a millisecond duration into clock text and maps a panorama type code to its localized
 * title.
 */
package com.torrodor.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import com.torrodor.ui.R;

import java.util.Locale;

/**
 * Utilities for string formatting.
 */
public final class FormatUtils {

    /**
     * The duration is split with integer division, so 3723456 ms gives hours 1, minutes 2, seconds
     * 3 and remainder 456, printed as "01:02:03.456". The millisecond part is appended as a plain
     * number with no zero padding.
     */
    public static String formatDuration(long duration, boolean appendMS) {
        long totalSeconds = duration / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        long milliseconds = duration % 1000;

        StringBuilder builder = new StringBuilder();
        builder.append(String.format(Locale.getDefault(),
                "%02d:%02d:%02d", hours, minutes, seconds));

        if (appendMS) {
            builder.append(".").append(milliseconds);
        }
        return builder.toString();
    }

    /**
     * Types 10, 40 and 20 select their own strings. Any other code, or a resolved string that is
     * empty, falls back to the generic Panorama title.
     */
    public static String getPanoramaName(Context context, int panoramaType) {

        String name = null;
        if (panoramaType == 10) {
            name = context.getString(R.string.gw_panorama_180);
        } else if (panoramaType == 40) {
            name = context.getString(R.string.gw_panorama_180_center);
        } else if (panoramaType == 20) {
            name = context.getString(R.string.gw_panorama_360);
        }

        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.Panorama);
        }

        return name;
    }
}
