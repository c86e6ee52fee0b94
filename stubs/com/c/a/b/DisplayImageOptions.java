/*
 * Builder forwards each setter to a Universal Image Loader builder, and build() wraps the result,
 * whose options field ImageLoader unwraps.
 */
package com.c.a.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.c.a.b.a.ImageScaleType;

/**
 * Thin name for Universal Image Loader's DisplayImageOptions, as the app's code calls it.
 */
public final class DisplayImageOptions {

    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static final class Builder {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** cacheInMemory(flag) */
        public Builder a(boolean flag) {
            builder.cacheInMemory(flag);
            return this;
        }

        /** cacheOnDisk(flag) */
        public Builder b(boolean flag) {
            builder.cacheOnDisk(flag);
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            builder.imageScaleType(type.type);
            return this;
        }

        /** showImageOnLoading(drawable) */
        public Builder a(Drawable drawable) {
            builder.showImageOnLoading(drawable);
            return this;
        }

        /** considerExifParams(true) */
        public Builder a() {
            builder.considerExifParams(true);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
