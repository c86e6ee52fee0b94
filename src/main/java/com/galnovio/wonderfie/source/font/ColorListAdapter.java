/*
 * Adapter over a fixed list of ten text colours; it keeps the selected position, draws the
 * selected swatch with a thicker red frame, and reports taps through an optional listener.
 */
package com.galnovio.wonderfie.source.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovio.wonderfie.image.DensityUtil;

/**
 * The text colours as swatches; the selected one has a frame. A tap selects a colour and tells
 * the listener its "#RRGGBB" value.
 */
public class ColorListAdapter extends BaseAdapter {

    public interface OnColorSelectListener {
        void onColorSelected(String hex);
    }

    static final String[] COLORS = {"#FFFFFF", "#000000", "#E53935", "#FB8C00", "#FDD835", "#43A047",
            "#1E88E5", "#8E24AA", "#6D4C41", "#9E9E9E"};

    private final Context context;
    /**
     * -1 means no colour is selected.
     */
    private int selectedPosition = -1;
    private OnColorSelectListener listener;

    public ColorListAdapter(Context context) {
        this.context = context;
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Matches against COLORS without regard to case; a null or unknown value leaves nothing
     * selected. It does not call notifyDataSetChanged, so the caller must refresh the list to show
     * the new frame.
     */
    public void selectColor(String hex) {
        selectedPosition = -1;
        for (int i = 0; hex != null && i < COLORS.length; i++) {
            if (COLORS[i].equalsIgnoreCase(hex)) {
                selectedPosition = i;
            }
        }
    }

    public void selectColorValue(int color) {
        // Masks off alpha and formats six upper-case hex digits: 0xFFE53935 gives "#E53935", which
        // selects position 2.
        selectColor(String.format("#%06X", color & 0xFFFFFF));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return COLORS.length;
    }

    @Override
    public String getItem(int position) {
        return COLORS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused view gets its size, background and click handler set again, so nothing from its
        // old position carries over.
        View view = convertView != null ? convertView : new View(context);
        int size = DensityUtil.dpToPx(context, 36);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(Color.parseColor(COLORS[position]));
        // The selected swatch gets a 3 dp red frame; the others get a 1 dp light grey frame.
        swatch.setStroke(DensityUtil.dpToPx(context, position == selectedPosition ? 3 : 1),
                position == selectedPosition ? Color.RED : Color.LTGRAY);
        view.setBackground(swatch);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored and all swatches are redrawn before the listener hears
                // of it.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onColorSelected(COLORS[position]);
                }
            }
        });
        return view;
    }
}
