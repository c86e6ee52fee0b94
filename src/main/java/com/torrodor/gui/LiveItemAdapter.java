/*
 * Feeds chat messages to a list view. setItems replaces the adapter's own copy of the list and
 * triggers a redraw, and getView binds each message's display name, text and avatar into a row,
 * reusing recycled rows through a view holder.
 */
package com.torrodor.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrodor.live.ChatMessage;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public final class LiveItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter: setItems copies the caller's elements in rather than keeping the
     * caller's list.
     */
    private List<ChatMessage> items = new ArrayList<ChatMessage>();
    private ImageLoader imageLoader = new ImageLoader();
    private int imageSize;
    
    public LiveItemAdapter(Context context) {
        this.context = context;
        // Converts 100 dp to pixels, so density 2.0 gives 200 px; this value is used for every
        // corner radius of each avatar.
        imageSize = DensityUtil.dpToPx(this.context, 100.0F);
    }
    
    public final void setItems(List<ChatMessage> items) {
        // The list is locked while it is replaced; a null argument just clears it, leaving zero
        // rows.
        synchronized (this.items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }
        notifyDataSetChanged();
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null, and getItemId returns 0, for every position, so rows get their data only
        // through getView.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        // Reports non-empty even with zero items, so an attached AdapterView never switches to its
        // empty view.
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage chatMessage = items.get(position);
        
        ItemViewHolder holder;
        // New rows are inflated and tagged with a holder; recycled rows reuse their tagged holder
        // and skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gw_live_chat_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        
        holder.primaryText.setText(chatMessage.getDisplayName());
        holder.secondaryText.setText(chatMessage.getMessage());
        imageLoader.displayImage(chatMessage.getProfileImageUrl(), holder.thumbView);
        
        return convertView;
    }
    
    private final class ItemViewHolder {
        TextView secondaryText;
        TextView primaryText;
        MyImageView thumbView;
        
        public ItemViewHolder(View rootView) {
            this.secondaryText = (TextView) rootView.findViewById(R.id.chat_message);
            this.primaryText = (TextView) rootView.findViewById(R.id.chat_name);
            this.thumbView = (MyImageView) rootView.findViewById(R.id.chat_avatar);
            // All four corners get the same radius, imageSize.
            this.thumbView.setCornerRadii(imageSize, imageSize, imageSize, imageSize);
        }
    }
}
