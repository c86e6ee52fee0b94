package com.galnovio.graphlibray.view.draw.tool;

import android.graphics.Canvas;

/**
 * Draws a tool's marks.
 */
public interface ToolRenderer {
    /**
     * Called from the tool's draw in place of the tool drawing its own path.
     */
    void render(Canvas canvas);
}
