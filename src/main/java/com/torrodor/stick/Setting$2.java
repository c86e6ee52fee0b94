package com.torrodor.stick;

import android.content.Intent;
import android.view.View;

/**
 * Face mode row: opens SettingDetail with the face mode list (Type 7).
 */
final class Setting$2 implements View.OnClickListener {
	final Setting setting;

	Setting$2(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(setting, SettingDetail.class);
		// SettingDetail picks its list by the Type extra; 7 is the face mode list.
		intent.putExtra("Type", 7);
		setting.startActivity(intent);
	}
}
