package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageManager;

/**
 * The image behind an image layer of a book page ("path": a file or a URL), full screen; a tap
 * closes it.
 */
public class ImageDetailActivity extends BaseActivity {

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ImageView imageView = new ImageView(this);
        // Fits the whole image on the black background without cropping, keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(0xFF000000);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        // The view is already the content, so the image appears in it whenever loading finishes.
        new ImageManager(FileUtils.getImageCacheDir()).displayImage(getIntent().getStringExtra("path"), imageView, null, null);
    }
}
