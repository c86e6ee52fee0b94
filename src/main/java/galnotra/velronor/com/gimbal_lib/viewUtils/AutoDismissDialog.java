/*
 * Shows an alert dialog and dismisses it about one second later, using a single-thread scheduled
 * executor.
 */
package galnotra.velronor.com.gimbal_lib.viewUtils;

import android.app.AlertDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AutoDismissDialog {
    private AlertDialog dialog;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public AutoDismissDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public final void showThenDismiss() {
        // The executor is shut down after each scheduling, so every later call needs a fresh one.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        Runnable dismiss = new Runnable() {
            @Override
            public final void run() {
                dialog.dismiss();
            }
        };
        executor.schedule(dismiss, 1000L, TimeUnit.MILLISECONDS);
        // Shutdown still lets the already scheduled dismissal run before the thread ends.
        executor.shutdown();
        if (dialog != null) {
            dialog.show();
        }
    }
}
