/*
 * Hosts the gallery fragment and wires the delete button to the fragment's confirmation dialog.
 */
package com.galnovio.wonderfie.photo.gui;

import android.os.Bundle;
import android.view.View;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.gui.BaseActivity;

/**
 * The photo gallery screen: PhotoGalleryUi with a button deleting the selected photos.
 */
public class PhotoGalleryActivity extends BaseActivity {

    private PhotoGalleryUi gallery;

    @Override
    protected int getLayoutId() {
        return R.layout.photo_gallery_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // On a fresh start the fragment is added under the tag "gallery"; after recreation the
        // fragment manager has already restored it, so it is looked up by that tag instead of a
        // second one being added.
        if (savedInstanceState == null) {
            gallery = new PhotoGalleryUi();
            getSupportFragmentManager().beginTransaction().add(R.id.photo_gallery, gallery, "gallery").commit();
        } else {
            gallery = (PhotoGalleryUi) getSupportFragmentManager().findFragmentByTag("gallery");
        }
        findViewById(R.id.photo_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery.confirmDeleteSelected();
            }
        });
    }
}
