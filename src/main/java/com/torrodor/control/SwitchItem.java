/*
 * A drawer row that builds its view on demand. Each createView call makes a new title-and-switch
 * row from the remembered checked state. The switch's change handler updates that state before
 * forwarding to the optional listener, so a row rebuilt later shows the last choice.
 */
package com.torrodor.control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A settings row with a title and an on/off switch; the listener hears each change.
 */
public final class SwitchItem implements SettingItem {
    private final Context context;
    private final String title;
    private boolean checked;
    private final CompoundButton.OnCheckedChangeListener listener;

    public SwitchItem(Context context, String title, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        this.context = context;
        this.title = title;
        this.checked = checked;
        this.listener = listener;
    }

    @Override
    public final View createView(ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setId(android.R.id.text1);
        titleView.setText(title);
        // Width 0 with weight 1 lets the title take all the space left after the switch, which
        // pushes the switch to the row's end.
        row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Switch toggle = new Switch(context);
        // The checked state is set before the listener is attached, so building the row does not
        // fire a change.
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                checked = isChecked;
                if (listener != null) {
                    listener.onCheckedChanged(button, isChecked);
                }
            }
        });
        row.addView(toggle);
        return row;
    }

    @Override
    public void onClosed() {
    }
}
