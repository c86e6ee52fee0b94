/*
 * Shows every dock key from DockManager as a plain list, labelling each with its name resolved
 * through WFApp's string lookup. Tapping a row moves that dock to the front of the catalogue and
 * then launches it.
 */
package com.galnovio.wonderfiedock.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfiedock.R;
import com.galnovio.wonderfiedock.dock.DockManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a dock from a plain list of the catalogue, in catalogue order.
 */
public class DockListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<String> keys = DockManager.getInstance().getDockKeys();
		// Names are added in the same order as keys, so a row's position in the adapter is also
		// that dock's index in keys.
		List<String> names = new ArrayList<String>();
		for (String key : keys) {
			names.add(WFApp.getInstance().getStringOrDefault(DockManager.getInstance().getDock(key).getName()));
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from keys as captured at creation, not from a fresh catalogue query.
				String key = keys.get(position);
				DockManager.getInstance().moveToFront(key);
				DockManager.getInstance().launchDock(DockListActivity.this, DockManager.getInstance().getDock(key));
			}
		});
		setContentView(list);
	}

	@Override
	protected String getPageTitle() {
		return getString(R.string.wf_dock_select_model);
	}
}
