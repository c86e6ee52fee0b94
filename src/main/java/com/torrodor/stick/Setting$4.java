package com.torrodor.stick;

import android.view.View;

/**
 * Custom tracking position row: closes the settings with result 100, on which the camera screen
 * (request 100) opens its tracking position panel.
 */
final class Setting$4 implements View.OnClickListener {
	final Setting setting;

	Setting$4(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(View view) {
		// 100 matches the request code the camera screen opened the settings with; finish delivers
		// it.
		setting.setResult(100);
		setting.finish();
	}
}
