package com.galnovio.wonderfie.gui;

/**
 * A screen that is told when it is shown and hidden.
 */
public interface LifecycleListener {
    /**
     * Pairs with onHidden for a screen becoming visible.
     */
    void onShown();

    void onHidden();
}
