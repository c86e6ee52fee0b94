package com.galnovio.wonderfie.object;

import org.json.JSONObject;

/**
 * A photo slot of a magazine page template, in template units (the page is 640 wide).
 */
public class ImagePosition {

    public int left;
    public int top;
    public int width;
    public int height;

    /**
     * Missing keys read as 0. For example, a slot 320 wide spans half of the 640-wide page.
     */
    public static ImagePosition parse(JSONObject json) {
        ImagePosition position = new ImagePosition();
        position.left = json.optInt("left");
        position.top = json.optInt("top");
        position.width = json.optInt("width");
        position.height = json.optInt("height");
        return position;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
