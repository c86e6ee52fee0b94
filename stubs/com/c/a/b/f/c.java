package com.c.a.b.f;

import com.c.a.b.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Thin name for Universal Image Loader's PauseOnScrollListener (pause on scroll and on fling).
 */
public class c extends PauseOnScrollListener {

    public c(ImageLoader loader) {
        // Ignores the loader argument and pauses UIL's singleton; the library's listener pauses
        // the loader it is given.
        super(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true);
    }
}
