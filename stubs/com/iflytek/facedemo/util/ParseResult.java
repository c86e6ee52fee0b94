package com.iflytek.facedemo.util;

import android.graphics.Rect;

/**
 * Stand-in for the iFlytek demo's result parser: reads the stand-in detector's result, one face a
 * line as Rect's flattened "left top right bottom" in the frame's coordinates. A null or empty
 * result is no faces.
 */
public final class ParseResult {

    private ParseResult() {
    }

    public static FaceRect[] parseResult(String result) {
        if (result == null || result.isEmpty()) {
            return new FaceRect[0];
        }
        String[] lines = result.split("\n");
        FaceRect[] faces = new FaceRect[lines.length];
        for (int i = 0; i < lines.length; i++) {
            faces[i] = new FaceRect();
            faces[i].bound = Rect.unflattenFromString(lines[i]);
        }
        return faces;
    }
}
