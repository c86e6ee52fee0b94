/*
 * Help button: shows the help overlay and sets the activity's flag, so a back press hides the
 * overlay before it would finish the activity.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {
    HelpClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.helpLayout.setVisibility(View.VISIBLE);
        this.activity.helpVisible = true;
    }

    final UpgradeActivity activity;
}
