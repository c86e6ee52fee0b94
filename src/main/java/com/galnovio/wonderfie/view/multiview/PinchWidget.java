/*
 * Holds a bitmap with a position, scale and turn, and builds them into a Matrix that draws it on
 * the canvas and maps touches back onto its pixels. Each setter that changes placement rebuilds
 * the matrix, and each colour setter rebuilds the paint's colour filter. The position is kept as
 * an offset from the canvas centre, so the canvas size must be set for the centre and bounds to
 * come out right. Only the source, canvas size, placement and the four colour values go into a
 * parcel.
 */
package com.galnovio.wonderfie.view.multiview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture laid on a MultiTouchView: moved (offset of its centre from the canvas centre),
 * scaled and turned by the user, with brightness, contrast, warmth (hue) and saturation from 0
 * to 255 (127 leaves it as it is). Parcelled without its bitmap, which is read again from its
 * source file.
 */
public class PinchWidget implements Parcelable {

    protected Bitmap bitmap;
    private String source;
    private int canvasWidth;
    private int canvasHeight;
    private float translateX;
    private float translateY;
    /**
     * A scale of 1 draws the bitmap at its own pixel size.
     */
    private float scale = 1f;
    private float rotation;
    private boolean editable = true;
    private int luminance = 127;
    private int contrast = 127;
    private int hue = 127;
    private int saturation = 127;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public PinchWidget(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateColorFilter();
    }

    /**
     * Fields are read in the order writeToParcel writes them. The bitmap stays null, and editable
     * keeps its default of true.
     */
    protected PinchWidget(Parcel in) {
        source = in.readString();
        canvasWidth = in.readInt();
        canvasHeight = in.readInt();
        translateX = in.readFloat();
        translateY = in.readFloat();
        scale = in.readFloat();
        rotation = in.readFloat();
        luminance = in.readInt();
        contrast = in.readInt();
        hue = in.readInt();
        saturation = in.readInt();
        updateColorFilter();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The matrix depends on the bitmap's size, so it is rebuilt.
        updateMatrix();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        updateMatrix();
    }

    /** Scales the picture to fit inside the canvas. */
    public void fitToCanvas() {
        if (bitmap != null && canvasWidth > 0 && canvasHeight > 0) {
            // The smaller of the two ratios makes both sides fit: an 800x600 bitmap on a 400x400
            // canvas gets min(0.5, 0.667) = 0.5.
            scale = Math.min((float) canvasWidth / bitmap.getWidth(), (float) canvasHeight / bitmap.getHeight());
        }
    }

    public void moveToCenter() {
        translateX = 0;
        translateY = 0;
    }

    /** Fits a new picture of another size in the place of the old one. */
    public void resetSize() {
        // fitToCanvas alone leaves the matrix as it was; updateMatrix applies the new scale.
        fitToCanvas();
        updateMatrix();
    }

    public void updateMatrix() {
        matrix.reset();
        if (bitmap != null) {
            // The steps centre the bitmap on the origin, scale and turn it about that point, then
            // move it to the canvas centre plus the offset. For example, a 200x100 bitmap at scale
            // 0.5 on a 400x300 canvas with no offset covers x 150 to 250 and y 125 to 175.
            matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postRotate(rotation);
            matrix.postTranslate(canvasWidth / 2f + translateX, canvasHeight / 2f + translateY);
        }
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
        updateMatrix();
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
        updateMatrix();
    }

    /** Moves the picture by the distance. */
    public void moveBy(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        updateMatrix();
    }

    /** Scales and turns the picture by the factor and angle (degrees) about its centre. */
    public void zoomBy(float factor, float degrees) {
        // The scale never drops below 0.05, which also keeps the matrix invertible for contains.
        scale = Math.max(0.05f, scale * factor);
        rotation += degrees;
        updateMatrix();
    }

    public float getCenterX() {
        return canvasWidth / 2f + translateX;
    }

    public float getCenterY() {
        return canvasHeight / 2f + translateY;
    }

