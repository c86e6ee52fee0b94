package com.c.a.c;

import com.c.a.b.a.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Thin name for Universal Image Loader's MemoryCacheUtils.
 */
public final class d {

    private d() {
    }

    /** generateKey(uri, size) */
    public static String a(String uri, ImageSize size) {
        return MemoryCacheUtils.generateKey(uri, size.size);
    }
}
