/*
 * Each short-named constant carries a Universal Image Loader scale type in its type field.
 */
package com.c.a.b.a;

/**
 * Thin name for Universal Image Loader's ImageScaleType.
 */
public enum ImageScaleType {
    a(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE),
    b(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE),
    c(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2),
    d(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT),
    e(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY),
    f(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED);

    public final com.nostra13.universalimageloader.core.assist.ImageScaleType type;

    ImageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType type) {
        this.type = type;
    }
}
