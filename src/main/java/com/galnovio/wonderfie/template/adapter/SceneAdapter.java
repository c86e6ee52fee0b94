/*
 * Feeds a strip of scene thumbnails to an adapter-backed list. Counts and items come from the
 * shared scene list, ids from each scene's sequence number, and each cell's picture from the thumb
 * provider by position. The selected position, -1 for none, decides which cell gets the pink
 * frame. setSelectedPosition only stores the index, so the frame moves when cells are next drawn.
 */
package com.galnovio.wonderfie.template.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.source.scene.Scene;

import java.util.List;

/**
 * The scene strip: each scene's thumbnail, the selected one framed.
 */
public class SceneAdapter extends BaseAdapter {

    /** Gives the thumbnail (a bitmap, or what the image loader reads) of a position. */
    public interface ThumbProvider {
        Object getThumb(int position);
    }

    private final Context context;
    private final List<Scene> scenes;
    private final ImageLoader loader;
    private final ThumbProvider thumbProvider;
    /**
     * -1 matches no position, so no cell is framed until a selection is set.
     */
    private int selectedPosition = -1;

    public SceneAdapter(Context context, List<Scene> scenes, ImageLoader loader, ThumbProvider thumbProvider) {
        this.context = context;
        this.scenes = scenes;
        this.loader = loader;
        this.thumbProvider = thumbProvider;
    }

    /** Refills the first list in place: callers' thumb providers read that list by position. */
    public void setData(List<Scene> scenes) {
        // Clearing and refilling the same list object keeps any holder of that list, such as a
        // thumb provider indexing it, in step with the adapter.
        this.scenes.clear();
        this.scenes.addAll(scenes);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public Object getItem(int position) {
        return scenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the scenes' sequence numbers, so two scenes with equal seq share an id.
        return scenes.get(position).getSeq();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The 56 dp cell side is also the size asked of the image loader, so thumbnails are
        // decoded at the size they are shown.
        int size = DensityUtil.dpToPx(context, 56);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // The 3 dp padding leaves a ring of background colour visible around the image, and that
        // ring is the frame of the selected cell.
        int pad = DensityUtil.dpToPx(context, 3);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(position == selectedPosition ? Color.rgb(255, 45, 157) : Color.TRANSPARENT);
        Object thumb = thumbProvider.getThumb(position);
        // A provider that already holds a Bitmap skips the loader; anything else goes to
        // loadBitmap along with the cell size.
        view.setImageBitmap(thumb instanceof Bitmap ? (Bitmap) thumb
                : loader.loadBitmap(thumb, new com.c.a.b.a.e(size, size)));
        return view;
    }
}
