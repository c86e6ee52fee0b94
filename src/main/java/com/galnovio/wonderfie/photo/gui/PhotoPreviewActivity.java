/*
 * Displays one saved image under a title taken from the launching intent; on back it decides which
 * screen to open, then closes.
 */
package com.galnovio.wonderfie.photo.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.ScreenUtils;

/**
 * Shows a saved picture (extra "filepath") under its title ("Title"). Going back leads home when
 * "ShowHome" is set, else to the screen named by "ReturnActivity" when there is one.
 */
public class PhotoPreviewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.photo_preview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // An intent without extras gets an empty bundle, so the reads below return their defaults:
        // an empty title and no image.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ((TextView) findViewById(R.id.photo_preview_title)).setText(extras.getString("Title", ""));
        String path = extras.getString("filepath");
        if (path != null) {
            // The bitmap is loaded against a square bound that is the screen width on each side.
            int size = ScreenUtils.getScreenWidth(this);
            Bitmap bitmap = new ImageLoader(Bitmap.Config.ARGB_8888).loadBitmap(path, new com.c.a.b.a.e(size, size));
            ((ImageView) findViewById(R.id.photo_preview_image)).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBackPressed() {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // ShowHome wins over ReturnActivity; CLEAR_TOP brings an existing home screen to the top
        // and closes the screens above it.
        if (extras.getBoolean("ShowHome")) {
            startActivity(new Intent().setClassName(this, WFApp.getHomeActivityClassName())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (extras.getString("ReturnActivity") != null) {
            startActivity(new Intent().setClassName(this, extras.getString("ReturnActivity")));
        }
        // Runs in every case, so with neither extra set, back only closes this screen.
        finish();
    }
}
