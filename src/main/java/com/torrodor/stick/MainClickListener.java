/*
 * Sends clicks on the main screen's controls to Main by view id. Ids without a match do nothing.
 * The camera switch also logs to analytics, and one control shows or hides the button group.
 */
package com.torrodor.stick;

import android.view.View;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.ui.R;

final class MainClickListener implements View.OnClickListener {
	final Main main;
	
	MainClickListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(View view) {
		// True only if the camera id is 1 once the switch has run. It goes to analytics as the
		// second argument.
		boolean z = true;
		int id = view.getId();
		if (id == R.c.ba) {
			Main.access$7100(main);
		} else if (id == R.c.aY) {
			Main.access$12000(main);
			Analytics.getInstance();
			if (main.cameraView.getCameraId() != 1) {
				z = false;
			}
			Analytics.logSwitchCamera(main.stickDevice, z);
		} else if (id == R.c.aw) {
			Main.access$7200(main);
		} else if (id == R.c.al) {
			Main.access$7300(main);
		} else if (id == R.c.bj) {
			Main.access$7400(main);
		} else if (id == R.c.aO) {
			Main.access$7500(main);
		} else if (id == R.c.L && main.buttonGroup != null) {
			if (main.buttonGroup.getVisibility() == View.VISIBLE) {
				main.buttonGroup.setVisibility(View.GONE);
			} else {
				main.buttonGroup.setVisibility(View.VISIBLE);
			}
		}
	}
}
