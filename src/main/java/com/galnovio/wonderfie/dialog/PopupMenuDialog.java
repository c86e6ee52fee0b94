/*
 * Wraps a ListView in a focusable PopupWindow that is 220 dp wide and as tall as its content, and
 * shows it below the anchor given at construction. Callers fill the list with setAdapter and
 * handle taps with setOnItemClickListener, then call showMenu. Nothing here closes the popup on an
 * item tap, so a listener that should close it calls dismissMenu.
 */
package com.galnovio.wonderfie.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A menu list popping up under its anchor view.
 */
public class PopupMenuDialog {

    private final View anchor;
    private final ListView listView;
    private final PopupWindow window;

    public PopupMenuDialog(Activity activity, View anchor) {
        this.anchor = anchor;
        listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        // The width is 220 density-independent pixels turned into pixels, e.g. 440 px at density
        // 2.0; the last argument makes the popup focusable.
        window = new PopupWindow(listView, (int) (activity.getResources().getDisplayMetrics().density * 220),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public ListView getListView() {
        return listView;
    }

    public void showMenu() {
        window.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismissMenu() {
        window.dismiss();
    }
}
