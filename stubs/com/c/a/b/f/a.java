package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Thin name for Universal Image Loader's SimpleImageLoadingListener: a(bitmap) is
 * onLoadingComplete.
 */
public abstract class a extends SimpleImageLoadingListener {

    public abstract void a(Bitmap bitmap);

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(loadedImage);
    }
}
