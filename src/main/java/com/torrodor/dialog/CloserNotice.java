/*
 * Builds a custom toast view and rotates it by the given degrees so the text reads upright in the
 * held orientation. Any duration other than 1 gives the short length.
 */
package com.torrodor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast turned to the screen rotation; duration 0 is short, 1 long.
 */
public final class CloserNotice {
    public static void show(Context context, String text, int duration, int rotation) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC333333);
        // Padding is in raw pixels, not dp.
        view.setPadding(24, 16, 24, 16);
        view.setRotation(rotation);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
