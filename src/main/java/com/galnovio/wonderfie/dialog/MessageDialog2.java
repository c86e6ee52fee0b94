/*
 * Collects the message, view, buttons and cancelable flag on a builder, and show() creates a new
 * AlertDialog from it, so settings made after show only apply to the next show. A positive button
 * can be set to keep the dialog open, with its listener put on the button once it exists.
 */
package com.galnovio.wonderfie.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message with confirm and cancel buttons.
 */
public class MessageDialog2 {

    /**
     * Because it is also a View.OnClickListener, a ConfirmListener can go to either
     * positive-button setter, and clicks are forwarded to onConfirm.
     */
    public interface ConfirmListener extends View.OnClickListener {
        void onConfirm();

        @Override
        default void onClick(View v) {
            onConfirm();
        }
    }

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Set only when the last positive-button setup asked to keep the dialog open; a later setup
     * with dismiss true clears it.
     */
    private View.OnClickListener keptOpenListener;

    public MessageDialog2(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public void setMessage(int resId) {
        builder.setMessage(resId);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    /** Shows the view as the dialog's content. */
    public void setContent(View view) {
        builder.setView(view);
    }

    public void setNegativeButton(int textId, final ConfirmListener listener) {
        builder.setNegativeButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /** Shows the view under the message. */
    public void setBody(android.view.View body) {
        builder.setView(body);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setPositiveButton(int textId, final ConfirmListener listener) {
        builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setPositiveButton(textId, listener, true);
    }

    /** With dismiss false the dialog stays open after the button; the listener closes it. */
    public void setPositiveButton(int textId, final View.OnClickListener listener, boolean dismiss) {
        builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // dialog is the one built by show, and which is the positive button, so the
                    // listener receives that button view.
                    listener.onClick(dialog.getButton(which));
                }
            }
        });
        keptOpenListener = dismiss ? null : listener;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
        if (keptOpenListener != null) {
            // This must come after show because the button exists only then. Replacing the
            // button's listener skips the builder's handler and the dialog's automatic close, so
            // only keptOpenListener runs.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(keptOpenListener);
        }
    }

    public void dismiss() {
        // Before the first show there is no dialog, so this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
