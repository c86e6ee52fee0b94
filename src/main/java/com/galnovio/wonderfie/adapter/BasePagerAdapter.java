package com.galnovio.wonderfie.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * A pager adapter written like a list adapter: pages come from {@link #getView}, and the views of
 * pages that left the pager are handed back to it as convertView.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final LinkedList<View> recycled = new LinkedList<View>();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null when no view is waiting, so getView must build a new view for a null
        // convertView. A reused view still holds its old page's content.
        View view = getView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Views wait here without limit until instantiateItem takes them again.
        recycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
