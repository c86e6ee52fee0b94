/*
 * Turns the open camera's supported colour effects into clickable drawer rows, one ActionItem per
 * effect in the order the camera reports them. Each row keeps its own index, so the listener
 * receives a position in that list rather than the effect name.
 */
package com.torrodor.control;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrodor.camera.CameraView;

import java.util.ArrayList;
import java.util.List;

/**
 * The stick screen's filter panel rows: one row per colour effect the open camera offers; a tap
 * hands the row's index to the listener.
 */
public final class PanelBuilder {
    private final CameraView cameraView;

    public PanelBuilder(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public final List<SettingItem> build(Activity activity, RelativeLayout layout, final FilterListener listener) {
        List<SettingItem> items = new ArrayList<SettingItem>();
        // With no open camera, or a camera that reports no effects, the result is an empty list
        // rather than null.
        Camera camera = cameraView.camera;
        List<String> effects = camera == null ? null : camera.getParameters().getSupportedColorEffects();
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                // A final copy of the loop counter is needed so that each click listener keeps its
                // own index.
                final int index = i;
                ActionItem item = new ActionItem(activity, effects.get(i), "");
                item.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onFilterSelected(index);
                    }
                });
                items.add(item);
            }
        }
        return items;
    }

    public interface FilterListener {
        void onFilterSelected(int index);
    }
}
