package com.galnovio.wonderfie.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.c.a.b.DisplayImageOptions;
import com.c.a.b.a.ImageScaleType;
import com.c.a.b.a.ImageSize;

import java.io.File;

/**
 * 图片类；
 * 该类可以获取图片、下载缓存图片、显示图片或下载图片资源；
 * 显示图片时，可以显示硬盘缓存图片或非缓存图片；
 */
public final class ImageManager {
    /** 默认占位图 */
    private Drawable placeholder;
    /** 是否启用内存缓存 */
    private boolean cacheInMemory = false;
    /** 普通缓存参数 */
    private DisplayImageOptions cachedOptions;
    /** 不使用硬盘缓存的参数 */
    private DisplayImageOptions uncachedOptions;
    /** 资源图片加载参数 */
    private DisplayImageOptions localOptions;
    /** 缓存目录 */
    private String cacheDir;
    /** 图片下载器 */
    private ImageDownloader downloader;

    public ImageManager() {
        initOptions(null, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param p1
     * 内存缓存参数；任意byte值都启用内存缓存
     */
    public ImageManager(byte p1) {
        // Only the presence of the byte argument matters; its value is never read, so any byte
        // turns on memory caching.
        cacheInMemory = true;
        initOptions(null, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param p1
     * 位图格式
     */
    public ImageManager(Config p1) {
        initOptions(null, p1);
    }

    /**
     * 构造函数；图片类
     * @param p1
     * 默认占位图
     */
    public ImageManager(Drawable p1) {
        // This constructor also enables memory caching, unlike the Config and String-only forms.
        cacheInMemory = true;
        initOptions(p1, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param p1
     * 缓存目录
     */
    public ImageManager(String p1) {
        this.cacheDir = p1;
        initOptions(null, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param p1
     * 缓存目录
     * @param p2
     * 内存缓存参数；任意byte值都启用内存缓存
     */
    public ImageManager(String p1, byte p2) {
        cacheInMemory = true;
        this.cacheDir = p1;
        initOptions(null, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param p1
     * 缓存目录
     * @param p2
     * 位图格式
     */
    public ImageManager(String p1, Config p2) {
        this.cacheDir = p1;
        initOptions(null, p2);
    }

    /**
     * 构造函数；图片类
     * @param p1
     * 缓存目录
     * @param p2
     * 默认占位图
     */
    public ImageManager(String p1, Drawable p2) {
        this.cacheDir = p1;
        initOptions(p2, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param p1
     * 缓存目录
     * @param p2
     * 默认占位图
     * @param p3
     * 内存缓存参数；任意byte值都启用内存缓存
     */
    public ImageManager(String p1, Drawable p2, byte p3) {
        cacheInMemory = true;
        this.cacheDir = p1;
        initOptions(p2, Config.RGB_565);
    }

    /**
     * Callers that set cacheInMemory must do so before this call, because the flag is read only
     * here when the options are built; changing it later has no effect.
     */
    private void initOptions(Drawable placeholder, Config config) {
        this.placeholder = placeholder;

        // The three option sets differ only in the second flag (true, false, true) and in the
        // first flag, which follows cacheInMemory for the first two but is always true for
        // localOptions.
        cachedOptions = new DisplayImageOptions.Builder().a(cacheInMemory).b(true).imageScaleType(ImageScaleType.e).a(placeholder).a().bitmapConfig(config).build();
        uncachedOptions = new DisplayImageOptions.Builder().a(cacheInMemory).b(false).imageScaleType(ImageScaleType.e).a(placeholder).a().bitmapConfig(config).build();
        localOptions = new DisplayImageOptions.Builder().a(true).b(true).imageScaleType(ImageScaleType.e).a(placeholder).a().bitmapConfig(config).build();
    }

    /**
     * 同步加载图片
     * @param p1
     * 图片（文件路径/资源编号/URL）
     * @return Bitmap对象，根据图片而定
     */
    public final Bitmap loadBitmap(Object p1) {
        Bitmap re = null;

        String imageUri = null;
        // 为兼容不同类型，将资源编号、URL以及文件路径三种类型统一转换成URI
        // 其中，资源编号转换为"drawable://" + 资源编号
        // URL转换为"file://" + 硬盘缓存文件路径
        // 文件路径转换为"file://" + 文件路径
        // 若无法解析为资源编号，则视为文件路径或URL
        if (p1 instanceof Integer) {
            imageUri = "drawable://" + p1;
        } else {
            // A null argument throws NullPointerException here; the result is not caught.
            String path = p1.toString();

            try {
                // A numeric string such as "2130837504" is treated as a resource id, not as a file
                // path, so a file literally named with digits cannot be loaded this way.
                int resId = Integer.valueOf(path);
                imageUri = "drawable://" + resId;
            } catch (Exception e) {
                // 格式错误表示不是资源编号
                try {
                    if (URLUtil.isValidUrl(path)) {
                        // 为"file://" + 缓存文件路径
                        String cachePath = cacheDir + DensityUtil.hash(path.getBytes());
                        // A URL with no cached file leaves imageUri null, so this method returns
                        // null and never downloads.
                        if (new File(cachePath).exists()) {
                            imageUri = "file://" + cachePath;
                        }
                    } else {
                        imageUri = "file://" + path;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (imageUri != null) {
            // Drawable resources use localOptions, which always cache in memory; file URIs use
            // uncachedOptions.
            if (UriUtils.isDrawableUri(imageUri)) {
                re = com.c.a.b.ImageLoader.getInstance().loadImageSync(imageUri, null, localOptions);
            } else {
                re = com.c.a.b.ImageLoader.getInstance().loadImageSync(imageUri, null, uncachedOptions);
            }
        }

        return re;
    }

    /**
     * 同步加载图片
     * @param p1
     * 图片（文件路径/资源编号/URL）
     * @param p2
     * 目标尺寸
     * @return Bitmap对象，根据图片而定
     */
    public final Bitmap loadBitmap(Object p1, ImageSize p2) {
        Bitmap re = null;

        String imageUri = null;
        // 为兼容不同类型，将资源编号、URL以及文件路径三种类型统一转换成URI
        // 其中，资源编号转换为"drawable://" + 资源编号
        // URL转换为"file://" + 硬盘缓存文件路径
        // 文件路径转换为"file://" + 文件路径
        // 若无法解析为资源编号，则视为文件路径或URL
        if (p1 instanceof Integer) {
            imageUri = "drawable://" + p1;
        } else {
            String path = p1.toString();

            try {
                int resId = Integer.valueOf(path);
                imageUri = "drawable://" + resId;
            } catch (Exception e) {
                // 格式错误表示不是资源编号
                try {
                    if (URLUtil.isValidUrl(path)) {
                        // 为"file://" + 缓存文件路径
                        String cachePath = cacheDir + DensityUtil.hash(path.getBytes());
                        if (new File(cachePath).exists()) {
                            imageUri = "file://" + cachePath;
                        }
                    } else {
                        imageUri = "file://" + path;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (imageUri != null) {
            if (UriUtils.isDrawableUri(imageUri)) {
                re = com.c.a.b.ImageLoader.getInstance().loadImageSync(imageUri, p2, localOptions);
            } else {
                re = com.c.a.b.ImageLoader.getInstance().loadImageSync(imageUri, p2, uncachedOptions);
            }
        }

        return re;
    }

    /**
     * 加载图片；<br/>
     * 若为文件路径，则进行加载；若为URL且无本地缓存，则进行下载并返回null
     * @param p1
     * 图片（URL或文件路径）
     * @param p2
     * 目标尺寸
     * @param p3
     * 开始下载回调；当URL类型时，若图片没本地缓存，则开始下载；若为文件路径，则立即返回Bitmap，不会回调
     * @param p4
     * 下载结束回调
     * @return Bitmap对象，根据图片而定
     */
    public final Bitmap loadBitmap(String p1, ImageSize p2, ActionCallback p3, ActionCallback p4) {
        Bitmap re = null;

        if (URLUtil.isValidUrl(p1)) {
            if (downloader == null) {
                downloader = new ImageDownloader(cacheDir);
            }

            // URL需要先下载
            String cachePath = downloader.getCachePath(p1);
            if (new File(cachePath).exists()) {
                re = loadBitmap(cachePath, p2);
            } else {
                // 不存在，则下载
                // 下载需要回调
                downloader.download(p1, cachePath, p4, null);
                // The start callback fires only after download has been started.
                if (p3 != null) {
                    p3.onAction(null);
                }
            }
        } else {
            // 否则，本地图片，直接读取
            re = loadBitmap(p1, p2);
        }

        return re;
    }

    /**
     * 清除缓存
     */
    public final Bitmap loadResourceBitmap(int p1, ImageSize p2) {
        return loadBitmap(p1, p2);
    }

    public final void clearCache() {
        if (downloader != null) {
            downloader.clearCache();
        }
    }

    /**
     * 显示图片；<br/>
     * 图片可为资源编号、URL或文件路径
     * @param p1
     * 图片，URL或文件路径
     * @param p2
     * 控件
     */
    public final void displayImage(Object p1, ImageView p2) {
        displayImage(p1, p2, null);
    }

    /**
     * 显示图片；<br/>
     * 可为资源编号、URL或文件路径
     * @param p1
     * 图片，URL或文件路径
     * @param p2
     * 控件
     * @param p3
     * 回调；加载完成时以Message.obj返回位图
     */
    public final void displayImage(Object p1, ImageView p2, final ActionCallback p3) {
        String imageUri = null;
        boolean useDiskCache = false;

        // 为兼容不同类型，将资源编号、URL以及文件路径三种类型统一转换成URI
        // 其中，资源编号转换为"drawable://" + 资源编号
        // URL转换为"file://" + 硬盘缓存文件路径
        // 文件路径转换为"file://" + 文件路径
        // 若无法解析为资源编号，则视为文件路径或URL
        if (p1 instanceof Integer) {
            imageUri = "drawable://" + p1;
        } else {
            String path = p1.toString();

            try {
                int resId = Integer.valueOf(path);
                imageUri = "drawable://" + resId;
            } catch (Exception e) {
                // 格式错误表示不是资源编号
                if (URLUtil.isValidUrl(path)) {
                    // 若缓存目录中已有该URL的文件，则为"file://" + 缓存文件路径
                    if (!TextUtils.isEmpty(cacheDir)) {
                        String cachePath = cacheDir + DensityUtil.hash(path.getBytes());
                        if (new File(cachePath).exists()) {
                            // 若硬盘缓存存在，则直接用
                            imageUri = "file://" + cachePath;
                        }
                    }

                    if (imageUri == null) {
                        // 走在线流程
                        imageUri = path;
                        useDiskCache = true;
                    }
                } else {
                    imageUri = "file://" + path;
                }
            }
        }

        if (imageUri != null) {
            com.c.a.b.f.a listener = null;
            if (p3 != null) {
                listener = new com.c.a.b.f.a(){

                    @Override
                    public final void a(Bitmap bitmap) {
                        Message msg = new Message();
                        msg.obj = bitmap;
                        p3.onAction(msg);
                    }
                };
            }

            if (useDiskCache) {
                com.c.a.b.ImageLoader.getInstance().displayImage(imageUri, p2, cachedOptions, listener);
            } else if (UriUtils.isDrawableUri(imageUri)) {
                com.c.a.b.ImageLoader.getInstance().displayImage(imageUri, p2, localOptions, listener);
            } else {
                com.c.a.b.ImageLoader.getInstance().displayImage(imageUri, p2, uncachedOptions, listener);
            }
        }
    }

    /**
     * 显示图片；<br/>
     * 仅当URL类型时才用。对于非URL类型，请使用
     * displayImage(Object, ImageView)方法
     * @param p1
     * URL
     * @param p2
     * 控件
     * @param p3
     * 下载完成并显示后回调
     * @param p4
     * 下载出错回调
     */
    public final void displayImage(Object p1, ImageView p2, ActionCallback p3, ActionCallback p4) {
        displayImage(p1, p2, null, p3, p4);
    }

    /**
     * 显示图片；<br/>
     * 仅当URL类型时才用。对于非URL类型，请使用
     * displayImage(Object, ImageView)方法
     * @param p1
     * URL
     * @param p2
     * 控件
     * @param p3
     * 下载开始回调
     * @param p4
     * 下载完成并显示后回调
     * @param p5
     * 下载出错回调
     */
    public final void displayImage(final Object p1, final ImageView p2, ActionCallback p3, final ActionCallback p4, final ActionCallback p5) {
        // The placeholder is set before the tag so that a reused view does not show its previous
        // image while downloading.
        p2.setImageDrawable(placeholder);

        // 记录控件当前请求的URL，下载完成时若控件已请求其他URL，则放弃
        final String url = p1.toString();
        // The URL string is stored as the tag. The completion callback compares against it, so a
        // view that has since been given another URL is not overwritten.
        p2.setTag(url);

        // 目前仅实现URL类型的逻辑
        // 本地文件、资源图片走默认
        if (URLUtil.isValidUrl(url)) {
            if (downloader == null) {
                downloader = new ImageDownloader(cacheDir);
            }

            // URL需要先下载
            String cachePath = downloader.getCachePath(url);
            if (new File(cachePath).exists()) {
                displayImage(cachePath, p2, null);
            } else {
                // 不存在，则下载
                // 下载需要回调
                if (p3 != null) {
                    p3.onAction(null);
                }

                downloader.download(url, new ActionCallback(){

                        @Override
                        public final void onAction(Message p1) {
                            // Only the first branch checks the tag. The cached and non-URL paths
                            // display straight away, and p4 does not fire for them.
                            if (url.equals(p2.getTag())) {
                                // This goes back through the two-argument form; by then the file
                                // exists in the cache, so it loads from disk.
                                displayImage(url, p2);
                                if (p4 != null) {
                                    p4.onAction(null);
                                }
                            }
                        }
                    }, p5);
            }
        } else {
            displayImage(url, p2, null);
        }
    }

    /**
     * 设置缓存目录
     * @param p1
     * 缓存目录
     */
    public final void setCacheDir(String p1) {
        this.cacheDir = p1;
    }

    /**
     * 下载图片，不加载显示
     * @param p1
     * 图片URL
     * @param p2
     * 下载完毕回调
     * @param p3
     * 出错时回调
     */
    public final void downloadImage(String p1, ActionCallback p2, ActionCallback p3) {
        if (downloader == null) {
            downloader = new ImageDownloader(cacheDir);
        }

        downloader.download(p1, p2, p3);
    }

    /**
     * 下载图片，不加载显示
     * @param p1
     * 图片URL
     * @param p2
     * 文件存储路径
     * @param p3
     * 下载完毕回调
     * @param p4
     * 出错时回调
     */
    public final void downloadImage(String p1, String p2, ActionCallback p3, ActionCallback p4) {
        if (downloader == null) {
            downloader = new ImageDownloader(cacheDir);
        }

        downloader.download(p1, p2, p3, p4);
    }

    /**
     * 显示图片；<br/>
     * 图片可为资源编号、URL或文件路径；<br/>
     * 该方法不带回调
     * @param p1
     * 图片
     * @param p2
     * 控件
     */
    public final void showImage(Object p1, ImageView p2) {
        // This routes through the 4-argument display, so URLs use the downloader with the
        // placeholder and tag, not the loader's online path.
        displayImage(p1, p2, null, null);
    }

    /**
     * 下载图片；用于预先获取图片<br/>
     * 仅当URL类型时才用。对于非URL类型，放弃
     * @param p1
     * URL
     */
    public final void cacheImage(String p1) {
        if (downloader == null) {
            downloader = new ImageDownloader(cacheDir);
        }

        if (URLUtil.isValidUrl(p1)) {
            // Nothing is skipped when the file already exists; whether it downloads again depends
            // on the downloader.
            downloader.download(p1, downloader.getCachePath(p1), null, null);
        }
    }
}
