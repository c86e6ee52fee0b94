/*
 * Confirm button of the warning dialog: calls startUpgrade, which either loads the firmware first
 * or starts repeating the upgrade request.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.view.View;

final class WarningConfirmListener implements View.OnClickListener {
    WarningConfirmListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startUpgrade();
    }

    final UpgradeActivity activity;
}
