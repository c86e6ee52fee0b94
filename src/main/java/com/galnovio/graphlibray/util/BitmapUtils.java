package com.galnovio.graphlibray.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap and resource helpers of the graph library.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Copies an asset into dir/name.
     */
    public static boolean copyAssetFile(Context context, String asset, String dir, String name) {
        try {
            new File(dir).mkdirs();
            return copy(context.getAssets().open(asset), new File(dir, name));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a raw resource into the file.
     */
    public static boolean copyRawResource(Context context, int resId, File target) {
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            return copy(context.getResources().openRawResource(resId), target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } finally {
            out.close();
            in.close();
        }
    }
}
