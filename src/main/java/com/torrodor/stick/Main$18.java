/*
 * Advances the self-timer to the next entry of Main.timerOptions, wrapping after the last one,
 * then refreshes the icon and saves the value through SettingsStore. Analytics are debounced: each
 * run cancels the pending log and posts a new one 2 s later, so a burst of presses logs only the
 * final value.
 */
package com.torrodor.stick;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;

/**
 * Timer button cycles through configured timer values and persists selection.
 */
final class Main$18 implements Runnable {
    final Main main;

    Main$18(Main main) {
        this.main = main;
    }

    @Override
    public void run() {
        // A value missing from the list gives indexOf -1, so the next index is 0. With options [0,
        // 3, 10] and a current value of 10, index 2 is the last, so the next index is 0 and the
        // timer becomes 0.
        int currentIndex = this.main.timerOptions.indexOf(this.main.timerSeconds);
        int nextIndex = currentIndex == this.main.timerOptions.size() - 1 ? 0 : currentIndex + 1;
        this.main.timerSeconds = this.main.timerOptions.get(nextIndex);
        this.main.updateTimerIcon();
        SettingsStore.setTimerSecNew(this.main, this.main.timerSeconds);
        if (this.main.mainHandler != null) {
            if (this.main.deferredAction != null) {
                this.main.mainHandler.removeCallbacks(this.main.deferredAction);
                this.main.deferredAction = null;
            }
            this.main.deferredAction = new Runnable() {
                @Override
                public void run() {
                    Analytics.getInstance();
                    // timerSeconds is read when the delayed task fires, not when it is posted.
                    Analytics.logTimer(main.stickDevice, main.timerSeconds);
                }
            };
            this.main.mainHandler.postDelayed(this.main.deferredAction, 2000L);
        }
    }
}
