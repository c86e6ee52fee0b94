package com.c.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Thin name for Universal Image Loader's Md5FileNameGenerator.
 */
public class c extends Md5FileNameGenerator {
}
