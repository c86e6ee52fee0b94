/*
 * Pairs a settings row with a pop-up list. The row's subtitle shows the label of the selected
 * value, and a tap attaches the list centred in the shared container. Picking a row asks the
 * listener before committing the choice. Values are matched by ListItem id, so selected holds an
 * id, not a list position. The list view is created once and reused, but it is rebuilt from the
 * options each time it is shown.
 */
package com.torrodor.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings row showing the chosen option; a tap lists the options over the container. The
 * listener is given the picked option's value and may refuse it by returning false.
 */
public final class SelectionPopup extends ActionItem {
    private final List<ListItem> options = new ArrayList<>();
    private int selected;
    private final RelativeLayout container;
    private LinearLayout listView;
    private OptionSelectListener listener;

    public interface OptionSelectListener {
        boolean onOptionSelected(int value);
    }

    public SelectionPopup(Context context, String title, List<ListItem> options, int selected, RelativeLayout container) {
        super(context, title, "");
        this.container = container;
        setOptions(options, selected);
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public final void setOnOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    public final void setOptions(List<ListItem> list, int selected) {
        this.options.clear();
        this.options.addAll(list);
        // The selected id need not be among the options, in which case labelOf gives an empty
        // subtitle.
        this.selected = selected;
        setSubtitle(labelOf(selected));
    }

    /** Shows the current choice on the row and, if open, in the list. */
    public final void refresh() {
        setSubtitle(labelOf(selected));
        // Called from the drawer's own rows, so the row's views exist.
        bindText();
        if (listView != null && listView.getParent() != null) {
            fillList();
        }
    }

    private String labelOf(int value) {
        for (ListItem item : options) {
            if (item.getId() == value) {
                return item.getTitle();
            }
        }
        return "";
    }

    final void show() {
        if (listView == null) {
            listView = new LinearLayout(context);
            listView.setOrientation(LinearLayout.VERTICAL);
            listView.setBackgroundColor(Color.rgb(40, 40, 40));
        }
        // Rebuilding before attaching makes the list reflect options or a selection changed since
        // it was last shown.
        fillList();
        // Checking the parent keeps a second tap from adding the same view twice, which would
        // throw.
        if (listView.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(listView, params);
        }
        container.setVisibility(View.VISIBLE);
    }

    final void pick(ListItem item) {
        // With no listener every pick is accepted. A listener returning false leaves both the
        // selection and the open list unchanged.
        if (listener == null || listener.onOptionSelected(item.getId())) {
            selected = item.getId();
            // Dismissing before refresh means refresh finds the list detached and skips refilling
            // it.
            dismiss();
            refresh();
        }
    }

    final void dismiss() {
        if (listView != null && listView.getParent() != null) {
            container.removeView(listView);
        }
    }

    @Override
    public final void onClosed() {
        dismiss();
    }

    private void fillList() {
        listView.removeAllViews();
        // 12 dp converted to pixels; at density 2.0 that is 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView head = new TextView(context);
        head.setText(title);
        head.setTextColor(Color.LTGRAY);
        head.setPadding(pad, pad, pad, pad);
        listView.addView(head);
        for (final ListItem item : options) {
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setPadding(pad, pad, pad, pad);
            // Disabled rows still get a click listener, but a disabled view does not perform
            // clicks, so they cannot be picked.
            row.setEnabled(item.isEnabled());
            // The selected row is yellow even when disabled; the other rows are white or grey by
            // their enabled state.
            row.setTextColor(item.getId() == selected ? Color.YELLOW : (item.isEnabled() ? Color.WHITE : Color.GRAY));
            row.setSelected(item.getId() == selected);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(item);
                }
            });
            listView.addView(row);
        }
    }
}
