/*
 * Saves camera images and optional beauty-filtered copies, either directly through process and
 * saveBytes or through a queue drained by one background worker at a time. process writes a Bitmap
 * the caller already holds. saveBytes writes raw JPEG bytes first and decodes them back when a
 * beauty copy is needed. enqueue leaves beauty work on an already stored JPEG to ImageProcessor$1.
 * process and saveBytes cap the target shorter side at the task width and at 1.8 times the screen
 * width, then call applyBeauty, which runs BeautyJni on an OpenCV Mat and writes the result to the
 * task's beauty path.
 */
package com.galnovio.wonderfie.processing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.galnovio.graphlibray.jni.BeautyJni;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.photo.ImageSaver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public final class ImageProcessor {
	/**
	 * Created lazily by getInstance.
	 */
	private static ImageProcessor instance;
	/**
	 * The running drain thread, or null. It is set only in startWorker and cleared by the worker
	 * itself, both under this object's lock.
	 */
	Thread worker;
	/**
	 * Cap on the target shorter side as a multiple of the screen width, used by process and
	 * saveBytes; the worker uses its own literal 1.8.
	 */
	private float scaleFactor = 1.8F;
	private BeautyJni beautyJni = new BeautyJni();
    /**
     * Holds at most 100 waiting tasks; enqueue's put blocks the caller while it is full.
     */
    ArrayBlockingQueue<ImageTask> taskQueue = new ArrayBlockingQueue<ImageTask>(100);
    /**
     * Decoder used only by the worker.
     */
    ImageLoader bitmapLoader = new ImageLoader(Bitmap.Config.ARGB_8888);
	
	private ImageProcessor() {
	}

    /**
     * Scales so the shorter side becomes shorterSide, keeping the aspect ratio and rounding up; it
     * also enlarges when shorterSide is bigger. For example, 3000x4000 with shorterSide 1500 gives
     * ratio 2 and 1500x2000. Square bitmaps use the height.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int shorterSide) {
        float ratio;
        if(bitmap.getWidth() < bitmap.getHeight()) {
            ratio = (float)bitmap.getWidth()/shorterSide;
        } else {
            ratio = (float)bitmap.getHeight()/shorterSide;
        }
        return Bitmap.createScaledBitmap(bitmap, (int)Math.ceil(bitmap.getWidth()/ratio), (int)Math.ceil(bitmap.getHeight()/ratio), false);
    }

    /**
     * Same sizing as scaleBitmap, but computed from the bounds already in options, so the file is
     * decoded straight at the target size.
     */
    private static Bitmap decodeScaled(File file, BitmapFactory.Options options, int shorterSide) throws FileNotFoundException {
        float ratio;
        if(options.outWidth < options.outHeight) {
            ratio = (float)options.outWidth/shorterSide;
        } else {
            ratio = (float)options.outHeight/shorterSide;
        }
        return BitmapFileUtils.decodeFile(file, (int)Math.ceil(options.outWidth/ratio), (int)Math.ceil(options.outHeight/ratio));
    }
	
	public static ImageProcessor getInstance() {
		if (instance == null) {
			instance = new ImageProcessor();
		}
		return instance;
	}

    /**
     * Maps 90, 180 and 270 degrees to EXIF orientation values 6, 3 and 8. Any other value sets no
     * tag but still saves the attributes. Failures are printed, not thrown.
     */
    private static void setExifOrientation(String filename, int degrees) {
        try {
            ExifInterface exif = new ExifInterface(filename);
            if (degrees == 90) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
            } else if (degrees == 180) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
            } else if (degrees == 270) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
            }
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Does nothing when both levels are 0. The result Mat is freed before saving, and the
	 * orientation is written after the JPEG is saved, because saving writes a fresh file.
	 *
	 * @return true when the beauty copy was saved
	 */
	final boolean applyBeauty(ImageTask imageTask) {
        int skinLevel = imageTask.getSkinLevel();
        int smoothLevel = imageTask.getSmoothLevel();
        if (skinLevel != 0 || smoothLevel != 0) {
			BeautyJni beautyJni = this.beautyJni;
			Bitmap bitmap = imageTask.getBitmap();
			Mat mat = new Mat();
			// Works on whatever bitmap the caller last stored on the task.
			Utils.bitmapToMat(bitmap, mat);
			Mat resultMat = new Mat();
			// The smooth level is passed before the skin level, the reverse of the order they are
			// read in above, and the last argument is 0.
			beautyJni.beautySkin(mat.a_4, resultMat.a_4, smoothLevel, skinLevel, 0);
			
			Bitmap resultBitmap = Bitmap.createBitmap(resultMat.h(), resultMat.g(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(resultMat, resultBitmap);
			resultMat.c();
			mat.c();
			String filePath = imageTask.getBeautyPath();
			try {
				BitmapFileUtils.saveBitmap(resultBitmap, filePath, imageTask.getBeautyQuality());
				// An orientation of -1 or 0 writes no tag; a value such as 90 is written onto the
				// saved beauty file.
				if (imageTask.getOrientation() != -1 && imageTask.getOrientation() != 0) {
					setExifOrientation(filePath, imageTask.getOrientation());
				}
				DensityUtil.scanFiles(WFApp.getInstance(), new String[] {filePath}, true);
				ImageSaver.refresh();
				// Only a completed save returns true. An IOException falls through to false, and
				// the worker and saveBytes then keep the source JPEG.
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

    /**
     * Saves the task's in-memory bitmap as the original when asked, then, for beauty tasks,
     * downsizes it and runs applyBeauty. Every failure is printed and swallowed.
     */
    public final void process(ImageTask imageTask) {
        if (imageTask.isSaveOriginal()) {
            Bitmap bitmap = imageTask.getBitmap();
            String filePath = imageTask.getOriginalPath();
            int quality = imageTask.getQuality();
            try {
                BitmapFileUtils.saveBitmap(bitmap, filePath, quality);
                DensityUtil.scanFiles(WFApp.getInstance(), new String[] {filePath}, true);
                ImageSaver.refresh();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 仅当存在图像特效效果时
        if (imageTask.hasBeauty()) {
            ActivityTracker.getInstance();
            // The screen width needs an Activity; with none on top, resizing is skipped and
            // applyBeauty gets the bitmap at full size.
            BaseActivity topActivity = ActivityTracker.getTopActivity();
            if (topActivity != null) {
                Bitmap bitmap = imageTask.getBitmap();
                int deviceWidth = ScreenUtils.getScreenWidth(topActivity);
                // 仅当需要调整图片尺寸时（短边超过目标尺寸时缩放到目标尺寸，目标尺寸不超过屏幕宽的 1.8 倍）
                try {
                    // For example, a task width of 2000 on a 1080-wide screen is capped at
                    // (int)(1080*1.8)=1944, and a 3000x4000 bitmap then scales to 1944 on its
                    // short side.
                    int shorterSide = imageTask.getWidth();
                    if (shorterSide > deviceWidth * scaleFactor) {
                        shorterSide = (int) (deviceWidth * scaleFactor);
                    }
                    // A square bitmap never counts as needing a resize, since both tests need
                    // unequal sides.
                    boolean needResize = (bitmap.getWidth() < bitmap.getHeight() && bitmap
                            .getWidth() > shorterSide)
                            || (bitmap.getWidth() > bitmap.getHeight() && bitmap
                            .getHeight() > shorterSide);
                    if (needResize) {
                        Bitmap dstBitmap = scaleBitmap(bitmap, shorterSide);
                        imageTask.setBitmap(dstBitmap);
                        // The old bitmap is recycled only after the task holds the new one, so the
                        // task is not left pointing at a recycled bitmap.
                        bitmap.recycle();
                        System.gc();
                    }
                } catch (OutOfMemoryError e) {
                    // This retry has no needResize check, so it scales to the plain screen width
                    // whatever the bitmap's size.
                    e.printStackTrace();
                    try {
                        Bitmap dstBitmap = scaleBitmap(bitmap, deviceWidth);
                        imageTask.setBitmap(dstBitmap);
                        bitmap.recycle();
                        System.gc();
                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                    }
                }
            }
            try {
                // Runs whether or not resizing succeeded.
                applyBeauty(imageTask);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the raw bytes to the original path first, because the beauty step decodes them back
     * from that file.
     */
    public final void saveBytes(ImageTask imageTask, byte[] data) {
        try {
            File destiny = new File(imageTask.getOriginalPath());
            FileOutputStream fos = new FileOutputStream(destiny);
            fos.write(data, 0, data.length);
            fos.flush();
            fos.close();
            // Only with save-original is the orientation tagged and the file scanned and
            // refreshed; otherwise the file serves as the beauty step's source.
            if (imageTask.isSaveOriginal()) {
                if (imageTask.getOrientation() != -1
                        && imageTask.getOrientation() != 0) {
                    setExifOrientation(imageTask.getJpegPath(), imageTask.getOrientation());
                }
                DensityUtil.scanFiles(WFApp.getInstance(),
                        new String[]{imageTask.getJpegPath()}, true);
                ImageSaver.refresh();
            }
            if (imageTask.hasBeauty()) {
                ActivityTracker.getInstance();
                BaseActivity topActivity = ActivityTracker.getTopActivity();
                if (topActivity != null) {
                    int deviceWidth = ScreenUtils.getScreenWidth(topActivity);
                    try {
                        BitmapFactory.Options options = BitmapFileUtils
                                .decodeBounds(destiny);
                        int shorterSide = imageTask.getWidth();
                        if (shorterSide > deviceWidth * scaleFactor) {
                            shorterSide = (int) (deviceWidth * scaleFactor);
                        }
                        // The target is lowered to the file's own shorter side, so this path only
                        // scales down: a 1200x1600 file with target 1944 decodes at 1200x1600.
                        // Square files skip both checks and keep the target.
                        if (options.outWidth < options.outHeight) {
                            if (options.outWidth < shorterSide) {
                                shorterSide = options.outWidth;
                            }
                        } else if (options.outWidth > options.outHeight) {
                            if (options.outHeight < shorterSide) {
                                shorterSide = options.outHeight;
                            }
                        }
                        Bitmap bitmap = decodeScaled(destiny, options,
                                shorterSide);
                        imageTask.setBitmap(bitmap);
                        System.gc();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Any other decode failure retries once with the screen width as the
                        // target.
                        e.printStackTrace();
                        try {
                            BitmapFactory.Options options = BitmapFileUtils
                                    .decodeBounds(destiny);
                            Bitmap bitmap = decodeScaled(destiny, options,
                                    deviceWidth);
                            imageTask.setBitmap(bitmap);
                            System.gc();
                        } catch (OutOfMemoryError o) {
                            o.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }
                    }
                }
                // applyBeauty runs even when no top Activity was found, using whatever bitmap the
                // task already holds.
                boolean beautyDone = false;
                try {
                    beautyDone = applyBeauty(imageTask);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!imageTask.isSaveOriginal() && beautyDone) {
                    // The original file is not wanted once the beauty copy is saved, so it is
                    // deleted right away.
                    destiny.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only starts a worker if none is running. The worker clears the field when it finds the queue
     * empty, or starts a new worker for a task put after its last poll.
     */
    public final void enqueue(String jpegPath, int width, int height) {
        ImageTask imageTask = new ImageTask(jpegPath, width, height);
        try {
            // put blocks while 100 tasks are waiting; if it is interrupted the task is dropped,
            // but a worker is still started.
            taskQueue.put(imageTask);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        startWorker();
    }

    /** Starts a worker unless one is running; the one place that makes workers. */
    final synchronized void startWorker() {
        // Because this method is synchronized, the check cannot interleave with the worker's
        // finally block, which runs under the same lock.
        if (worker == null) {
            worker = new Thread(new ImageProcessor$1(this));
            worker.start();
        }
    }
}
