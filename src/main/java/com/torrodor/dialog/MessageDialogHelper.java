package com.torrodor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The one short message dialog of a screen (tips shown for a while): created for the screen,
 * turned with the device, released when the screen pauses.
 */
public final class MessageDialogHelper {
    /**
     * Static, so there is one dialog for the whole process; it keeps the creating screen's context
     * until release.
     */
    private static Dialog dialog;
    private static LinearLayout content;

    private MessageDialogHelper() {
    }

    public static void create(Context context) {
        // Any dialog from an earlier screen is taken down first, so at most one exists.
        release();
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xCC000000);
        content.setPadding(32, 24, 32, 24);
        dialog.setContentView(content);
    }

    /** Shows the title (when given) and message; icon is a drawable id, 0 for none. */
    public static void showMessage(String title, String message, int icon) {
        // Before create or after release this does nothing.
        if (dialog == null) {
            return;
        }
        // Views are rebuilt each time, so text of an earlier message never stays.
        content.removeAllViews();
        for (String text : new String[]{title, message}) {
            if (text != null) {
                TextView view = new TextView(content.getContext());
                view.setTextColor(0xFFFFFFFF);
                view.setText(text);
                // Compared by reference: the icon goes on the message line, and on the title too
                // when both are the same object. A null message gets no icon at all.
                if (icon != 0 && text == message) {
                    view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                }
                content.addView(view);
            }
        }
        dialog.show();
    }

    public static void setAngle(int degrees) {
        // Ignored while no dialog exists.
        if (content != null) {
            content.setRotation(degrees);
        }
    }

    public static boolean hasDialog() {
        return dialog != null;
    }

    public static Dialog getDialog() {
        return dialog;
    }

    public static void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared so hasDialog turns false and showMessage becomes a no-op until the next
            // create.
            dialog = null;
            content = null;
        }
    }
}
