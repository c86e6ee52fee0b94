package com.galnovio.wonderfie.view.autofittextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text size, from a largest size down, until the text fits
 * its width.
 */
public class AutofitTextView extends TextView {

    private float maxTextSize;
    private boolean sizeToFit;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size the view starts with, such as one set from XML, is the first largest size.
        maxTextSize = getTextSize();
    }

    /** Fits the text from now on. */
    public void b() {
        sizeToFit = true;
        a();
    }

    /** Fits the text to the current width. */
    public void a() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Nothing is fitted until b() has been called, while the view has no inner width, or while
        // there is no text.
        if (!sizeToFit || width <= 0 || getText() == null) {
            return;
        }
        // Fits to one line, between 1 px and the largest size, to within half a pixel.
        float size = TextSizeFitter.getFitTextSize(getText(), getPaint(), width, 1, 1.0f, maxTextSize, 0.5f,
                getResources().getDisplayMetrics());
        // The fitter works in pixels, so the size is set in pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** The largest text size (px). */
    public void a(float size) {
        maxTextSize = size;
        a();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Refits after every text change, and below after every resize.
        a();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        a();
    }
}
