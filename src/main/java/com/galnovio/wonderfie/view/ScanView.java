/*
 * Draws a white square of scanSize pixels centred over a translucent black background, with a
 * green line that steps down 4 px every 30 ms and returns to the top after the bottom. The
 * animation runs by each draw scheduling the next, until stopScan.
 */
package com.galnovio.wonderfie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A dimmed overlay with a square whose line sweeps up and down while a picture is analysed.
 */
public class ScanView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int scanSize = 100;
    private int offset;
    private boolean scanning = true;

    public ScanView(Context context) {
        super(context);
        setBackgroundColor(0x88000000);
    }

    public void setScanSize(int scanSize) {
        this.scanSize = scanSize;
        invalidate();
    }

    public void stopScan() {
        // The line stays where it is, and the next draw schedules no further frame.
        scanning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - scanSize) / 2f;
        float top = (getHeight() - scanSize) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, top, left + scanSize, top + scanSize, paint);
        paint.setColor(0xFF4CAF50);
        canvas.drawLine(left, top + offset, left + scanSize, top + offset, paint);
        if (scanning) {
            // Example: scanSize 100 makes offset run 0, 4, ... 96, then 0 again; the max keeps a
            // size of 0 from dividing by zero.
            offset = (offset + 4) % Math.max(1, scanSize);
            postInvalidateDelayed(30);
        }
    }
}
