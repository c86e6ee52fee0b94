/*
 * Loads thumbnails for PhotoRef items into ImageViews inside a container, using a three-thread
 * pool created on first use. showThumbnail first checks a lookup keyed by resolveUri. On a miss it
 * tags the view with the photo and queues a task that waits while paused, stops if the view's tag
 * no longer equals the photo, then loads from the thumbnail cache file, the local path or the
 * original uri, rotating or saving the result where needed. The task then posts refreshView to
 * handler, which finds the view by tag in the container and shows the bitmap from the same lookup.
 */
package com.galnovio.wonderfie.photo.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c.a.b.DisplayImageOptions;
import com.c.a.b.a.ImageScaleType;
import com.c.a.b.a.ImageSize;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.photo.object.AlbumRepository;
import com.galnovio.wonderfie.photo.object.PhotoRef;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缩略图加载器
 */
public final class ThumbnailLoader {
    /** 缩略图载入回调 */
    public ThumbnailListener listener;
    /**
     * Created lazily in showThumbnail and set back to null by release, so a later showThumbnail
     * builds a fresh pool.
     */
    private ExecutorService executor;
    DisplayImageOptions options;
    ViewGroup container;
    ImageSize imageSize;
    /** 默认加载图 */
    Drawable loadingDrawable;
    /**
     * Bound to the looper of the thread that constructs the loader, so posted refreshView calls
     * run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Checked by each task before it loads, so pause holds back only tasks that have not yet
     * started loading.
     */
    boolean paused = false;
    final Object pauseLock = new Object();

    /**
     * 构造函数；缩略图加载器
     * @param container
     * 容器
     * @param imageSize
     * 缩略图尺寸
     */
    public ThumbnailLoader(ViewGroup container, ImageSize imageSize) {
        this.imageSize = imageSize;
        this.container = container;

        loadingDrawable = new ColorDrawable(Color.parseColor("#f0f0f0"));
        options = new DisplayImageOptions.Builder().a(true).b(false).imageScaleType(ImageScaleType.e).a(loadingDrawable).a().bitmapConfig(Config.ARGB_8888).build();
    }

    /**
     * The lookup in loadFromCache and the store of a rotated bitmap both go through this key, so
     * they meet only when given the same path.
     */
    private String resolveUri(String path) {
        return com.c.a.c.d.a(FileUtils.toUri(path), imageSize);
    }

    /**
     * 刷新容器中以该图片为tag的控件
     * @param photo
     * 图片
     */
    private void refreshView(PhotoRef photo) {
        if (container != null) {
            // showThumbnail sets this tag, so a view already rebound to another photo, or cleared
            // after a cache hit, is not found.
            View view = container.findViewWithTag(photo);
            if (view != null && view instanceof ImageView) {
                // Rereads through the lookup instead of using the task's bitmap; if nothing is
                // found, the loading drawable is shown.
                Bitmap bitmap = loadFromCache(photo);
                if (bitmap != null) {
                    ((ImageView) view).setImageBitmap(bitmap);
                    view.setTag(photo);
                } else {
                    ((ImageView) view).setImageDrawable(loadingDrawable);
                }
            }
        }
    }

    /**
     * 从内存缓存中读取缩略图，若无则返回null
     * @param photo
     * 图片
     * @return
     * Bitmap图片
     */
    public final Bitmap loadFromCache(PhotoRef photo) {
        // The local path is preferred, so a photo whose local path was set by a task is keyed by
        // that path from then on.
        String path = photo.getLocalPath();
        if (TextUtils.isEmpty(path)) {
            path = photo.getUri();
        }

        Bitmap re = null;
        if (!TextUtils.isEmpty(path)) {
            re = com.c.a.b.ImageLoader.getInstance().b().a(resolveUri(path));
        }

        return re;
    }

    /**
     * 暂停加载
     */
    public final void pause() {
        paused = true;
    }

