/*
 * Click handler for the shutter sound switch. It flips the shared switchOn flag in Setting, shows
 * the matching switch image, stores the new value in SettingsStore and logs it to analytics with
 * the current device.
 */
package com.torrodor.stick;

import android.view.View;
import android.widget.ImageView;

import com.torrodor.application.App;
import com.torrodor.bluetooth.Analytics;
import com.torrodor.lib.SettingsStore;
import com.torrodor.ui.R;

final class SettingSwitchListener implements View.OnClickListener {
	final Setting setting;

	SettingSwitchListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(View view) {
		// Clicks from any view other than the shutter switch are ignored.
		if (view.getId() == R.c.aX) {
			Setting setting = this.setting;
			// The field is flipped first, so the image, the stored setting and the analytics event
			// all receive the same new value.
			boolean switchOn = setting.switchOn = !setting.switchOn;
			Setting.setSwitchImage(switchOn, (ImageView) view);
			SettingsStore.setShutterSound(
					setting, switchOn);
			Analytics.getInstance();
			Analytics.logShutterSound(App.getInstance().getDevice(setting), switchOn);
		}
	}
}
