package com.galnovio.wonderfie.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.c.a.b.a.ImageSize;
import com.galnovio.wonderfie.WFApp;

import java.io.File;

/**
 * Loads local bitmaps (file, path, file:// address or drawable id) scaled to fit a size. The fuller
 * class of the same job is ImageManager; only the members the graph and photo screens call.
 */
public final class ImageLoader {

    private final Bitmap.Config config;
    private Drawable placeholder;

    public ImageLoader() {
        // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has no alpha.
        this(Bitmap.Config.RGB_565);
    }

    public ImageLoader(Bitmap.Config config) {
        this.config = config;
    }

    /** @param placeholder shown in a view until its image is loaded */
    public ImageLoader(Drawable placeholder) {
        this();
        this.placeholder = placeholder;
    }

    public ImageLoader(byte memoryCache) {
        this();
    }

    public ImageLoader(String cacheDir) {
        this();
    }

    /**
     * @return the image scaled down (keeping its ratio) to fit size, or null when it can't be read
     */
    public final Bitmap loadBitmap(Object source, ImageSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size, no pixels.
        options.inJustDecodeBounds = true;
        decode(source, options);
        // A size of zero or less means the source could not be read.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int w = size == null ? options.outWidth : size.size.getWidth();
        int h = size == null ? options.outHeight : size.size.getHeight();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        options.inSampleSize = 1;
        // Doubles the sample while both sides stay at least the target. For 4000x3000 into
        // 1000x1000 the sample is 2 (2000x1500), since 4 would make the height 750.
        while (options.outWidth / (options.inSampleSize * 2) >= w
                && options.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            return null;
        }
        // The larger ratio makes both sides fit: 2000x1500 into 1000x1000 gives 2, so 1000x750.
        // Images are never scaled up.
        float ratio = Math.max((float) bitmap.getWidth() / w, (float) bitmap.getHeight() / h);
        if (ratio > 1) {
            // Math.max keeps a very thin image from getting a zero side.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() / ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() / ratio)), true);
        }
        return bitmap;
    }

    public final Bitmap loadResource(Integer resId, ImageSize size) {
        return loadBitmap(resId, size);
    }

    public final Bitmap loadPath(String path, ImageSize size) {
        return loadBitmap(path, size);
    }

    public final Bitmap loadOriginalBitmap(Object source) {
        return loadBitmap(source, null);
    }

    /**
     * Loads the image off the main thread and shows it in the view, unless the view was given
     * another image meanwhile.
     */
    public final void displayImage(final String uri, final ImageView view) {
        // The tag marks the latest request. A later call replaces it, so the older result is
        // dropped below.
        view.setTag(uri);
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        // Before layout the view has no size, so the screen size bounds the image.
        final int width = view.getWidth() > 0 ? view.getWidth()
                : WFApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        final int height = view.getHeight() > 0 ? view.getHeight()
                : WFApp.getInstance().getResources().getDisplayMetrics().heightPixels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(uri, new ImageSize(width, height));
                // Views may only be changed on the main thread; post runs the change there.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Object source, BitmapFactory.Options options) {
        // An Integer source is a drawable resource id.
        if (source instanceof Integer) {
            return BitmapFactory.decodeResource(WFApp.getInstance().getResources(), (Integer) source, options);
        }
        String path = source instanceof File ? ((File) source).getPath() : String.valueOf(source);
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
