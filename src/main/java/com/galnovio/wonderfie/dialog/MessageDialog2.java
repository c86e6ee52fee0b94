package com.galnovio.wonderfie.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message with confirm and cancel buttons.
 */
public class MessageDialog2 {

    public interface ConfirmListener {
        void onConfirm();
    }

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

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

    public void show() {
        dialog = builder.create();
        dialog.show();
    }
}
