/*
 * Right button of the success dialog: dismisses the shared static success dialog, then finishes
 * the upgrade activity.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    FinishClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UpgradeActivity.successDialog.dismiss();
        this.activity.finish();
    }

    final UpgradeActivity activity;
}
