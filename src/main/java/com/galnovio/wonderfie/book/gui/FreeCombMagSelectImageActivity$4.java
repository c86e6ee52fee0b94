package com.galnovio.wonderfie.book.gui;

import android.os.Message;

import com.galnovio.wonderfie.image.ActionCallback;

/**
 * The gallery's callback: the count of chosen photos is shown again.
 */
final class FreeCombMagSelectImageActivity$4 implements ActionCallback {

    private final FreeCombMagSelectImageActivity activity;

    FreeCombMagSelectImageActivity$4(FreeCombMagSelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(Message msg) {
        // Any gallery message redraws the count; the message is not read, and the count comes from
        // the activity.
        activity.updateSelectedCount();
    }
}
