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

    /**
     * Leaves cacheInMemory false; initOptions passes that value into cachedOptions and
     * uncachedOptions, while localOptions always gets true at the same builder step.
     */
    public ImageManager() {
        initOptions(null, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param memoryCacheFlag
     * 内存缓存参数；任意byte值都启用内存缓存
     */
    public ImageManager(byte memoryCacheFlag) {
        // cacheInMemory must be set before initOptions, because initOptions reads the field while
        // building the options; setting it afterward would leave the option sets unchanged.
        cacheInMemory = true;
        initOptions(null, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param config
     * 位图格式
     */
    public ImageManager(Config config) {
        // Unlike the byte and Drawable overloads, this one leaves cacheInMemory false.
        initOptions(null, config);
    }

    /**
     * 构造函数；图片类
     * @param placeholder
     * 默认占位图
     */
    public ImageManager(Drawable placeholder) {
        // The Drawable-only constructor turns on cacheInMemory, while ImageManager(String,
        // Drawable) does not.
        cacheInMemory = true;
        initOptions(placeholder, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param cacheDir
     * 缓存目录
     */
    public ImageManager(String cacheDir) {
        this.cacheDir = cacheDir;
        initOptions(null, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param cacheDir
     * 缓存目录
     * @param memoryCacheFlag
     * 内存缓存参数；任意byte值都启用内存缓存
     */
    public ImageManager(String cacheDir, byte memoryCacheFlag) {
        cacheInMemory = true;
        this.cacheDir = cacheDir;
        initOptions(null, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param cacheDir
     * 缓存目录
     * @param config
     * 位图格式
     */
    public ImageManager(String cacheDir, Config config) {
        this.cacheDir = cacheDir;
        initOptions(null, config);
    }

    /**
     * 构造函数；图片类
     * @param cacheDir
     * 缓存目录
     * @param placeholder
     * 默认占位图
     */
    public ImageManager(String cacheDir, Drawable placeholder) {
        this.cacheDir = cacheDir;
        initOptions(placeholder, Config.RGB_565);
    }

    /**
     * 构造函数；图片类
     * @param cacheDir
     * 缓存目录
     * @param placeholder
     * 默认占位图
     * @param memoryCacheFlag
     * 内存缓存参数；任意byte值都启用内存缓存
     */
    public ImageManager(String cacheDir, Drawable placeholder, byte memoryCacheFlag) {
        cacheInMemory = true;
        this.cacheDir = cacheDir;
        initOptions(placeholder, Config.RGB_565);
    }

    /**
     * Stores the placeholder for the five-argument displayImage and builds the three option sets
     * once; nothing in the class rebuilds them after construction.
     */
    private void initOptions(Drawable placeholder, Config config) {
        this.placeholder = placeholder;

        // cachedOptions and uncachedOptions differ only in b(true) versus b(false).
        cachedOptions = new DisplayImageOptions.Builder().a(cacheInMemory).b(true).imageScaleType(ImageScaleType.e).a(placeholder).a().bitmapConfig(config).build();
        uncachedOptions = new DisplayImageOptions.Builder().a(cacheInMemory).b(false).imageScaleType(ImageScaleType.e).a(placeholder).a().bitmapConfig(config).build();
        // localOptions ignores cacheInMemory and always passes true to a(...).
        localOptions = new DisplayImageOptions.Builder().a(true).b(true).imageScaleType(ImageScaleType.e).a(placeholder).a().bitmapConfig(config).build();
    }

    /**
     * 同步加载图片
     * @param image
     * 图片（文件路径/资源编号/URL）
     * @return Bitmap对象，根据图片而定
     */
    public final Bitmap loadBitmap(Object image) {
        Bitmap re = null;

        String imageUri = null;
        // 为兼容不同类型，将资源编号、URL以及文件路径三种类型统一转换成URI
        // 其中，资源编号转换为"drawable://" + 资源编号
        // URL转换为"file://" + 硬盘缓存文件路径
        // 文件路径转换为"file://" + 文件路径
        // 若无法解析为资源编号，则视为文件路径或URL
        if (image instanceof Integer) {
            imageUri = "drawable://" + image;
        } else {
            String path = image.toString();

            try {
                // A string holding only digits, such as "42", is also taken as a resource id; any
                // other text makes Integer.valueOf throw NumberFormatException, which sends it to
                // the URL or file branch.
                int resId = Integer.valueOf(path);
                imageUri = "drawable://" + resId;
            } catch (Exception e) {
                // 格式错误表示不是资源编号
                try {
                    if (URLUtil.isValidUrl(path)) {
                        // 为"file://" + 缓存文件路径
                        String cachePath = cacheDir + DensityUtil.hash(path.getBytes());
                        // The hash is appended to cacheDir with no separator added, so cacheDir
                        // must already end with one for the file to be found. When the cached file
                        // is absent, imageUri stays null and the method returns null without
                        // downloading.
                        if (new File(cachePath).exists()) {
                            imageUri = "file://" + cachePath;
                        }
                    } else {
                        imageUri = "file://" + path;
                    }
                } catch (Exception ex) {
                    // A failure while hashing or checking the cache file is only logged, leaving
                    // imageUri null.
                    ex.printStackTrace();
                }
            }
        }

        if (imageUri != null) {
            // Resource URIs use localOptions; every file URI, whether a downloaded cache file or a
            // plain path, uses uncachedOptions.
            if (UriUtils.isDrawableUri(imageUri)) {
                re = com.c.a.b.ImageLoader.getInstance().loadImageSync(imageUri, null, localOptions);
            } else {
                re = com.c.a.b.ImageLoader.getInstance().loadImageSync(imageUri, null, uncachedOptions);
            }
        }

        // Null when the input is a URL with no cached file, or when the loader yields nothing.
        return re;
    }

    /**
     * 同步加载图片
     * @param image
     * 图片（文件路径/资源编号/URL）
     * @param targetSize
     * 目标尺寸
     * @return Bitmap对象，根据图片而定
     */
    public final Bitmap loadBitmap(Object image, ImageSize targetSize) {
        // Same URI mapping as loadBitmap(Object); the only difference is that targetSize is passed
        // to loadImageSync instead of null.
        Bitmap re = null;

        String imageUri = null;
        // 为兼容不同类型，将资源编号、URL以及文件路径三种类型统一转换成URI
        // 其中，资源编号转换为"drawable://" + 资源编号
        // URL转换为"file://" + 硬盘缓存文件路径
        // 文件路径转换为"file://" + 文件路径
        // 若无法解析为资源编号，则视为文件路径或URL
        if (image instanceof Integer) {
            imageUri = "drawable://" + image;
        } else {
            String path = image.toString();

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
                re = com.c.a.b.ImageLoader.getInstance().loadImageSync(imageUri, targetSize, localOptions);
            } else {
                re = com.c.a.b.ImageLoader.getInstance().loadImageSync(imageUri, targetSize, uncachedOptions);
            }
        }

        return re;
    }

    /**
     * 加载图片；<br/>
     * 若为文件路径，则进行加载；若为URL且无本地缓存，则进行下载并返回null
     * @param image
     * 图片（URL或文件路径）
     * @param targetSize
     * 目标尺寸
     * @param onDownloadStart
     * 开始下载回调；当URL类型时，若图片没本地缓存，则开始下载；若为文件路径，则立即返回Bitmap，不会回调
     * @param onDownloaded
     * 下载结束回调
     * @return Bitmap对象，根据图片而定
     */
    public final Bitmap loadBitmap(String image, ImageSize targetSize, ActionCallback onDownloadStart, ActionCallback onDownloaded) {
        Bitmap re = null;

        // Only valid URLs take the download path; anything else, including digit strings, falls to
        // loadBitmap(Object, ImageSize).
        if (URLUtil.isValidUrl(image)) {
            // Built lazily here and in the other download methods, so the downloader keeps the
            // cacheDir that was set when it was first needed.
            if (downloader == null) {
                downloader = new ImageDownloader(cacheDir);
            }

            // URL需要先下载
            String cachePath = downloader.getCachePath(image);
            if (new File(cachePath).exists()) {
                re = loadBitmap(cachePath, targetSize);
            } else {
                // 不存在，则下载
                // 下载需要回调
                downloader.download(image, cachePath, onDownloaded, null);
                if (onDownloadStart != null) {
                    onDownloadStart.onAction(null);
                }
            }
        } else {
            // 否则，本地图片，直接读取
            re = loadBitmap(image, targetSize);
        }

        return re;
    }

    /**
     * 清除缓存
     */
    public final Bitmap loadResourceBitmap(int resId, ImageSize targetSize) {
        return loadBitmap(resId, targetSize);
    }

    /**
     * Does nothing until some method has created the downloader.
     */
    public final void clearCache() {
        if (downloader != null) {
            downloader.clearCache();
        }
    }

    /**
     * 显示图片；<br/>
     * 图片可为资源编号、URL或文件路径
     * @param image
     * 图片，URL或文件路径
     * @param view
     * 控件
     */
    public final void displayImage(Object image, ImageView view) {
        displayImage(image, view, null);
    }

    /**
     * 显示图片；<br/>
     * 可为资源编号、URL或文件路径
     * @param image
     * 图片，URL或文件路径
     * @param view
     * 控件
     * @param onLoaded
     * 回调；加载完成时以Message.obj返回位图
     */
    public final void displayImage(Object image, ImageView view, final ActionCallback onLoaded) {
        String imageUri = null;
        // Set only when a URL has no file in the disk cache; it selects cachedOptions.
        boolean useDiskCache = false;

        // 为兼容不同类型，将资源编号、URL以及文件路径三种类型统一转换成URI
        // 其中，资源编号转换为"drawable://" + 资源编号
        // URL转换为"file://" + 硬盘缓存文件路径
        // 文件路径转换为"file://" + 文件路径
        // 若无法解析为资源编号，则视为文件路径或URL
        if (image instanceof Integer) {
            imageUri = "drawable://" + image;
        } else {
            String path = image.toString();

            try {
                int resId = Integer.valueOf(path);
                imageUri = "drawable://" + resId;
            } catch (Exception e) {
                // 格式错误表示不是资源编号
                if (URLUtil.isValidUrl(path)) {
                    // 若缓存目录中已有该URL的文件，则为"file://" + 缓存文件路径
                    if (!TextUtils.isEmpty(cacheDir)) {
                        // This lookup is skipped when cacheDir is null or empty, so such a URL
                        // always goes online with its raw address.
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
            if (onLoaded != null) {
                // Adapts the loader's callback so onLoaded receives the bitmap as Message.obj.
                listener = new com.c.a.b.f.a(){

                    @Override
                    public final void a(Bitmap bitmap) {
                        Message msg = new Message();
                        msg.obj = bitmap;
                        onLoaded.onAction(msg);
                    }
                };
            }

            if (useDiskCache) {
                com.c.a.b.ImageLoader.getInstance().displayImage(imageUri, view, cachedOptions, listener);
            } else if (UriUtils.isDrawableUri(imageUri)) {
                com.c.a.b.ImageLoader.getInstance().displayImage(imageUri, view, localOptions, listener);
            } else {
                com.c.a.b.ImageLoader.getInstance().displayImage(imageUri, view, uncachedOptions, listener);
            }
        }
    }

    /**
     * 显示图片；<br/>
     * 仅当URL类型时才用。对于非URL类型，请使用
     * displayImage(Object, ImageView)方法
     * @param image
     * URL
     * @param view
     * 控件
     * @param onDisplayed
     * 下载完成并显示后回调
     * @param onError
     * 下载出错回调
     */
    public final void displayImage(Object image, ImageView view, ActionCallback onDisplayed, ActionCallback onError) {
        // Passes null as onDownloadStart.
        displayImage(image, view, null, onDisplayed, onError);
    }

    /**
     * 显示图片；<br/>
     * 仅当URL类型时才用。对于非URL类型，请使用
     * displayImage(Object, ImageView)方法
     * @param image
     * URL
     * @param view
     * 控件
     * @param onDownloadStart
     * 下载开始回调
     * @param onDisplayed
     * 下载完成并显示后回调
     * @param onError
     * 下载出错回调
     */
    public final void displayImage(final Object image, final ImageView view, ActionCallback onDownloadStart, final ActionCallback onDisplayed, final ActionCallback onError) {
        // The placeholder is shown at once, even when the image is already cached or local.
        view.setImageDrawable(placeholder);

        // 记录控件当前请求的URL，下载完成时若控件已请求其他URL，则放弃
        final String url = image.toString();
        // The tag is replaced with the new string, so a download that finishes for an earlier URL
        // on a reused view is dropped by the check in the callback.
        view.setTag(url);

        // 目前仅实现URL类型的逻辑
        // 本地文件、资源图片走默认
        if (URLUtil.isValidUrl(url)) {
            if (downloader == null) {
                downloader = new ImageDownloader(cacheDir);
            }

            // URL需要先下载
            String cachePath = downloader.getCachePath(url);
            if (new File(cachePath).exists()) {
                displayImage(cachePath, view, null);
            } else {
                // 不存在，则下载
                // 下载需要回调
                if (onDownloadStart != null) {
                    // Here onDownloadStart runs before the download is requested, the reverse of
                    // the order in loadBitmap(String, ...).
                    onDownloadStart.onAction(null);
                }

                downloader.download(url, new ActionCallback(){

                        @Override
                        public final void onAction(Message msg) {
                            // Only the first branch checks the tag. The cached and non-URL paths
                            // display straight away, and onDisplayed does not fire for them.
                            if (url.equals(view.getTag())) {
                                // Goes back through displayImage(Object, ImageView), which looks
                                // for cacheDir plus the URL hash; if that file is not there, the
                                // URL is loaded online with cachedOptions.
                                displayImage(url, view);
                                if (onDisplayed != null) {
                                    onDisplayed.onAction(null);
                                }
                            }
                        }
                    }, onError);
            }
        } else {
            displayImage(url, view, null);
        }
    }

    /**
     * 设置缓存目录
     * @param cacheDir
     * 缓存目录
     */
    public final void setCacheDir(String cacheDir) {
        // Later URI mapping sees the new directory at once, but a downloader already created was
        // constructed with the earlier value.
        this.cacheDir = cacheDir;
    }

    /**
     * 下载图片，不加载显示
     * @param url
     * 图片URL
     * @param onDownloaded
     * 下载完毕回调
     * @param onError
     * 出错时回调
     */
    public final void downloadImage(String url, ActionCallback onDownloaded, ActionCallback onError) {
        if (downloader == null) {
            downloader = new ImageDownloader(cacheDir);
        }

        // The file goes where the downloader chooses for this URL; unlike cacheImage, the URL is
        // not checked first.
        downloader.download(url, onDownloaded, onError);
    }

    /**
     * 下载图片，不加载显示
     * @param url
     * 图片URL
     * @param path
     * 文件存储路径
     * @param onDownloaded
     * 下载完毕回调
     * @param onError
     * 出错时回调
     */
    public final void downloadImage(String url, String path, ActionCallback onDownloaded, ActionCallback onError) {
        if (downloader == null) {
            downloader = new ImageDownloader(cacheDir);
        }

        // Writes to the given path instead of the downloader's cache path.
        downloader.download(url, path, onDownloaded, onError);
    }

    /**
     * 显示图片；<br/>
     * 图片可为资源编号、URL或文件路径；<br/>
     * 该方法不带回调
     * @param image
     * 图片
     * @param view
     * 控件
     */
    public final void showImage(Object image, ImageView view) {
        // Goes through the five-argument form, so the view gets the placeholder and a URL tag, and
        // onDownloadStart, onDisplayed and onError are all null.
        displayImage(image, view, null, null);
    }

    /**
     * 下载图片；用于预先获取图片<br/>
     * 仅当URL类型时才用。对于非URL类型，放弃
     * @param url
     * URL
     */
    public final void cacheImage(String url) {
        // The downloader is created even when url is not a valid URL and nothing is downloaded.
        if (downloader == null) {
            downloader = new ImageDownloader(cacheDir);
        }

        if (URLUtil.isValidUrl(url)) {
            // Uses the same target as the cache checks in loadBitmap(String, ...) and the
            // five-argument displayImage, so a later call there finds the file and skips the
            // download.
            downloader.download(url, downloader.getCachePath(url), null, null);
        }
    }
}
