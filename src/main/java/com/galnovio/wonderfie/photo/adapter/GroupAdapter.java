/*
 * Adapts a map of month titles to their day entries for an expandable list: each key is a group,
 * and its list of entries supplies the children. Group position i is the i-th key in the map's own
 * iteration order, so a map that keeps insertion order shows the months in the order they were
 * added.
 */
package com.galnovio.wonderfie.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.photo.object.AlbumRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The time list: months as groups, their days as children.
 */
public final class GroupAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final Map<String, List<AlbumRepository.Entry>> times;

    public GroupAdapter(Context context, Map<String, List<AlbumRepository.Entry>> times) {
        this.context = context;
        this.times = times;
    }

    private String month(int groupPosition) {
        // Copies the keys on every call, so each lookup takes time linear in the number of months.
        return new ArrayList<String>(times.keySet()).get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return times.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return times.get(month(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return month(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return times.get(month(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are just positions, which change whenever the map does, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(convertView, month(groupPosition), 16, Color.BLACK);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AlbumRepository.Entry entry = (AlbumRepository.Entry) getChild(groupPosition, childPosition);
        return text(convertView, entry.getTitle(), 14, Color.DKGRAY);
    }

    private View text(View convertView, String text, int size, int color) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = DensityUtil.dpToPx(context, 8);
        // The left padding is four times the others, 32 dp against 8 dp, which indents the text.
        view.setPadding(pad * 4, pad, pad, pad);
        view.setText(text);
        // setTextSize with one argument takes sp, so groups are 16 sp and children are 14 sp.
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
