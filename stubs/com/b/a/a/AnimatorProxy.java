/*
 * wrap(view) builds a NineOldAndroids AnimatorProxy that every instance method forwards to.
 */
package com.b.a.a;

import android.view.View;

/**
 * Thin name for NineOldAndroids' AnimatorProxy: only the members the app calls.
 */
public final class AnimatorProxy {

    public static final boolean NEEDS_PROXY = com.nineoldandroids.view.animation.AnimatorProxy.NEEDS_PROXY;

    private final com.nineoldandroids.view.animation.AnimatorProxy proxy;

    private AnimatorProxy(com.nineoldandroids.view.animation.AnimatorProxy proxy) {
        this.proxy = proxy;
    }

    public static AnimatorProxy wrap(View view) {
        return new AnimatorProxy(com.nineoldandroids.view.animation.AnimatorProxy.wrap(view));
    }

    public void setAlpha(float alpha) {
        proxy.setAlpha(alpha);
    }

    public void setTranslationX(float translationX) {
        proxy.setTranslationX(translationX);
    }

    public void a() {
        proxy.setPivotX(0.0f);
    }

    public void setPivotY(float pivotY) {
        proxy.setPivotY(pivotY);
    }
}
