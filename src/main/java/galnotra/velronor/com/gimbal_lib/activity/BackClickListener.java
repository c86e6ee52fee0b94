/*
 * Back button for the upgrade screen: if the help overlay is showing, a press hides it and clears
 * the flag, otherwise the press finishes the activity.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    BackClickListener(UpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.helpVisible) {
            this.activity.helpLayout.setVisibility(View.GONE);
            this.activity.helpVisible = false;
        } else {
            this.activity.finish();
        }
    }

    final UpgradeActivity activity;
}
