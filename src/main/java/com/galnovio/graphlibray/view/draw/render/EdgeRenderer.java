package com.galnovio.graphlibray.view.draw.render;

import android.graphics.Canvas;

import com.galnovio.graphlibray.view.draw.tool.RenderableTool;
import com.galnovio.graphlibray.view.draw.tool.ToolRenderer;

/**
 * Draws a tool's path with hard edges, so the mask holds only the brush's colour.
 */
public class EdgeRenderer implements ToolRenderer {

    private final RenderableTool tool;

    public EdgeRenderer(RenderableTool tool) {
        this.tool = tool;
    }

    @Override
    public void render(Canvas canvas) {
        // This changes the tool's own paint, so antialiasing stays off for its later draws as
        // well. Pixels are then either the brush colour or untouched.
        tool.getPaint().setAntiAlias(false);
        canvas.drawPath(tool.getPath(), tool.getPaint());
    }
}
