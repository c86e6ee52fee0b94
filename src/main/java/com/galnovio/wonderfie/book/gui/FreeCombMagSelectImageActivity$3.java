/*
 * Counterpart of the hiding callback: when the album list closes, it sets the top bar of chosen
 * photos back to VISIBLE. The message passed in is not read.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovio.wonderfie.image.ActionCallback;

/**
 * The gallery's album list closed: the chosen-photos bar shows again.
 */
final class FreeCombMagSelectImageActivity$3 implements ActionCallback {

    private final FreeCombMagSelectImageActivity activity;
    private final LinearLayout topLayout;

    FreeCombMagSelectImageActivity$3(FreeCombMagSelectImageActivity activity, LinearLayout topLayout) {
        this.activity = activity;
        this.topLayout = topLayout;
    }

    @Override
    public void onAction(Message msg) {
        topLayout.setVisibility(View.VISIBLE);
    }
}
