/*
 * Static bitmap and file helpers. They recycle a bitmap only when it is still live, read the
 * screen height through ScreenUtils, and copy an asset or raw resource into a file with
 * FileUtils.saveStream once the target folder has been made.
 */
package com.galnovio.graphlibray.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ScreenUtils;

import java.io.File;
import java.io.IOException;

/**
 * Bitmap and resource helpers of the graph library.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    /**
     * Copies an asset into dir/name.
     */
    public static boolean copyAssetFile(Context context, String asset, String dir, String name) {
        try {
            // The mkdirs result is not checked, since an existing folder also returns false.
            new File(dir).mkdirs();
            return FileUtils.saveStream(context.getAssets().open(asset), new File(dir, name).getPath());
        } catch (IOException e) {
            // An IOException, for example from a missing asset name, is logged and turned into
            // false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a raw resource into the file.
     */
    public static boolean copyRawResource(Context context, int resId, File target) {
        // getParentFile is null for a bare file name, and then there is no folder to create.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        return FileUtils.saveStream(context.getResources().openRawResource(resId), target.getPath());
    }
}
