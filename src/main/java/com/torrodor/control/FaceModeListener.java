/*
 * Switches face tracking between the hardware option (0) and the software option (1) of the face
 * mode popup. Software mode is refused when FaceUtil reports it disabled, and after any change the
 * video quality choices are rebuilt, because they depend on this mode.
 */
package com.torrodor.control;

import android.app.Activity;
import android.widget.Toast;

import com.torrodor.camera.CameraView;
import com.torrodor.ui.R;
import com.iflytek.facedemo.util.FaceUtil;

final class FaceModeListener implements SelectionPopup.OptionSelectListener {

    final Activity activity;
    final SettingsItemBuilder builder;
    final SettingsActionListener listener;

    FaceModeListener(SettingsItemBuilder builder, Activity activity, SettingsActionListener listener) {
        this.builder = builder;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final boolean onOptionSelected(int selectedIndex) {
        // Every index other than 1 counts as hardware mode.
        boolean swFaceTracking = selectedIndex == 1;
        // The toast is shown and false returned before anything is stored, so the software flag
        // stays off.
        if (!FaceUtil.isEnable && swFaceTracking) {
            Toast.makeText(this.activity, R.string.FR_notSupport_sw, Toast.LENGTH_SHORT).show();
            return false;
        } else if (swFaceTracking == CameraView.isSwFaceTracking(this.activity)) {
            return true;
        } else {
            // The tracking flag and the stick tracking flag are always set to the same value.
            CameraView.setSwFaceTracking(this.activity, swFaceTracking);
            CameraView.setSwStickFaceTracking(this.activity, swFaceTracking);
            if (this.listener != null) {
                this.listener.onFaceModeChanged();
            }
            // Runs after the flags are saved, because buildPhotoQualityOptions reads
            // CameraView.isSwFaceTracking while it rebuilds.
            SettingsItemBuilder.refreshVideoQualityPopup(this.builder, this.activity);
            return true;
        }
    }
}
