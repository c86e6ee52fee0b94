/*
 * Switches the gallery to the tapped album: it highlights the album, shows its title, rebuilds the
 * album's photos, day sections and month list, then hides the album list.
 */
package com.galnovio.wonderfie.photo.gui;

import android.view.View;
import android.widget.AdapterView;

import com.galnovio.wonderfie.photo.object.AlbumRepository;

/**
 * Shows the album tapped in the album list in the grid and the time list, and closes the list.
 */
final class AlbumItemClickListener implements AdapterView.OnItemClickListener {

    private final PhotoGalleryUi ui;

    AlbumItemClickListener(PhotoGalleryUi ui) {
        this.ui = ui;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ui.currentAlbum = position;
        ui.albumAdapter.setSelectedPosition(position);
        ui.albumAdapter.notifyDataSetChanged();
        ui.showAlbumTitle(position);
        // These are refilled in this order because the sections come from the photos and the times
        // come from the sections; the same collection objects are kept and only their contents
        // change.
        ui.images.clear();
        ui.images.addAll(ui.albums.get(position).getImages());
        ui.sections.clear();
        ui.sections.addAll(AlbumRepository.sections(ui.images));
        ui.times.clear();
        ui.times.putAll(AlbumRepository.times(ui.sections, ui.numColumns));
        ui.refreshGroups();
        ui.gridAdapter.notifyDataSetChanged();
        ui.albumContainer.setVisibility(View.GONE);
    }
}
