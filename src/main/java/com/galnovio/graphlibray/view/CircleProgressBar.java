/*
 * Draws a ring whose arc grows clockwise from the top as the level rises from 0 to 100, with a
 * filled dot at the arc's end. Each setter stores a colour or the level and calls invalidate so
 * that the next onDraw uses it.
 */
package com.galnovio.graphlibray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a level from 0 to 100: the track, the arc of the level and a dot at its end.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressColor = 0xFF2196F3;
    private int trackColor = 0xFFDDDDDD;
    private int accentColor = 0xFFFF9800;
    private int progress;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        paint.setStyle(Paint.Style.STROKE);
        progress = 0;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    /** The colour of the ring's track. */
    @Override
    public void setBackgroundColor(int color) {
        trackColor = color;
        invalidate();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // The level is clamped to 0..100, so 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Moves to the level over a short animation. */
    public void setProgressAnimated(int target) {
        // The animation starts from the current level, and every animated value goes through
        // setProgress, so an out-of-range target is clamped on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setProgress((Integer) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, at least 2 px, and the box is inset by one stroke
        // so the dot of radius stroke stays inside the view. For example, 120 px gives a stroke of
        // 10 and a box from 10 to 110.
        float stroke = Math.max(2f, getWidth() / 12f);
        // STROKE is set again because drawing the dot leaves the paint in FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        RectF box = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(trackColor);
        canvas.drawOval(box, paint);
        paint.setColor(progressColor);
        // An angle of -90 is the top, and each level unit is 3.6 degrees, so 25 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(box, -90, progress * 3.6f, false, paint);
        if (progress > 0) {
            // The dot sits on the oval at the arc's end angle; at level 25 that is 0 radians, the
            // right edge.
            double angle = Math.toRadians(-90 + progress * 3.6);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(accentColor);
            canvas.drawCircle((float) (box.centerX() + Math.cos(angle) * box.width() / 2),
                    (float) (box.centerY() + Math.sin(angle) * box.height() / 2), stroke, paint);
        }
    }
}