    /** @return the picture's bounds on the canvas */
    public RectF getBounds() {
        // mapRect gives the axis-aligned box around the turned picture, so a turned widget's
        // bounds can be larger than the picture itself.
        RectF r = new RectF(0, 0, bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        matrix.mapRect(r);
        return r;
    }

    /** @return true when the canvas point lies on the picture */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // The canvas point is mapped back into bitmap pixels and tested against the bitmap's size.
        // This follows the turn exactly, unlike getBounds.
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight();
    }

    public float getDisplayWidth() {
        // This is the size at the current scale, without the turn.
        return bitmap == null ? 0 : bitmap.getWidth() * scale;
    }

    public float getDisplayHeight() {
        return bitmap == null ? 0 : bitmap.getHeight() * scale;
    }

    /** The height shown on the canvas. */
    public float getHeight() {
        return getDisplayHeight();
    }

    public float getAngle() {
        return rotation;
    }

    public float getScaleFactor() {
        return scale;
    }

    /** The canvas area the centre moves in. */
    public float getMinX() {
        return 0;
    }

    public float getMinY() {
        return 0;
    }

    public float getMaxX() {
        return canvasWidth;
    }

    public float getMaxY() {
        return canvasHeight;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getLuminance() {
        return luminance;
    }

    public void setLuminance(int luminance) {
        this.luminance = luminance;
        updateColorFilter();
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
        updateColorFilter();
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
        updateColorFilter();
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
        updateColorFilter();
    }

    public void draw(Canvas canvas) {
        // A recycled bitmap is skipped rather than drawn.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /** Brightness, saturation, warmth and contrast as the paint's colour filter, made when one changes. */
    private void updateColorFilter() {
        ColorMatrix m = new ColorMatrix();
        // 127 is the neutral point here: luminance 127 adds 0 to each channel, saturation 127
        // gives a factor of 1, and hue 127 turns by 0 degrees.
        float lum = luminance - 127;
        // Each row adds lum to red, green and blue; for example, luminance 200 adds 73.
        m.set(new float[] {1, 0, 0, 0, lum, 0, 1, 0, 0, lum, 0, 0, 1, 0, lum, 0, 0, 0, 1, 0});
        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(saturation / 127f);
        m.postConcat(sat);
        ColorMatrix rotate = new ColorMatrix();
        // For example, hue 254 gives 127/127 * 180 / 15.875, about 11.34 degrees.
        float degrees = (hue - 127) / 127f * 180f / 15.875f;
        rotate.setRotate(0, degrees);
        rotate.setRotate(1, degrees);
        rotate.setRotate(2, degrees);
        m.postConcat(rotate);
        // Contrast scales the three colour channels after the other steps: 0 gives 0.5, 127 gives
        // 255/256, and 255 gives about 1.5.
        float con = (contrast + 128) / 256f;
        m.postConcat(new ColorMatrix(new float[] {con, 0, 0, 0, 0, 0, con, 0, 0, 0, 0, 0, con, 0, 0, 0, 0, 0, 1, 0}));
        // The filter goes on the paint that draw uses.
        paint.setColorFilter(new ColorMatrixColorFilter(m));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the order the Parcel constructor reads.
        dest.writeString(source);
        dest.writeInt(canvasWidth);
        dest.writeInt(canvasHeight);
        dest.writeFloat(translateX);
        dest.writeFloat(translateY);
        dest.writeFloat(scale);
        dest.writeFloat(rotation);
        dest.writeInt(luminance);
        dest.writeInt(contrast);
        dest.writeInt(hue);
        dest.writeInt(saturation);
    }

    public static final Creator<PinchWidget> CREATOR = new Creator<PinchWidget>() {
        @Override
        public PinchWidget createFromParcel(Parcel in) {
            return new PinchWidget(in);
        }

        @Override
        public PinchWidget[] newArray(int size) {
            return new PinchWidget[size];
        }
    };
}
