/*
 * Forwards a click on the custom face tracking setting item to onCustomSettingClicked, and does
 * nothing when no listener was given.
 */
package com.torrodor.control;

import android.view.View;

final class CustomSettingClickListener implements View.OnClickListener {

    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    CustomSettingClickListener(SettingsItemBuilder builder, SettingsActionListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            listener.onCustomSettingClicked();
        }
    }
}
