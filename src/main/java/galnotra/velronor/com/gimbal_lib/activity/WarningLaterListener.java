/*
 * Later button of the warning dialog: only dismisses the dialog, so no upgrade starts and the
 * update button can show it again.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.view.View;

final class WarningLaterListener implements View.OnClickListener {
    WarningLaterListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UpgradeActivity.warningDialog.dismiss();
    }

    final UpgradeActivity activity;
}
