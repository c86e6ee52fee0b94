/*
 * Adapter that turns an array of colour strings into fixed-size colour squares for a grid; each
 * item's id is its position.
 */
package com.galnovio.wonderfie.source.font;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galnovio.wonderfie.image.DensityUtil;

/**
 * The colour grid: one square per "#RRGGBB" colour.
 */
public class ColorGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] colors;

    public ColorGridAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new 30 dp square.
        View view = new View(context);
        int size = DensityUtil.dpToPx(context, 30);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // Color.parseColor throws IllegalArgumentException for a string it can't read, so every
        // entry must be a valid colour.
        view.setBackgroundColor(Color.parseColor(colors[position]));
        return view;
    }
}
