/*
 * Immutable description of a scene whose pictures are decoded on demand from an asset path or an
 * absolute file path, optionally scaled to fit a box while keeping the aspect ratio. Equality and
 * hash use only seq, so a Scene with null fields can test list membership, as the scene shop does.
 * It is parcelled field by field in constructor order.
 */
package com.galnovio.wonderfie.source.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A background scene: its number, name and pictures (background, optional foreground laid over
 * the photo, thumbnail), shipped as assets or downloaded (absolute paths).
 */
public class Scene implements Parcelable {

    private final int seq;
    private final String name;
    private final String bg;
    private final String front;
    private final String thumb;

    public Scene(int seq, String name, String bg, String front, String thumb) {
        this.seq = seq;
        this.name = name;
        this.bg = bg;
        this.front = front;
        this.thumb = thumb;
    }

    public int getSeq() {
        return seq;
    }

    public String getName() {
        return name;
    }

    /** @return the thumbnail picture */
    public Object getThumb() {
        // Width and height of 0 skip scaling, so the thumbnail comes back at its stored size, or
        // null.
        return decode(thumb, 0, 0);
    }

    public Bitmap getBgBitmap(ImageLoader loader, int width, int height) {
        return decode(bg, width, height);
    }

    /** @return the foreground, or null when the scene has none */
    public Bitmap getFrontBitmap(ImageLoader loader, int width, int height) {
        return decode(front, width, height);
    }

    /** Decodes an asset or a file, scaled to fit width x height when they are given. */
    private static Bitmap decode(String asset, int width, int height) {
        // An empty path, such as the "" front of downloaded scenes, means there is no picture.
        if (asset == null || asset.isEmpty()) {
            return null;
        }
        try {
            // A leading "/" selects the file system, where downloaded scenes live; anything else
            // is relative to the assets root.
            InputStream in = asset.startsWith("/") ? new FileInputStream(asset) : WFApp.getInstance().getAssets().open(asset);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null && width > 0 && height > 0) {
                    // Fit-inside scale: a 1000x500 picture into 400x400 gives min(0.4, 0.8) = 0.4,
                    // so the result is 400x200.
                    float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    // max(1, …) keeps a very thin side from rounding to 0, which
                    // createScaledBitmap rejects.
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing asset or file gives null, the same as a scene with no picture.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only seq is compared, so scenes with the same seq but different names or paths are
        // equal.
        return o instanceof Scene && ((Scene) o).seq == seq;
    }

    @Override
    public int hashCode() {
        return seq;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the constructor-order read in CREATOR.
        dest.writeInt(seq);
        dest.writeString(name);
        dest.writeString(bg);
        dest.writeString(front);
        dest.writeString(thumb);
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
