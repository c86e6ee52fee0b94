package com.galnovio.graphlibray.view.draw.tool;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A tool whose marks (a path in a paint) a renderer draws.
 */
public interface RenderableTool {
    void setRenderer(ToolRenderer renderer);

    Path getPath();

    /**
     * StrokeFactory returns its own paint, so a renderer's changes to it persist.
     */
    Paint getPaint();
}
