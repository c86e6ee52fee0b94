package com.galnovio.wonderfie.gui;

import android.os.Bundle;
import android.view.View;

import com.galnovio.wonderfie.photo.gui.PhotoGalleryActivity;

import com.galnovio.wonderfiebasic.R;

/**
 * The launcher: opens the app's top-level screens.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.home_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PhotoGalleryActivity.class);
            }
        });
    }
}
