/*
 * Shows a list of font names as a strip of centred text views, each in the typeface of the name it
 * shows, with the selected entry in pink and the rest in dark grey. A tap records the tapped
 * position as selected, rebuilds the strip and then passes the font to the listener set with
 * setOnFontSelectListener. One static flag, shared by all instances, decides whether new rows get
 * their typeface. pauseLoading sets it, and resumeLoading or any new adapter clears it.
 */
package com.galnovio.wonderfie.source.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovio.wonderfie.image.DensityUtil;

import java.util.List;

/**
 * The font strip: each font's name written in it, the selected one marked.
 */
public class FontListAdapter extends BaseAdapter {

    /**
     * Static, so one value is shared by every adapter; volatile, so a write is visible to later
     * reads from any thread.
     */
    private static volatile boolean loadingPaused;

    private final Context context;
    private final List<?> fonts;
    private int selectedPosition = -1;
    private OnFontSelectListener listener;

    /** Hears the font tapped in the list. */
    public interface OnFontSelectListener {
        void onFontSelected(Font font);
    }

    public FontListAdapter(Context context, List<?> fonts) {
        this.context = context;
        this.fonts = fonts;
        // Each new adapter starts unpaused, which clears a pause left by an earlier one.
        loadingPaused = false;
    }

    /** Stops preparing font previews while the screen is in the background. */
    public static void pauseLoading() {
        loadingPaused = true;
    }

    /** Prepares font previews again once the screen is back in front. */
    public static void resumeLoading() {
        loadingPaused = false;
    }

    /** The items shown are made again, so they take their taps. */
    public void setOnFontSelectListener(OnFontSelectListener listener) {
        this.listener = listener;
        notifyDataSetChanged();
    }

    public void setSelectedFont(String name) {
        // Names are matched with equals against the list entries, and a name not in the list gives
        // -1, which matches no row. Nothing is redrawn here, so shown rows change colour only when
        // they are next built.
        selectedPosition = fonts.indexOf(name);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different font once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is built on every call rather than reusing convertView, so its listener, face
        // and colour always follow the current selection and pause flag.
        TextView view = new TextView(context);
        final String name = String.valueOf(fonts.get(position));
        if (listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before notifyDataSetChanged so the rebuilt rows colour the tapped one as
                    // selected; the listener is told afterwards.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // The font name is passed as both arguments of Font.
                    listener.onFontSelected(new Font(name, name));
                }
            });
        }
        view.setText(name);
        if (!loadingPaused) {
            // Skipped while paused, so the view keeps the default face until the list builds the
            // row again.
            view.setTypeface(Typeface.create(name, Typeface.NORMAL));
        }
        view.setGravity(Gravity.CENTER);
        int pad = DensityUtil.dpToPx(context, 10);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(position == selectedPosition ? Color.rgb(255, 45, 157) : Color.DKGRAY);
        return view;
    }
}
