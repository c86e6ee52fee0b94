package com.c.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/**
 * Thin name for Universal Image Loader's MemoryCache.
 */
public final class a {

    private final MemoryCache cache;

    public a(MemoryCache cache) {
        this.cache = cache;
    }

    /** get(key) */
    public Bitmap a(String key) {
        return cache.get(key);
    }

    /** put(key, bitmap) */
    public boolean a(String key, Bitmap bitmap) {
        return cache.put(key, bitmap);
    }
}
