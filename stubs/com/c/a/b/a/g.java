package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Thin name for Universal Image Loader's QueueProcessingType.
 */
public enum g {
    a(QueueProcessingType.FIFO),
    b(QueueProcessingType.LIFO);

    public final QueueProcessingType type;

    g(QueueProcessingType type) {
        this.type = type;
    }
}
