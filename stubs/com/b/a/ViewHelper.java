package com.b.a;

import android.view.View;

/**
 * Thin name for NineOldAndroids' ViewHelper: only the members the app calls.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setScaleX(View view, float scaleX) {
        com.nineoldandroids.view.ViewHelper.setScaleX(view, scaleX);
    }

    public static void setScaleY(View view, float scaleY) {
        com.nineoldandroids.view.ViewHelper.setScaleY(view, scaleY);
    }
}
