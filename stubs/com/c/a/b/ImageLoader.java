/*
 * Delegates to Universal Image Loader's own singleton, unwrapping option and size wrappers. e()
 * skips clearing when that loader is not initialized, whereas its clearMemoryCache throws
 * IllegalStateException.
 */
package com.c.a.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.c.a.b.a.ImageSize;
import com.c.a.b.f.a;

/**
 * Thin name for Universal Image Loader's ImageLoader singleton, as the app's code calls it.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public Bitmap loadImageSync(String uri, ImageSize size, DisplayImageOptions options) {
        return loader().loadImageSync(uri, size == null ? null : size.size, options == null ? null : options.options);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options, a listener) {
        loader().displayImage(uri, view, options == null ? null : options.options, listener);
    }

    public void cancelDisplayTask(ImageView view) {
        loader().cancelDisplayTask(view);
    }

    /** clearMemoryCache() */
    public void e() {
        if (loader().isInited()) {
            loader().clearMemoryCache();
        }
    }

    /** getMemoryCache() */
    public com.c.a.a.b.a b() {
        return new com.c.a.a.b.a(loader().getMemoryCache());
    }

    public com.nostra13.universalimageloader.cache.memory.MemoryCache getMemoryCache() {
        return loader().getMemoryCache();
    }
}
