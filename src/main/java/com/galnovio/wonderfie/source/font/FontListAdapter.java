package com.galnovio.wonderfie.source.font;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovio.wonderfie.image.DensityUtil;

import java.util.List;

/**
 * The fonts as samples in their own typeface; the first item is the default font (null). A tap
 * selects a font and tells the listener.
 */
public class FontListAdapter extends BaseAdapter {

    public interface OnFontSelectListener {
        void onFontSelected(Font font);
    }

    private final Context context;
    private final List<Font> fonts;
    private int selectedPosition;
    private OnFontSelectListener listener;

    public FontListAdapter(Context context, List<Font> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    /** Typefaces are made as items show; nothing runs in the background to pause. */
    public static void pauseLoading() {
    }

    public void setOnFontSelectListener(OnFontSelectListener listener) {
        this.listener = listener;
    }

    public void selectFont(String fontPath) {
        selectedPosition = 0;
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).getFinalPath().equals(fontPath)) {
                selectedPosition = i + 1;
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return fonts.size() + 1;
    }

    @Override
    public Font getItem(int position) {
        return position == 0 ? null : fonts.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Font font = getItem(position);
        int padding = DensityUtil.dpToPx(context, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(font == null ? "Aa" : font.getName());
        view.setTypeface(FontManager.getTypeface(font == null ? null : font.getFinalPath()));
        view.setTextColor(position == selectedPosition ? Color.RED : Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFontSelected(getItem(position));
                }
            }
        });
        return view;
    }
}
