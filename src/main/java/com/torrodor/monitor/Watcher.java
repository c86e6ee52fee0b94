package com.torrodor.monitor;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners once a change has settled: each listener added is told on the main thread
 * after {@link #SETTLE_MILLIS} without further additions, then dropped.
 */
public class Watcher {

    public static final long SETTLE_MILLIS = 300;

    public interface Listener {
        void onChanged();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<Listener>();

    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            // Copied and cleared before calling out, so a listener that adds itself again waits
            // for the next round.
            List<Listener> pending = new ArrayList<Listener>(listeners);
            listeners.clear();
            for (Listener listener : pending) {
                listener.onChanged();
            }
        }
    };

    public void addListener(Listener listener) {
        // A listener added twice before the settle is told once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Each add restarts the full 300 ms wait, so a steady stream of adds keeps postponing the
        // call.
        handler.removeCallbacks(notifyTask);
        handler.postDelayed(notifyTask, SETTLE_MILLIS);
    }
}
