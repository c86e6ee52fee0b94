/*
 * Update button: only shows the warning dialog; the upgrade itself starts from that dialog's
 * confirm button.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.view.View;

final class ShowWarningListener implements View.OnClickListener {
    ShowWarningListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UpgradeActivity.warningDialog.show();
    }

    final UpgradeActivity activity;
}
