/*
 * Builds one smoothed stroke from touch points and draws it with its own paint, or leaves the
 * drawing to a renderer when one is set. touchDown starts a fresh path, moves add curves, and
 * touchUp finishes it at the lift point.
 */
package com.galnovio.graphlibray.view.draw.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.galnovio.graphlibray.view.draw.tool.MattingTool;
import com.galnovio.graphlibray.view.draw.tool.RenderableTool;
import com.galnovio.graphlibray.view.draw.tool.ToolRenderer;

/**
 * A brush stroke: a path of the given width and colour along the finger.
 */
public class StrokeFactory implements MattingTool, RenderableTool {

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private ToolRenderer renderer;
    private boolean moved;
    private float lastX;
    private float lastY;

    public StrokeFactory(int size, int color, Paint.Style style) {
        paint.setColor(color);
        paint.setStrokeWidth(size);
        paint.setStyle(style);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public void setRenderer(ToolRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void touchDown(float x, float y) {
        // Only one stroke is held: each new touch drops the previous path.
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        moved = false;
    }

    @Override
    public void touchMove(float x, float y) {
        // The last point becomes the control and the curve ends halfway to the new point; last
        // (0,0) and new (10,20) give quadTo(0, 0, 5, 10), which rounds off corners.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
        moved = true;
    }

    @Override
    public void touchUp(float x, float y) {
        // This bridges the last midpoint to the lift point; it also sets moved, so a bare tap
        // counts as a path.
        path.lineTo(x, y);
        moved = true;
    }

    @Override
    public boolean hasPath() {
        return moved;
    }

    @Override
    public void draw(Canvas canvas) {
        // EdgeRenderer, for one, draws this same path and paint and turns anti-aliasing off on the
        // shared paint.
        if (renderer != null) {
            renderer.render(canvas);
        } else {
            canvas.drawPath(path, paint);
        }
    }
}
