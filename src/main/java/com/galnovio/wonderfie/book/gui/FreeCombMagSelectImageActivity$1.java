package com.galnovio.wonderfie.book.gui;

import android.view.View;

/**
 * The confirm button: goes on to the magazine with the chosen photos.
 */
final class FreeCombMagSelectImageActivity$1 implements View.OnClickListener {

    private final FreeCombMagSelectImageActivity activity;

    FreeCombMagSelectImageActivity$1(FreeCombMagSelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The listener keeps no state of its own; each press is handed to the activity.
        FreeCombMagSelectImageActivity.access$1100(activity);
    }
}
