/*
 * Builds one settings row with a title, a subtitle and an icon. createView inflates the row and
 * binds the text, and the setters change state that reaches the screen only through createView or
 * bindText.
 */
package com.torrodor.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrodor.ui.R;

public class ActionItem implements SettingItem {
    protected Context context;
    protected String title;
    protected String subtitle;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private View.OnClickListener clickListener;

    public ActionItem(Context context, @NonNull String title, @NonNull String subtitle) {
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public final View createView(ViewGroup group) {
        View view = LayoutInflater.from(this.context).inflate(R.d.ag, group, false);
        this.titleView = (TextView)view.findViewById(android.R.id.text1);
        this.subtitleView = (TextView)view.findViewById(android.R.id.text2);
        this.iconView = (ImageView)view.findViewById(R.c.aj);
        this.bindText();
        // A wrapper is installed only if a listener was set before this call. It re-reads the
        // field on each click, so a later replacement or clearing takes effect.
        if(this.clickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if(ActionItem.this.clickListener != null) {
                        ActionItem.this.clickListener.onClick(view);
                    }

                }
            });
        }

        return view;
    }

    @Override
    public void onClosed() {
    }

    public final void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Does not touch the views; call bindText afterwards to show the new text.
     */
    public final void setSubtitle(String text) {
        this.subtitle = text;
    }

    /**
     * Needs createView first, because the views are assigned there. The icon is hidden only when
     * both texts are null or empty.
     */
    public final void bindText() {
        this.titleView.setText(this.title);
        this.subtitleView.setText(this.subtitle);
        this.iconView.setVisibility(TextUtils.isEmpty(this.title) && TextUtils.isEmpty(this.subtitle)?View.GONE:View.VISIBLE);
    }
}