    /**
     * 恢复加载
     */
    public final void resume() {
        paused = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /**
     * 加入到Loader的任务队列中，读取原始大图进行压缩后放入内存中，并直接通知控件
     * @param view
     * 控件
     * @param photo
     * 图片
     */
    public final void showThumbnail(final ImageView view, final PhotoRef photo) {
        Bitmap cache = loadFromCache(photo);
        if (cache != null) {
            view.setImageBitmap(cache);
            // Clearing the tag makes any task still queued for this view see a null tag and skip
            // its work.
            view.setTag(null);
        } else {
            view.setImageDrawable(loadingDrawable);
            // Marks which photo the view now wants; tasks compare against it with equals.
            view.setTag(photo);

            if (executor == null) {
                executor = Executors.newFixedThreadPool(3);
            }

            executor.execute(new Runnable(){

                    @Override
                    public final void run() {
                        // Tasks block here while paused; resume's notifyAll wakes them, and the
                        // loop rechecks paused in case pause was called again. Anything thrown by
                        // wait is caught and ignored, and the loop retries.
                        synchronized (pauseLock) {
                            while (paused) {
                                try {
                                    pauseLock.wait();
                                } catch (Throwable t) {
                                }
                            }
                        }

                        // 先比较内容，若tag存在且内容一致，则表示控件无冲突，出现冲突不展示
                        if (view != null && view.getTag() != null && view.getTag() instanceof PhotoRef && ((PhotoRef)view.getTag()).equals(photo)) {
                            // 本地路径
                            String localpath = photo.getLocalPath();
                            String cachePath = null;
                            boolean isCache = false;
                            // isLoaded stays true when a local file path is known; false means the
                            // original uri is read.
                            boolean isLoaded = true;
                            // 缓存文件存在时优先使用
                            if (!TextUtils.isEmpty(photo.getUri())) {
                                // For example, when the cache file exists, localpath becomes that
                                // file and isCache is true, so the bitmap is shown without
                                // rotation or saving.
                                cachePath = AlbumRepository.cachePath(photo.getUri());
                                if (new File(cachePath).exists()) {
                                    photo.setLocalPath(cachePath);
                                    isCache = true;

                                    localpath = cachePath;
                                }
                            }
                            if (TextUtils.isEmpty(localpath)) {
                                // 最后原始图片
                                localpath = photo.getUri();
                                isLoaded = false;
                            }

                            if (!TextUtils.isEmpty(localpath)) {
                                Bitmap tmp = com.c.a.b.ImageLoader.getInstance().loadImageSync(FileUtils.toUri(localpath), imageSize, options);
                                if (tmp != null) {
                                    if (isLoaded) {
                                        if (!isCache) {
                                            // 原图可能带有旋转角度，旋转后放入内存缓存
                                            int rotation = BitmapFileUtils.getRotation(photo.getUri());
                                            if (rotation != 0) {
                                                Bitmap _tmp = BitmapFileUtils.rotate(tmp, rotation);
                                                com.c.a.b.ImageLoader.getInstance().b().a(resolveUri(localpath), _tmp);

                                                // The unrotated bitmap is recycled only after the
                                                // rotated copy has replaced it in tmp.
                                                tmp.recycle();
                                                tmp = _tmp;
                                            }
                                        }
                                    } else {
                                        // 未缓存时保存缩略图文件
                                        if (!isCache) {
                                            // Reached only when there was no local path and no
                                            // cache file; localpath is the non-empty uri here, so
                                            // cachePath was set, and next time the saved file is
                                            // taken as a cache hit.
                                            try {
                                                BitmapFileUtils.save(tmp, cachePath);
                                                // In this branch localpath is the photo's uri, so
                                                // that uri is recorded as its local path.
                                                photo.setLocalPath(localpath);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                if (tmp != null) {
                                    // Posted only after a bitmap was obtained; on failure the view
                                    // keeps the loading drawable.
                                    handler.post(new Runnable() {

                                        @Override
                                        public final void run() {
                                            refreshView(photo);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
        }
    }

    /**
     * 释放资源
     */
    public final void release() {
        if (executor != null) {
            // Tasks already queued still run after shutdown; a new showThumbnail call creates a
            // new pool.
            executor.shutdown();
            executor = null;
        }
    }

    public static interface ThumbnailListener{
    }
}
