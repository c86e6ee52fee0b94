package com.galnovio.graphlibray.view.draw.tool;

import android.graphics.Canvas;

/**
 * A tool that marks the picture along the user's finger.
 */
public interface MattingTool {
    /**
     * A stroke is touchDown, then any number of touchMove calls, then touchUp, in that order.
     */
    void touchDown(float x, float y);

    void touchMove(float x, float y);

    void touchUp(float x, float y);

    boolean hasPath();

    void draw(Canvas canvas);
}
