package com.galnovio.wonderfie.photo.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfiebook.R;

/**
 * Picks one photo from the gallery: answers RESULT_OK with its path as "filepath" (and the
 * caller's "index", when given, handed back).
 */
public class PhotoSelectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.photo_select;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        PhotoGalleryUi gallery;
        if (savedInstanceState == null) {
            gallery = new PhotoGalleryUi();
            gallery.setHasVideo(false);
            getSupportFragmentManager().beginTransaction().replace(R.id.photo_select_container, gallery, "photoselect").commit();
        } else {
            gallery = (PhotoGalleryUi) getSupportFragmentManager().findFragmentByTag("photoselect");
        }
        gallery.setListener(new PhotoGalleryUi.BitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap, String path) {
                Intent data = new Intent();
                if (getIntent().getExtras() != null) {
                    data.putExtras(getIntent().getExtras());
                }
                data.putExtra("filepath", path);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
