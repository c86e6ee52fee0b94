package com.galnovio.wonderfie.view.multiview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.galnovio.wonderfie.source.font.FontManager;

import org.json.JSONObject;

/**
 * A line of text as a pinch widget, in a colour and a font file (empty for the default font).
 */
public class PinchTextWidget extends PinchWidget {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private String fontPath = "";

    public PinchTextWidget(String text) {
        this.text = text;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** A widget as MagazinePageBuilder stores it. */
    public static PinchTextWidget fromJson(JSONObject json) {
        PinchTextWidget widget = new PinchTextWidget(json.optString("text"));
        widget.setTextColor(json.optInt("textColor", Color.WHITE));
        widget.setFontPath(json.optString("fontpath", ""));
        widget.setTextSize((float) json.optDouble("textSize", 40));
        widget.centerX = (float) json.optDouble("centerX");
        widget.centerY = (float) json.optDouble("centerY");
        widget.angle = (float) json.optDouble("angel");
        widget.scaleFactor = (float) json.optDouble("scaleFactor", 1);
        widget.minX = (float) json.optDouble("minX");
        widget.minY = (float) json.optDouble("minY");
        widget.maxX = (float) json.optDouble("maxX");
        widget.maxY = (float) json.optDouble("maxY");
        return widget;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath == null ? "" : fontPath;
        paint.setTypeface(FontManager.getTypeface(this.fontPath));
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    @Override
    public float getWidth() {
        return paint.measureText(text);
    }

    @Override
    public float getHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.bottom - metrics.top;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(text, 0, -(metrics.top + metrics.bottom) / 2, paint);
    }
}
