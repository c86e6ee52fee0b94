/*
 * Lays a sectioned photo grid out as a flat list of cells for a grid with numColumns columns.
 * buildCells turns each section into a header row followed by its photos, padded to a whole row,
 * and stores {type, index} pairs that getItem, getItemViewType and getView decode. A selection
 * survives a rebuild only while its image is still in images, because notifyDataSetChanged prunes
 * the selection and rebuilds the cells before the view refreshes.
 */
package com.galnovio.wonderfie.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.photo.object.AlbumRepository;
import com.galnovio.wonderfie.photo.object.ImageItem;
import com.galnovio.wonderfie.photo.thumbnail.ThumbnailLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The photo grid: each day section starts with a header row (its date), then its photos; a
 * section's last row is filled up with blank cells. Tapping a photo goes to the item listener.
 */
public final class GridAdapter extends BaseAdapter {

    /**
     * Gets a tapped photo and its index in the album.
     */
    public interface ItemClickListener {
        void onItemClick(ImageItem item, int index);
    }

    private static final int PHOTO = 0;
    private static final int HEADER = 1;
    private static final int BLANK = 2;

    private final Context context;
    private final List<AlbumRepository.Section> sections;
    private final List<ImageItem> images;
    private final ThumbnailLoader loader;
    private final Set<ImageItem> selected = new LinkedHashSet<ImageItem>();
    /**
     * Rebuilt by buildCells; its size is a multiple of the column count that was used to build it.
     */
    private final List<int[]> cells = new ArrayList<int[]>();
    private int numColumns;
    private ItemClickListener itemClickListener;

    public GridAdapter(Context context, List<AlbumRepository.Section> sections, List<ImageItem> images,
                       int numColumns, ThumbnailLoader loader) {
        this.context = context;
        this.sections = sections;
        this.images = images;
        this.numColumns = numColumns;
        this.loader = loader;
        buildCells();
    }

    /** Each cell is {type, index}: the photo's index or the section's index. */
    private void buildCells() {
        cells.clear();
        for (int s = 0; s < sections.size(); s++) {
            AlbumRepository.Section section = sections.get(s);
            // The header takes a full row, the header cell followed by numColumns - 1 blanks, so
            // with 4 columns a section starts with 4 cells.
            cells.add(new int[] {HEADER, s});
            for (int i = 1; i < numColumns; i++) {
                cells.add(new int[] {BLANK, s});
            }
            // Clips the section to the photos that exist, so a section count that runs past the
            // end of images adds no out-of-range cells.
            int end = Math.min(images.size(), section.getFirstIndex() + section.getCount());
            for (int i = section.getFirstIndex(); i < end; i++) {
                cells.add(new int[] {PHOTO, i});
            }
            // Pads to a row boundary so the next header lands in column 0; with 4 columns, 4
            // header cells plus 6 photos make 10 cells, padded with 2 blanks to 12.
            while (cells.size() % numColumns != 0) {
                cells.add(new int[] {BLANK, s});
            }
        }
    }

    /**
     * Does not rebuild the cells; call notifyDataSetChanged afterwards so the rows match the new
     * column count.
     */
    public void setColumnCount(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getColumnCount() {
        return numColumns;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void toggleSelected(ImageItem item) {
        // remove returns false when the item was not selected, so one tap adds it and the next
        // removes it.
        if (!selected.remove(item)) {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<ImageItem> getSelected() {
        return new ArrayList<ImageItem>(selected);
    }

    public void clearSelected() {
        selected.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // Drops selections whose photo is no longer in images before the cells are rebuilt for the
        // new data.
        selected.retainAll(images);
        buildCells();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        int[] cell = cells.get(position);
        return cell[0] == PHOTO ? images.get(cell[1]) : sections.get(cell[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The type constants 0 to 2 double as view types and stay below getViewTypeCount, so
        // recycled views only come from cells of the same type.
        return cells.get(position)[0];
    }

    @Override
    public boolean isEnabled(int position) {
        return cells.get(position)[0] == PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] cell = cells.get(position);
        // Before layout the parent is 0 wide, so the screen width is used instead; 1080 px over 4
        // columns gives 270 px cells.
        int width = parent.getWidth() > 0 ? parent.getWidth() : ScreenUtils.getScreenWidth(context);
        int side = width / numColumns;
        int headerHeight = DensityUtil.dpToPx(context, 28);
        if (cell[0] == HEADER) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            header.setText(sections.get(cell[1]).getTitle());
            header.setTextColor(Color.DKGRAY);
            header.setSingleLine(true);
            header.setLayoutParams(new AbsListView.LayoutParams(side, headerHeight));
            return header;
        }
        if (cell[0] == BLANK) {
            View blank = convertView != null ? convertView : new View(context);
            // Looks at the first cell of this blank's row: blanks beside a header take the header
            // height, while padding blanks after photos stay square.
            boolean headerRow = cells.get(position - position % numColumns)[0] == HEADER;
            blank.setLayoutParams(new AbsListView.LayoutParams(side, headerRow ? headerHeight : side));
            return blank;
        }
        final ImageItem item = images.get(cell[1]);
        final int index = cell[1];
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new AbsListView.LayoutParams(side, side));
        // A selected photo is inset by a tenth of the side, 27 px on a 270 px cell, so the blue
        // background shows as a frame; other photos keep a 1 px white edge.
        int pad = selected.contains(item) ? side / 10 : 1;
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(selected.contains(item) ? Color.rgb(0, 150, 230) : Color.WHITE);
        view.setSelected(selected.contains(item));
        view.setContentDescription(item.getUri());
        loader.showThumbnail(view, item);
        // The listener is set again on each bind because it captures this cell's item and its
        // index in images.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, index);
                }
            }
        });
        return view;
    }
}
