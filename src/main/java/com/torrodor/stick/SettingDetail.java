/*
 * Detail screen that lists the choices for one setting, picked by the int extra "Type". Only type
 * 7, face mode, fills the list, with hardware at position 0 and software at position 1. Any other
 * type, including the default -1, shows only the layout and its back view. The back key is
 * ignored, so the back view is the only way out. The list's height is set to fit every row.
 */
package com.torrodor.stick;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrodor.adapter.SingleChoiceAdapter;
import com.torrodor.camera.CameraView;
import com.torrodor.control.ListItem;
import com.torrodor.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SettingDetail extends Activity {
    /**
     * Sets the list height to the sum of all row heights plus one divider between each pair of
     * rows. For two rows of 48 px and a 1 px divider, that is 48 + 48 + 1 = 97. A measure spec of
     * 0 is UNSPECIFIED, so each row measures at its natural size. With no adapter the height is
     * left unchanged.
     */
    private static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int position = 0; position < adapter.getCount(); position++) {
                View view = adapter.getView(position, null, listView);
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = (adapter.getCount() - 1) * listView.getDividerHeight() + totalHeight;
            listView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Left empty so the system back key does not finish this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.d.l);
        final int type = getIntent().getIntExtra("Type", -1);
        findViewById(R.c.k).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingDetail.this.finish();
            }
        });
        TextView textView = (TextView) findViewById(R.c.cH);
        if (type == 7) {
            textView.setText(R.string.gw_face_mode);
            ListView listView = (ListView) findViewById(R.c.bn);
            int selected;
            // The selection index matches the item ids below: 1 when software face tracking is
            // active, otherwise 0.
            if (CameraView.isSwStickFaceTracking(this)) {
                selected = 1;
            } else {
                selected = 0;
            }
            ListItem hardwareItem = new ListItem(0, getString(R.string.gw_face_mode_hardware));
            ListItem softwareItem = new ListItem(1, getString(R.string.gw_face_mode_software));
            List<ListItem> items = new ArrayList<>();
            items.add(hardwareItem);
            items.add(softwareItem);
            SettingDetail$2 filter = new SettingDetail$2(this);
            SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(this, items);
            singleChoiceAdapter.setSelected(selected);
            listView.setAdapter(singleChoiceAdapter);
            // The item click listener gets the unshown SettingDetail$2 object and the adapter, so
            // it can act on the chosen position and update the selection.
            listView.setOnItemClickListener(new SettingDetail$3(this, filter, singleChoiceAdapter));
            // Runs after setAdapter, because the height is measured from the adapter's rows.
            setListViewHeight(listView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(new View(this));
    }

    /**
     * Takes a list position and returns a boolean.
     */
    interface Filter {
        boolean accept(int position);
    }
}
