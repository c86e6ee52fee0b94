package com.torrodor.stick;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.VersionChecker;

/**
 * Runs the version check off the UI thread, then dismisses the progress dialog on it.
 */
final class Setting$6 implements Runnable {
	final Setting setting;

	Setting$6(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void run() {
		VersionChecker.getInstance().check(setting);
		setting.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WFApp.getInstance().dismissLoading();
			}
		});
	}
}
