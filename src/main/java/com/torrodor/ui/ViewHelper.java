package com.torrodor.ui;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations of the camera screens: a short pulse on a countdown digit or an icon.
 */
public final class ViewHelper {
    public static void animateTick(View view) {
        if (view != null) {
            // grows from 1.5 times its size back to normal, centred
            ScaleAnimation pulse = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(300L);
            view.startAnimation(pulse);
        }
    }
}
