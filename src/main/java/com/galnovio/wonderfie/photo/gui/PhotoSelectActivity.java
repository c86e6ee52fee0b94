/*
 * Embeds the gallery fragment in pick mode by registering itself as the bitmap listener, then
 * returns the tapped photo's path to the caller.
 */
package com.galnovio.wonderfie.photo.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.gui.BaseActivity;

/**
 * Picks a photo from the gallery: the tapped photo's path comes back as "filepath" with
 * RESULT_OK.
 */
public class PhotoSelectActivity extends BaseActivity implements PhotoGalleryUi.BitmapListener {

    @Override
    protected int getLayoutId() {
        return R.layout.photo_select_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        PhotoGalleryUi gallery;
        if (savedInstanceState == null) {
            gallery = new PhotoGalleryUi();
            getSupportFragmentManager().beginTransaction().add(R.id.photo_select, gallery, "gallery").commit();
        } else {
            gallery = (PhotoGalleryUi) getSupportFragmentManager().findFragmentByTag("gallery");
        }
        // The listener is set on both paths, because after recreation this activity is a new
        // object that must be registered again.
        gallery.setListener(this);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, String path) {
        // Only the path is returned; the decoded bitmap is not used here.
        setResult(RESULT_OK, new Intent().putExtra("filepath", path));
        finish();
    }
}
