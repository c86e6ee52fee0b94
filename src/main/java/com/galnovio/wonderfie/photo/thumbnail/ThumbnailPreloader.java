/*
 * Fills the thumbnail cache files for one album ahead of time on a background thread, so
 * ThumbnailLoader later finds them as cache hits. startPreloading sizes thumbnails from the screen
 * width and runs preloadFirstAlbum. That method walks the first album of type 0 and, for each
 * image with neither a cache file nor an existing local file, loads the original and saves it to
 * AlbumRepository.cachePath.
 */
package com.galnovio.wonderfie.photo.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.c.a.b.DisplayImageOptions;
import com.c.a.b.a.ImageScaleType;
import com.c.a.b.a.ImageSize;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.photo.object.AlbumItem;
import com.galnovio.wonderfie.photo.object.AlbumRepository;
import com.galnovio.wonderfie.photo.object.ImageItem;
import com.galnovio.wonderfie.photo.object.PhotoRef;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 缩略图预加载
 */
public final class ThumbnailPreloader {
    private ImageSize imageSize;
    private Drawable placeholder;
    private DisplayImageOptions options;

    /**
     * 构造函数；部分缩略图预加载；预加载第一个相册，不处理其他
     * @param imageSize
     * 缩略图尺寸
     */
    public ThumbnailPreloader(ImageSize imageSize) {
        this.imageSize = imageSize;
        placeholder = new ColorDrawable(Color.parseColor("#f0f0f0"));
        // Built with the same builder calls and ARGB_8888 config as ThumbnailLoader's options.
        options = new DisplayImageOptions.Builder().a(true).b(false).imageScaleType(ImageScaleType.e).a(placeholder).a().bitmapConfig(Config.ARGB_8888).build();
    }

    /**
     * 在线程中开始预加载缩略图
     * @param context
     * Context
     */
    public static void startPreloading(Context context) {
        // One tenth of the screen width, e.g. a width of 1080 pixels gives a 108 by 108 target
        // size.
        final int size = ScreenUtils.getScreenWidth(context) / 10;

        // The loading below is synchronous, so it runs on its own thread and this method returns
        // at once.
        new Thread(new Runnable(){

                @Override
                public final void run() {
                    ThumbnailPreloader preloader = new ThumbnailPreloader(new ImageSize(size, size));
                    preloader.preloadFirstAlbum();
                }
            }).start();
    }

    /**
     * 预加载第一个相册
     */
    public final void preloadFirstAlbum() {
        List<AlbumItem> albums = AlbumRepository.listAlbums(true);
        // An empty album list ends the method without work.
        if (albums.size() > 0) {
            AlbumItem firstAlbum = null;
            for (AlbumItem album: albums) {
                // 查找第一个类型为0的相册
                if (album.getType() == 0) {
                    firstAlbum = album;
                    break;
                }
            }

            // Only the first album of type 0 is processed; if no album has that type, nothing is
            // preloaded.
            if (firstAlbum != null) {
                // 为未缓存的图片生成缩略图缓存
                List<ImageItem> images = firstAlbum.getImages();
                if (images != null) {
                    for (ImageItem image: images) {
                        PhotoRef photo = new PhotoRef();
                        photo.setUri(image.getUri());
                        photo.setLocalPath(image.getLocalPath());


                        // 首选缓存
                        String cacheFile = AlbumRepository.cachePath(photo.getUri());
                        // An image whose cache file already exists is skipped.
                        if (!new File(cacheFile).exists()) {
                            // 其次缩略图
                            if (TextUtils.isEmpty(photo.getLocalPath()) || !new File(photo.getLocalPath()).isFile()) {
                                // 最后加载原图文件
                                String path = photo.getUri();
                                // Reached only when the local path is empty or not a file; the
                                // original uri is decoded at imageSize.
                                Bitmap bitmap = com.c.a.b.ImageLoader.getInstance().loadImageSync(FileUtils.toUri(path), imageSize, options);
                                if (bitmap != null) {
                                    try {
                                        // A failed save is only logged, and the loop goes on with
                                        // the next image; a null bitmap saves nothing.
                                        BitmapFileUtils.save(bitmap, cacheFile);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
