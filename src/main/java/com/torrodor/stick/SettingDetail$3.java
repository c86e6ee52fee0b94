package com.torrodor.stick;

import android.view.View;
import android.widget.AdapterView;

import com.torrodor.adapter.SingleChoiceAdapter;

/**
 * A row picked in SettingDetail's list becomes the checked one when the filter accepts it.
 */
final class SettingDetail$3 implements AdapterView.OnItemClickListener {
	final SettingDetail detail;
	final SettingDetail.Filter filter;
	final SingleChoiceAdapter adapter;

	SettingDetail$3(SettingDetail detail, SettingDetail.Filter filter, SingleChoiceAdapter adapter) {
		this.detail = detail;
		this.filter = filter;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A rejected row leaves the earlier check in place.
		if (filter.accept(position)) {
			adapter.setSelected(position);
			// Redraws the rows so that the moved check mark shows.
			adapter.notifyDataSetChanged();
		}
	}
}
