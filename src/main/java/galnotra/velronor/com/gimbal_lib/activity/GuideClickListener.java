/*
 * Left button of the success dialog: dismisses the dialog and shows the help overlay, setting the
 * flag so the next back press hides it rather than finishing.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.view.View;

final class GuideClickListener implements View.OnClickListener {
    GuideClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UpgradeActivity.successDialog.dismiss();
        this.activity.helpLayout.setVisibility(View.VISIBLE);
        this.activity.helpVisible = true;
    }

    final UpgradeActivity activity;
}
