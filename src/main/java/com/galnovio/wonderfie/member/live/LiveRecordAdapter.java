/*
 * Backs the recordings list with its own copy of the records and binds each row through a view
 * holder. A row shows the cover via ImageLoader, or a grey placeholder when there is no cover URL.
 * It also shows the title, or a default when empty, plus the date, the duration as hh:mm:ss, a
 * source icon and a copy button for the record's URL. When selectable is on, each row's checkbox
 * shows whether selectedItems holds the record's id. The activity changes that map directly
 * through getSelectedItems.
 */
package com.galnovio.wonderfie.member.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfiemember.R;

import java.util.ArrayList;
import java.util.List;

public final class LiveRecordAdapter extends BaseAdapter {
    /**
     * Filled only by setItems as a copy, so later changes to the caller's list show up only on the
     * next setItems.
     */
    private final List<LiveRecord> items = new ArrayList<>();
    private Drawable placeholder;
    private ImageLoader imageLoader;
    private Context context;
    private boolean selectable;
    /**
     * Owned here and handed out by getSelectedItems, so the activity and getView read the same
     * entries.
     */
    private LongSparseArray<LiveRecord> selectedItems;

    private static final class RecordViewHolder {
        ImageView cover;
        ImageView sourceIcon;
        TextView dateText;
        TextView durationText;
        TextView titleText;
        TextView copyButton;
        ImageView checkBox;

        RecordViewHolder(View view) {
            cover = view.findViewById(R.c.H);
            dateText = view.findViewById(R.c.ap);
            durationText = view.findViewById(R.c.aq);
            titleText = view.findViewById(R.c.an);
            sourceIcon = view.findViewById(R.c.J);
            copyButton = view.findViewById(R.c.ao);
            checkBox = view.findViewById(R.c.I);

            // The listener is set once per holder and reads the URL from the tag that getView
            // sets, so a recycled row copies its current record's URL.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DensityUtil.copyText(v.getContext(), String.valueOf(v.getTag()));
                    Toast.makeText(v.getContext(), R.string.wf_live_copyed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public LiveRecordAdapter(Context context) {
        this.context = context;
        // The same drawable serves as the loader's placeholder and as the cover when a record has
        // no cover URL.
        placeholder = new ColorDrawable(Color.parseColor("#e7e7e7"));
        imageLoader = new ImageLoader(placeholder);
        selectedItems = new LongSparseArray<>();
    }

    public List<LiveRecord> getItems() {
        return items;
    }

    /**
     * A null argument leaves the adapter empty; either way the list view is told to redraw.
     */
    public void setItems(List<LiveRecord> newItems) {
        synchronized (items) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public LongSparseArray<LiveRecord> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int i) {
        // Row id is the record id, which the activity uses as the selection key.
        return items.get(i).id;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        RecordViewHolder holder;
        // Recycled rows reuse the holder stored in their tag; new rows are inflated and tagged
        // once.
        if (convertView != null) {
            holder = (RecordViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.d.b, null);
            holder = new RecordViewHolder(convertView);
            convertView.setTag(holder);
        }

        LiveRecord record = (LiveRecord) getItem(i);
        String coverUrl = record.coverUrl;
        if (imageLoader != null && !TextUtils.isEmpty(coverUrl)) {
            imageLoader.displayImage(coverUrl, holder.cover);
        } else {
            holder.cover.setImageDrawable(placeholder);
        }

        if (TextUtils.isEmpty(record.title)) {
            holder.titleText.setText(R.string.wf_live_mylive);
        } else {
            holder.titleText.setText(record.title);
        }

        holder.dateText.setText(record.date);
        int d = record.duration;
        // Seconds split into parts, e.g. 3725 gives 1 h, 2 min, 5 s, shown as "01:02:05"; 100
        // hours or more prints three hour digits.
        int hour = d / 3600;
        int minute = d % 3600 / 60;
        int second = d % 60;
        String hourText = hour < 10 ? "0" + hour : String.valueOf(hour);
        String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
        String secondText = second < 10 ? "0" + second : String.valueOf(second);
        holder.durationText.setText(hourText + ":" + minuteText + ":" + secondText);
        /*
        0 = Facebook
        1 = Youtube
        */
        if (items.get(i).source == 0) {
            // Any source other than 0 gets the second icon.
            holder.sourceIcon.setImageResource(R.drawable.member_live_fb);
        } else {
            holder.sourceIcon.setImageResource(R.drawable.member_live_yt);
        }
        holder.copyButton.setTag(record.url);

        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            Long id = new Long(record.id);
            // Boxed id is unboxed for LongSparseArray.get(long); a non-null result means the
            // record is selected.
            if (selectedItems.get(id) != null) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
        } else {
            // Outside select mode the checkbox is hidden and its selected state is left until the
            // row is bound again in select mode.
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
