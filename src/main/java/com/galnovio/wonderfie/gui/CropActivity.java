package com.galnovio.wonderfie.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnovio.graphlibray.GraphLib;
import com.galnovio.graphlibray.view.GrabCutView;
import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.image.FileUtils;

/**
 * Cuts a subject out of a picture: the picture handed over in GraphLib (or the file of the extra
 * "filepath", loaded by CropActivity$1) is shown in a GrabCutView, where the user marks the
 * subject (lasso, foreground or background brush). Done saves the cut-out as PNG and returns its
 * path as "filePath" with RESULT_OK.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

    /** Mode for large pictures: the picture may be loaded at twice the screen size. */
    static final int MODE_LARGE = 2014102401;

    int mode;
    String imageUri;
    Bitmap loadedBitmap;
    Bitmap workingBitmap;
    GrabCutView grabCutView;

    @Override
    protected int getLayoutId() {
        return R.layout.crop_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is missing.
        mode = getIntent().getIntExtra("mode", 0);
        imageUri = getIntent().getStringExtra("filepath");
        for (int id : new int[] {R.id.crop_lasso, R.id.crop_foreground, R.id.crop_background, R.id.crop_done,
                R.id.crop_cancel}) {
            findViewById(id).setOnClickListener(this);
        }
        // A picture handed in GraphLib wins over the "filepath" extra.
        Bitmap handed = GraphLib.getInstance().getBitmap();
        if (handed != null) {
            loadedBitmap = handed;
            // The view edits a mutable ARGB_8888 copy, so loadedBitmap stays untouched. If the
            // copy fails, showPicture closes the screen.
            workingBitmap = handed.copy(Bitmap.Config.ARGB_8888, true);
            showPicture();
        } else {
            new Thread(new CropActivity$1(this)).start();
        }
    }

    /**
     * Puts the view on screen once the picture is there, so its first layout sets the picture up.
     */
    final void showPicture() {
        // Both loading paths end here, and a missing picture closes the screen.
        if (workingBitmap == null) {
            finish();
            return;
        }
        grabCutView = new GrabCutView(this);
        grabCutView.setSourceBitmap(workingBitmap);
        // Starts in mode 2, the same mode the lasso button sets.
        grabCutView.setMode(2);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(grabCutView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Until the picture is shown, only cancel does anything.
        if (grabCutView == null && id != R.id.crop_cancel) {
            return;
        }
        if (id == R.id.crop_lasso) {
            grabCutView.setMode(2);
        } else if (id == R.id.crop_foreground) {
            grabCutView.setMode(0);
        } else if (id == R.id.crop_background) {
            grabCutView.setMode(1);
        } else if (id == R.id.crop_done) {
            // The timestamp gives every cut a new file name.
            String path = FileUtils.getWorkDir() + "cut_" + System.currentTimeMillis() + ".png";
            // When grabCut returns null the screen stays open and no result is set.
            if (grabCutView.grabCut(grabCutView.getMaskBitmap(), path) != null) {
                setResult(RESULT_OK, new Intent().putExtra("filePath", path));
                finish();
            }
        } else if (id == R.id.crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (grabCutView != null) {
            grabCutView.release();
        }
        super.onDestroy();
    }
}
