/*
 * Turns a string, font name, colour and size into a bitmap cut tightly to the text and hands it to
 * the PinchWidget base, which places, scales and rotates it. Every setter and both constructors
 * call render, so the bitmap always matches the four fields. In a parcel the text fields follow
 * the base widget's own data and are read back in that order. A JSON form rebuilds the same widget
 * with its placement.
 */
package com.galnovio.wonderfie.view.multiview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;

import org.json.JSONObject;

/**
 * A line of text laid on a MultiTouchView, drawn in its font, size and colour.
 */
public class PinchTextWidget extends PinchWidget {

    private String text;
    private String fontName;
    private int textColor;
    private float textSize;

    public PinchTextWidget(String text) {
        // Defaults are sans-serif, white and a size of 48.
        this(text, "sans-serif", Color.WHITE, 48);
    }

    private PinchTextWidget(String text, String fontName, int textColor, float textSize) {
        // The base gets no bitmap; render supplies one before the constructor returns.
        super((Bitmap) null);
        this.text = text;
        this.fontName = fontName;
        this.textColor = textColor;
        this.textSize = textSize;
        render();
    }

    private PinchTextWidget(Parcel in) {
        // The base reads its data first, so these reads must follow the order of writeToParcel
        // after super.
        super(in);
        text = in.readString();
        fontName = in.readString();
        textColor = in.readInt();
        textSize = in.readFloat();
        render();
    }

    /** A text widget as MagazinePageBuilder stores it. */
    public static PinchTextWidget fromJson(JSONObject json) {
        // Missing font, colour and size fall back to sans-serif, white and 48, the same values as
        // the public constructor.
        PinchTextWidget widget = new PinchTextWidget(json.optString("text"), json.optString("fontpath", "sans-serif"),
                json.optInt("textColor", Color.WHITE), (float) json.optDouble("textSize", 48));
        widget.setCanvasSize((int) json.optDouble("maxX"), (int) json.optDouble("maxY"));
        // The JSON keeps the centre in canvas coordinates, while the translation is an offset from
        // the canvas middle. For example, centerX 300 on maxX 400 gives translateX 100.
        widget.setTranslateX((float) json.optDouble("centerX") - (float) json.optDouble("maxX") / 2);
        widget.setTranslateY((float) json.optDouble("centerY") - (float) json.optDouble("maxY") / 2);
        // The rotation is read from the key "angel" and passed to zoomBy with the scale factor,
        // which is 1 when missing.
        widget.zoomBy((float) json.optDouble("scaleFactor", 1), (float) json.optDouble("angel"));
        return widget;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        render();
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        render();
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        render();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        render();
    }

    private void render() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the measured advance of the text and height the font's full line from top to
        // bottom. Both are rounded up and kept at 1 or more, so an empty string still yields a
        // bitmap; createBitmap rejects zero sizes.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.bottom - metrics.top));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // metrics.top is negative, so a baseline at -top puts the highest glyph edge on row 0.
        // With top -45.2 and bottom 11.8 the bitmap is 57 rows tall and the baseline is at 45.2.
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        setBitmap(bitmap);
    }

    /** Parcelled with its text, font, colour and size, from which its bitmap is drawn again. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base data comes first, then text, font, colour and size; the Parcel constructor reads
        // them in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeString(fontName);
        dest.writeInt(textColor);
        dest.writeFloat(textSize);
    }

    public static final Creator<PinchTextWidget> CREATOR = new Creator<PinchTextWidget>() {
        @Override
        public PinchTextWidget createFromParcel(Parcel in) {
            return new PinchTextWidget(in);
        }

        @Override
        public PinchTextWidget[] newArray(int size) {
            return new PinchTextWidget[size];
        }
    };
}
