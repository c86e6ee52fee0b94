package com.galnovio.wonderfie.gui;

import android.view.View;

/**
 * Takes the taps on the scan overlay and the bar cover while EditActivity loads its picture, so
 * nothing under them reacts.
 */
final class EditScanClickListener implements View.OnClickListener {

    EditScanClickListener(EditActivity activity) {
    }

    /**
     * Setting a click listener makes the view clickable, so taps stop here.
     */
    @Override
    public void onClick(View v) {
        // Consumed: the editor takes no input until dismissScanView.
    }
}
