package com.torrodor.stick;

import android.view.View;

/**
 * Version row: starts the version check behind a progress dialog.
 */
final class Setting$5 implements View.OnClickListener {
	final Setting setting;

	Setting$5(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(View view) {
		// The click only forwards to Setting, which shows the dialog and runs the check.
		Setting.access$1400(setting);
	}
}
