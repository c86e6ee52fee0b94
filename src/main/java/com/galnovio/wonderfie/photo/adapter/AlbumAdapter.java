/*
 * Feeds an album list with one row per AlbumItem: a square cover thumbnail of the album's first
 * image, then the title with its image count. The row at selectedPosition gets a light blue
 * background; the value starts at 0, so the first album is marked until another position is set.
 */
package com.galnovio.wonderfie.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.photo.object.AlbumItem;
import com.galnovio.wonderfie.photo.thumbnail.ThumbnailLoader;

import java.util.List;

/**
 * The album list: each album's newest photo, title and photo count; the album shown is marked.
 */
public final class AlbumAdapter extends BaseAdapter {

    private final Context context;
    private final List<AlbumItem> albums;
    private final ThumbnailLoader loader;
    private int selectedPosition;

    public AlbumAdapter(Context context, List<AlbumItem> albums, ThumbnailLoader loader) {
        this.context = context;
        this.albums = albums;
        this.loader = loader;
    }

    /**
     * Only records the position; the rows change colour when the list next calls getView, for
     * example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return albums.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call without using convertView, with a 50 dp square cover;
        // at a density of 2 that is 100 px, and the title padding of size / 4 is 25 px.
        int size = DensityUtil.dpToPx(context, 50);
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(position == selectedPosition ? Color.rgb(220, 235, 250) : Color.WHITE);
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(cover, size, size);
        AlbumItem album = albums.get(position);
        // An album with no images gets no thumbnail and leaves the cover empty, while its title
        // still reads, for example, "Trip (0)".
        if (!album.getImages().isEmpty()) {
            loader.showThumbnail(cover, album.getImages().get(0));
        }
        TextView title = new TextView(context);
        title.setText(album.getTitle() + " (" + album.getImages().size() + ")");
        title.setTextColor(Color.BLACK);
        title.setPadding(size / 4, size / 4, 0, 0);
        row.addView(title);
        return row;
    }
}
