package com.torrodor.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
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
        if (view == null) {
            return;
        }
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
}
