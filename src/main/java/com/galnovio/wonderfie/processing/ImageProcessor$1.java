/*
 * Background worker for ImageProcessor. For each queued task it either runs the beauty step on the
 * stored JPEG or passes the JPEG to DensityUtil.scanFiles. For beauty tasks it reads only the
 * JPEG's bounds, works out a decode size from them and the task's width or height, decodes with
 * the shared bitmapLoader and hands the bitmap to applyBeauty. At the end it refreshes ImageSaver
 * once and, holding the processor's lock, clears worker and starts a new one if tasks remain.
 */
package com.galnovio.wonderfie.processing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.c.a.b.a.e;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.photo.ImageSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Drains taskQueue and stops as soon as poll finds it empty. A task queued right after that, while
 * this worker was still set, is taken by a new worker.
 */
final class ImageProcessor$1 implements Runnable {
    final ImageProcessor imageProcessor;

    ImageProcessor$1(ImageProcessor imageProcessor) {
        this.imageProcessor = imageProcessor;
    }

    @Override
    public final void run() {
        ImageTask imageTask;
        try {
        while (true) {
            // poll returns null instead of blocking on an empty queue, and that ends the loop.
            imageTask = imageProcessor.taskQueue.poll();
            if (imageTask == null) {
                break;
            }
            if (imageTask.hasBeauty()) {
                boolean beautyDone = false;
                try {
                    File jpeg = new File(imageTask.getJpegPath());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the bounds are read, without decoding pixels, so outWidth and outHeight
                    // give the stored JPEG's size.
                    options.inJustDecodeBounds = true;
                    BitmapFactory
                            .decodeStream(new FileInputStream(jpeg),
                                    null, options);
                    int w, h;
                    // The JPEG's shorter side is sized to 1.8 times a task dimension and the other
                    // side keeps the aspect ratio. For example, a 3600x2700 JPEG with a task width
                    // of 1000 (narrower than tall) gives h=1800, ratio 1.5 and w=2400. Square and
                    // portrait JPEGs take the else branch, which fixes w instead.
                    if (options.outWidth > options.outHeight) {
                        if (imageTask.getWidth() < imageTask.getHeight()) {
                            h = (int) Math.ceil(imageTask.getWidth()
                                    * 1.8);
                            float ratio = (float) options.outHeight
                                    / h;
                            w = (int) Math.ceil(options.outWidth
                                    / ratio);
                        } else {
                            h = (int) Math.ceil(imageTask.getHeight()
                                    * 1.8);
                            float ratio = (float) options.outHeight
                                    / h;
                            w = (int) Math.ceil(options.outWidth
                                    / ratio);
                        }
                    } else {
                        if (imageTask.getWidth() < imageTask.getHeight()) {
                            w = (int) Math.ceil(imageTask.getWidth()
                                    * 1.8);
                            float ratio = (float) options.outWidth
                                    / w;
                            h = (int) Math.ceil(options.outHeight
                                    / ratio);
                        } else {
                            w = (int) Math.ceil(imageTask.getHeight()
                                    * 1.8);
                            float ratio = (float) options.outWidth
                                    / w;
                            h = (int) Math.ceil(options.outHeight
                                    / ratio);
                        }
                    }
                    // w and h are passed to the loader as the size to decode at.
                    Bitmap bitmap = imageProcessor.bitmapLoader.loadBitmap(jpeg,
                            new e(w, h));
                    // A photo that can't be decoded gets no beauty copy; the batch goes on.
                    if (bitmap != null) {
                        imageTask.setBitmap(bitmap);
                        beautyDone = imageProcessor.applyBeauty(imageTask);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Without save-original, the source JPEG is deleted only if the beauty step
                // completed.
                if (!imageTask.isSaveOriginal() && beautyDone) {
                    FileUtils.delete(imageTask.getJpegPath());
                } else {
                    DensityUtil.scanFiles(WFApp.getInstance(),
                            new String[]{imageTask.getJpegPath()}, true);
                }
            } else {
                DensityUtil.scanFiles(WFApp.getInstance(),
                        new String[]{imageTask.getJpegPath()}, true);
            }
        }
        } finally {
        // Runs once per worker, after the last task or after an exception.
        ImageSaver.refresh();
        // This lock is the same one startWorker holds, so clearing the field and the empty check
        // cannot interleave with an enqueue starting a worker.
        synchronized (imageProcessor) {
            imageProcessor.worker = null;
            if (!imageProcessor.taskQueue.isEmpty()) {
                imageProcessor.startWorker();
            }
        }
        }
    }
}
