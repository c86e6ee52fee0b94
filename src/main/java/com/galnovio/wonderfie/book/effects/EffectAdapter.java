/*
 * Shows one source bitmap rendered through every filter from Filters.getFilters(), one row per
 * filter. The selected row is highlighted and marked. Each preview is first looked up in the
 * shared image loader's memory cache and is rendered by EffectProcessor only on a miss, then
 * stored there. The selection is kept as a position in the filter list and can be set directly or
 * by filter name.
 */
package com.galnovio.wonderfie.book.effects;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.c.a.b.ImageLoader;
import com.galnovio.graphlibray.effect.EffectProcessor;
import com.galnovio.graphlibray.effect.Filters;
import com.galnovio.graphlibray.effect.filter.FilterType;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfiebook.R;

import java.util.List;

public final class EffectAdapter extends BaseAdapter {

    /**
     * The order of this list fixes row positions and is what selectedIndex refers to.
     */
    private List<FilterType> effects = Filters.getFilters();
    private int selectedIndex = 0;
    private EffectProcessor effectProcessor = new EffectProcessor();
    private Bitmap bitmap;

    /**
     * The same bitmap feeds the processor and is part of every cache key, so previews from
     * different source bitmaps get different keys.
     */
    public EffectAdapter(Bitmap bitmap) {
        effectProcessor.setSourceBitmap(bitmap);
        this.bitmap = bitmap;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * An empty or null name selects the first filter. A name that matches no filter leaves the
     * previous selection in place, and the first filter whose enum name equals the argument wins.
     */
    public final void selectByName(String name) {
        if (effects != null) {
            if (TextUtils.isEmpty(name)) {
                selectedIndex = 0;
            }
            for (int i = 0, size = effects.size();
                 i < size; i++) {
                FilterType type = effects.get(i);
                if (type.name().equals(name)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    public final int getCount() {
        return effects != null ? effects.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return effects != null ? effects.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Rows are inflated once and then recycled; the holder stored in the tag saves repeating
        // the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(WFApp.getInstance()).inflate(R.d.u, null);
            vh = new ViewHolder();
            vh.image = (ImageView) convertView.findViewById(R.c.ab);
            vh.selectedMark = (ImageView) convertView.findViewById(R.c.T);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        FilterType effect = effects.get(position);
        // The key joins the bitmap's string form, an underscore and the enum name. The processor
        // below is given the enum ordinal, so row position and rendering both follow the filter
        // list.
        String cacheKey = bitmap + "_" + effect.name();
        Bitmap effectBitmap = ImageLoader.getInstance().getMemoryCache().get(cacheKey);
        if (effectBitmap == null) {
            effectBitmap = effectProcessor.getEffectBitmap(effect.ordinal());
            ImageLoader.getInstance().getMemoryCache().put(cacheKey, effectBitmap);
        }
        vh.image.setImageBitmap(effectBitmap);

        // Both branches set the highlight and the mark, because a recycled row may still carry the
        // state of another position.
        if (selectedIndex == position) {
            DensityUtil.highlight(vh.image);
            vh.selectedMark.setVisibility(View.VISIBLE);
        } else {
            DensityUtil.clearHighlight(vh.image);
            vh.selectedMark.setVisibility(View.GONE);
        }

        return convertView;
    }


    final class ViewHolder {
        ImageView image;
        ImageView selectedMark;
    }

}
