package com.galnovio.wonderfie.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reading, rotating and writing bitmap files.
 */
public final class BitmapFileUtils {

    private BitmapFileUtils() {
    }

    /**
     * @return the file's width and height in outWidth/outHeight, without decoding the pixels
     */
    public static BitmapFactory.Options decodeBounds(File file) throws FileNotFoundException {
        // BitmapFactory quietly returns null for a missing file, so it is checked first.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled; an undecodable file leaves them at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /**
     * Decodes the file scaled to width x height.
     */
    public static Bitmap decodeFile(File file, int width, int height) throws FileNotFoundException {
        BitmapFactory.Options options = decodeBounds(file);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the power-of-two sample while the result stays at least the target. For
        // 4000x3000 to 1000x750 the sample is 4, which decodes 1000x750 and needs no scaling.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // An unreadable file is reported as not found, too.
        if (bitmap == null) {
            throw new FileNotFoundException(file.getPath());
        }
        // An exact size skips the scaled copy.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        // The aspect ratio is not kept; the picture is stretched to width x height.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes PNG when the path ends with .png, JPEG otherwise.
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is ignored; a missing folder shows up as an IOException from
            // the stream.
            file.getParentFile().mkdirs();
        }
        // ".PNG" counts too. PNG ignores quality.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, quality, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
    }

    public static void save(Bitmap bitmap, String path) throws IOException {
        // JPEG quality 90, unless the path ends with .png.
        saveBitmap(bitmap, path, 90);
    }

    /**
     * @return the EXIF rotation in degrees of a local file, 0 when it has none
     */
    public static int readRotation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (o == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @return the EXIF rotation of a file address or path
     */
    public static int getRotation(String uri) {
        return readRotation(uri != null && uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 degrees the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * @return what the view shows, drawn into a new bitmap of its size
     */
    public static Bitmap captureView(View view) {
        // A view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** @return the view, laid out at its own layout size (unattached views too), drawn into a bitmap */
    public static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED lets the view take the size it wants.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At least 1x1, so the capture never asks for a zero-sized bitmap.
        view.layout(0, 0, Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()));
        return captureView(view);
    }

    /** @return whether a shot of what the view shows was saved to the path */
    public static boolean saveViewShot(View view, String path) {
        try {
            save(captureView(view), path);
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
