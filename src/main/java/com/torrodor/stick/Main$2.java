/*
 * Drives the countdown shown in hintText during a timed capture. Start shows the full timer value,
 * each tick shows the seconds left, and the end clears and hides the text. Only the tick callback
 * moves itself onto the UI thread; start and end touch the view directly.
 */
package com.torrodor.stick;

import android.view.View;

import com.torrodor.camera.CameraController2;

/**
 * Capture pipeline callbacks driving countdown text and feedback.
 */
final class Main$2 implements CameraController2.CountdownCallback {
    final Main main;

    Main$2(Main main) {
        this.main = main;
    }

    @Override
    public void onCountdownStart() {
        this.main.hintText.setText(String.valueOf(this.main.timerSeconds));
        this.main.hintText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCountdownTick(final int seconds) {
        this.main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Main.access$4500 is called for every tick, including zero, but the text is
                // replaced only for positive values, so 0 is never written.
                Main.access$4500(main, main.hintText, seconds);
                if (seconds > 0) {
                    main.hintText.setText("" + seconds);
                }
            }
        });
    }

    @Override
    public void onCountdownEnd() {
        Main.access$2700(this.main);
        this.main.hintText.setText("");
        this.main.hintText.setVisibility(View.GONE);
    }
}
