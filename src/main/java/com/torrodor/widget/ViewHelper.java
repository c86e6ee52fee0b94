package com.torrodor.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Small view animations of the camera screens.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * A capture flash: the view shows at once and fades out, then is hidden.
     */
    public static void playFlash(final ImageView view) {
        // A null view is ignored, as in animateTick.
        if (view == null) {
            return;
        }
        // Shown before the fade starts; at the end it is set GONE, not just left transparent, so
        // it takes no space.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(300L);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fade);
    }

    /**
     * A countdown tick: the view grows to 1.5 times its size and shrinks back.
     */
    public static void animateTick(View view) {
        if (view != null) {
            // From 1.5 times down to normal size about the view's centre, so the tick ends at its
            // laid-out size.
            ScaleAnimation pulse = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(300L);
            view.startAnimation(pulse);
        }
    }
}
