/*
 * Stitches a list of picture files into one panorama through native routines loaded in the
 * constructor, crops it and hands it back as a Bitmap through a StitchListener. stitchAndSave is
 * the entry point: it reports onStart, stitches via stitchInChunks, writes the cropped result to a
 * timestamped JPEG in the stitch cache directory, decodes it and deletes the file. Sets of more
 * than 12 files are stitched in overlapping halves whose temporary results are then stitched
 * together, and singlePass records whether that happened. A listener must be set first, as it is
 * used without a null check.
 */
package com.torrodor.panorama;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class Stitcher {
    private StitchListener listener;
    private int width;
    private int height;
    private Activity activity;
    /**
     * Reset to true by each stitchAndSave, cleared only when chunking runs, and passed to
     * onFailed.
     */
    private boolean singlePass = true;
    private File cacheDir;

    private static int stitch(long out, String[] paths, int mode) {
        return StitcherNative.stitch(out, paths, mode);
    }

    /**
     * The native stitch writes into the Mat at ret.nativeObj; any status other than 1 frees it and
     * yields null.
     */
    private Mat stitchFiles(List<File> files) {
        Mat ret = new Mat(this.width, this.height, org.opencv.core.a.c);
        String[] paths = new String[files.size()];
        int k = 0;
        for (File file : files) {
            paths[k] = file.getAbsolutePath();
            k++;
        }
        int status = stitch(ret.nativeObj, paths, 1);
        if (status != 1) {
            ret.release();
            return null;
        }
        return ret;
    }

    private Mat stitchInChunks(List<File> files, boolean reversePass) {
        int cnt = files.size();
        if (!reversePass && cnt > 12) {
            // Large sets are stitched in parts first, then the partial results are stitched together.
            this.singlePass = false;
            // Example with 15 files: step is 8, so the chunks are files 0-7 and then 7-14, the
            // last one taken back from the end to keep step files, and the two results are
            // stitched as a pair. A failed chunk moves the window forward by one file instead of a
            // full step.
            int step = (cnt / 2) + (cnt % 1) + 1;
            List<File> tmpList = new ArrayList<>();
            int position = 0;
            int newPos;
            do {
                List<File> subList = new ArrayList<>();
                newPos = position + step;
                if (newPos > cnt) {
                    subList.addAll(files.subList(cnt - step, cnt));
                } else {
                    subList.addAll(files.subList(position, newPos));
                }
                Mat rst = stitchFiles(subList);
                if (rst != null) {
                    String tmpFileName = "smart" + tmpList.size();
                    if (!this.cacheDir.exists()) {
                        this.cacheDir.mkdir();
                    }
                    String tmpPath = this.cacheDir.getAbsolutePath() + File.separator + tmpFileName + ".jpg";
                    File tmpFile = new File(tmpPath);
                    tmpList.add(tmpFile);
                    Imgcodecs.imwrite(tmpPath, rst);
                    rst.release();
                    position += step;
                } else {
                    position++;
                }
            } while (newPos < cnt);
            Mat finalRst = stitchInChunks(tmpList, false);
            for (File file : tmpList) {
                file.delete();
            }
            return finalRst;
        }
        // Otherwise the set goes in one call, and a pair is tried up to twice.
        if (cnt != 2) {
            return stitchFiles(files);
        }
        // A pair of images gets a second attempt when the first one fails.
        Mat rst2 = stitchFiles(files);
        if (rst2 != null) {
            return rst2;
        }
        return stitchFiles(files);
    }

    private static void crop(long address) {
        StitcherNative.crop(address);
    }

    public interface StitchListener {
        void onFailed(boolean singlePass);

        void onStart();

        void onStitched(Bitmap bitmap);
    }

    /**
     * Library load errors are only printed, so construction still completes.
     */
    public Stitcher(Activity activity, int width, int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.cacheDir = new File(activity.getExternalCacheDir() + File.separator + "stitch");
        try {
            com.galnovio.base.loader.NativeLoader.loadLibrary("opencv_java3");
            com.galnovio.base.loader.NativeLoader.loadLibrary("panorama_stitcher_v1.8");
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
        }
    }

    public final void setListener(StitchListener l) {
        this.listener = l;
    }

    public final void stitchAndSave(List<File> inList, boolean reversePass) {
        Bitmap ret = null;
        // An empty list gets no callback at all, not even onStart.
        if (!inList.isEmpty()) {
            this.singlePass = true;
            this.listener.onStart();
            new StringBuilder("Done writing disk. Starting stitching ").append(inList.size()).append(" images");
            Mat dst = stitchInChunks(inList, reversePass);
            if (dst != null) {
                crop(dst.nativeObj);
                Date d = new Date();
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.TRADITIONAL_CHINESE);
                if (!this.cacheDir.exists()) {
                    this.cacheDir.mkdir();
                }
                String fn = this.cacheDir.getPath() + File.separator + "pano" + s.format(d) + ".jpg";
                Imgcodecs.imwrite(fn, dst);
                dst.release();
                File tmpFile = new File(fn);
                // The file is decoded only if it exists; the bitmap, or null after any failure,
                // decides between onStitched and onFailed, and the file is deleted either way.
                if (tmpFile.isFile() && tmpFile.getFreeSpace() > 0) {
                    ret = BitmapFactory.decodeFile(fn);
                }
                tmpFile.delete();
            }
            if (ret != null) {
                this.listener.onStitched(ret);
            } else {
                this.listener.onFailed(this.singlePass);
            }
        }
    }
}
