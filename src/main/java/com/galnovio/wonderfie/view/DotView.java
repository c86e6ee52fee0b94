/*
 * Builds one ImageView per page in a centred horizontal row and marks the current one through the
 * selected state, so the dot drawable must react to that state. setDotCount rebuilds the row and
 * keeps the current index in range. A tap calls setCurrentDot and then the public callback, with a
 * Message whose arg1 is the tapped index.
 */
package com.galnovio.wonderfie.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.DensityUtil;

/**
 * A row of page dots; the current one is shown selected. Tapping a dot makes it current and runs
 * {@link #selectCallback}.
 */
public class DotView extends LinearLayout {

    public ActionCallback selectCallback;

    /**
     * 0 means no resource yet; dots made then get their image when setDotResource runs.
     */
    private int dotResource;
    private int currentDot;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotResource(int resId) {
        dotResource = resId;
        // Dots already in the row are updated in place, so the resource may be set before or after
        // the count.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(resId);
        }
    }

    public void setDotCount(int count) {
        removeAllViews();
        int margin = DensityUtil.dpToPx(getContext(), 4);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            if (dotResource != 0) {
                dot.setImageResource(dotResource);
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            // A final copy of the loop index lets each click listener report its own position.
            final int index = i;
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentDot(index);
                    if (selectCallback != null) {
                        selectCallback.onAction(Message.obtain(null, 0, index, 0));
                    }
                }
            });
            addView(dot, lp);
        }
        // Clamps the old index into the new range: with current 5 and count 3 it becomes 2, and
        // with count 0 it becomes 0.
        setCurrentDot(Math.min(currentDot, Math.max(count - 1, 0)));
    }

    public void setCurrentDot(int index) {
        currentDot = index;
        // There is no range check: an index outside the row leaves every dot unselected, while
        // getCurrentDot still returns that index.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getCurrentDot() {
        return currentDot;
    }
}
