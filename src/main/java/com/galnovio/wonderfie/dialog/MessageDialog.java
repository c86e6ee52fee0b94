/*
 * Wraps one AlertDialog that is created once at construction.
 */
package com.galnovio.wonderfie.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A short message without buttons, closed by the caller.
 */
public class MessageDialog {

    private final AlertDialog dialog;

    public MessageDialog(Activity activity) {
        // Because the dialog exists before show, setMessage also updates it while it is showing.
        dialog = new AlertDialog.Builder(activity).create();
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Closing a dialog that is not showing does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
