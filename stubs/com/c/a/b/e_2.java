/*
 * The nested builder forwards each call to a Universal Image Loader configuration builder; d()
 * wraps the result, which d_2 passes to that loader's init.
 */
package com.c.a.b;

import android.content.Context;

import com.c.a.a.a.a.b;
import com.c.a.a.a.b.c;
import com.c.a.b.a.g;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Thin name for Universal Image Loader's ImageLoaderConfiguration, as the app's code calls it.
 */
public final class e_2 {

    final ImageLoaderConfiguration configuration;

    private e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** ImageLoaderConfiguration.Builder. */
    public static final class a {

        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** threadPriority(NORM_PRIORITY - 2) */
        public a a() {
            builder.threadPriority(Thread.NORM_PRIORITY - 2);
            return this;
        }

        /** denyCacheImageMultipleSizesInMemory() */
        public a b() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /** diskCacheFileNameGenerator(generator) */
        public a a(c generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        /** diskCacheSize(50 MB) */
        public a c() {
            builder.diskCacheSize(50 * 1024 * 1024);
            return this;
        }

        /** tasksProcessingOrder(type) */
        public a a(g type) {
            builder.tasksProcessingOrder(type.type);
            return this;
        }

        /** diskCache(cache) */
        public a a(b cache) {
            builder.diskCache(cache);
            return this;
        }

        /** build() */
        public e_2 d() {
            return new e_2(builder.build());
        }
    }
}
