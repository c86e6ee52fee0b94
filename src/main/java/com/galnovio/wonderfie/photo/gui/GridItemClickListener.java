package com.galnovio.wonderfie.photo.gui;

import android.graphics.BitmapFactory;

import com.galnovio.wonderfie.photo.adapter.GridAdapter;
import com.galnovio.wonderfie.photo.object.ImageItem;

/**
 * A tapped photo goes to the gallery's bitmap listener when one is set (picking a photo), else it
 * is selected or unselected and the title shows the count.
 */
final class GridItemClickListener implements GridAdapter.ItemClickListener {

    private final PhotoGalleryUi ui;

    GridItemClickListener(PhotoGalleryUi ui) {
        this.ui = ui;
    }

    @Override
    public void onItemClick(ImageItem item, int index) {
        if (ui.listener != null) {
            // The whole file is decoded at full size on this thread. decodeFile gives null when
            // the file can't be decoded, so the path is passed as well.
            ui.listener.onBitmapReady(BitmapFactory.decodeFile(item.getUri()), item.getUri());
        } else {
            ui.gridAdapter.toggleSelected(item);
            ui.updateSelectedTitle();
        }
    }
}
