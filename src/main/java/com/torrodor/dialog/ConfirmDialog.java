package com.torrodor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovio.wonderfie.R;

/**
 * Title, message and up to two buttons from the given layout, shown turned to the screen
 * rotation. A button without text stays hidden; a click dismisses the dialog, then runs the
 * button's listener.
 */
public final class ConfirmDialog {
    private final Dialog dialog;
    private final View content;

    /**
     * The dialog is built once and can be shown again with new content through configure.
     */
    public ConfirmDialog(Context context, int layoutId) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Inflated without a parent, so the layout root's own width and height are not applied;
        // the dialog sizes it.
        content = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(content);
        // Back and taps outside don't close it; only the buttons or dismiss do.
        dialog.setCancelable(false);
    }

    public final void setRotation(int rotation) {
        content.setRotation(rotation);
    }

    public final void configure(String title, String message, String okText, View.OnClickListener okListener,
                                String cancelText, View.OnClickListener cancelListener) {
        ((TextView) content.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) content.findViewById(R.id.dialog_message)).setText(message);
        // Each call replaces both buttons' text, visibility and listener, so nothing from an
        // earlier configure is kept.
        bindButton((TextView) content.findViewById(R.id.dialog_ok), okText, okListener);
        bindButton((TextView) content.findViewById(R.id.dialog_cancel), cancelText, cancelListener);
        // Shown on every call; content changed while it is already up is shown in place.
        dialog.show();
    }

    /** Shows the dialog with buttons that run the given work (null text: no such button). */
    public final void showDialog(String title, String message, String okText, final Runnable ok, String cancelText,
                                 final Runnable cancel) {
        // A null Runnable still leaves a visible button that only closes the dialog; a null text
        // hides the button.
        configure(title, message, okText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ok != null) {
                    ok.run();
                }
            }
        }, cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancel != null) {
                    cancel.run();
                }
            }
        });
    }

    /** Takes the dialog down before it is shown again with other content. */
    public final void reset() {
        dismiss();
    }

    private void bindButton(TextView button, String text, final View.OnClickListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so a listener that calls configure again
                // gets a dialog that stays up.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public final void dismiss() {
        // Checked first, so dismiss and reset can be called any number of times, also before the
        // first show.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
