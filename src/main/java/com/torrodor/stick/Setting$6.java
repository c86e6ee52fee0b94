package com.torrodor.stick;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.VersionChecker;
import com.galnovio.wonderfie.image.ConfigStore;

/**
 * Re-reads the settings (the latest version among them) off the UI thread, then dismisses the
 * progress dialog and tells the user when a newer version is out.
 */
final class Setting$6 implements Runnable {
	final Setting setting;

	Setting$6(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void run() {
		// A blocking re-read, which is why this runs off the UI thread.
		ConfigStore.getInstance().refresh();
		setting.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The check runs only after refresh has finished, so it sees the re-read version.
				WFApp.getInstance().dismissLoading();
				VersionChecker.getInstance().check(setting);
			}
		});
	}
}
