package com.iflytek.facedemo.util;

/**
 * Stand-in for the iFlytek demo's result parser. The stand-in detector gives no results, so there
 * is nothing to parse: a null or empty result is no faces.
 */
public final class ParseResult {

    private ParseResult() {
    }

    public static FaceRect[] parseResult(String result) {
        return new FaceRect[0];
    }
}
