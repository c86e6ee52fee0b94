/*
 * Click listener with an empty handler, so clicks on a view that uses it have no effect.
 */
package com.torrodor.integration;

import android.view.View;

final class Main$63 implements View.OnClickListener {
    final Main main;

    Main$63(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
    }
}
