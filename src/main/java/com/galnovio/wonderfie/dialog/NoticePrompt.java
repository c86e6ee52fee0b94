package com.galnovio.wonderfie.dialog;

import android.app.Activity;

import com.galnovio.wonderfie.R;

/**
 * Tells the member that sign-in and sharing are not offered here.
 */
public class NoticePrompt {

    private final Activity activity;

    public NoticePrompt(Activity activity) {
        this.activity = activity;
    }

    public void display() {
        MessageDialog2 dialog = new MessageDialog2(activity);
        dialog.setMessage(R.string.wf_book_login_restricted);
        // A null listener here picks the ConfirmListener overload, the more specific type; the
        // button then only closes the dialog.
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }
}
