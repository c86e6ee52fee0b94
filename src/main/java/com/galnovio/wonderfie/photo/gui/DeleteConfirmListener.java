/*
 * Runs after the delete dialog is confirmed: it deletes every selected photo, empties the
 * selection, then refreshes the title and the saved images.
 */
package com.galnovio.wonderfie.photo.gui;

import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.photo.ImageSaver;
import com.galnovio.wonderfie.photo.object.AlbumRepository;
import com.galnovio.wonderfie.photo.object.ImageItem;

/**
 * Deletes the selected photos once the user confirms, then reloads the gallery.
 */
final class DeleteConfirmListener implements MessageDialog2.ConfirmListener {

    private final PhotoGalleryUi ui;

    DeleteConfirmListener(PhotoGalleryUi ui) {
        this.ui = ui;
    }

    @Override
    public void onConfirm() {
        for (ImageItem item : ui.gridAdapter.getSelected()) {
            // Removes the media-store row, the file and the thumbnail for this item.
            AlbumRepository.delete(item);
        }
        ui.gridAdapter.clearSelected();
        ui.updateSelectedTitle();
        ImageSaver.refresh();
    }
}
