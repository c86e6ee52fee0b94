/*
 * Reacts to capture-controller events. A reset shows fixed manual-mode text, a state change stops
 * the tracking views, and a sent command switches on the face-tracking overlay and picks a title,
 * message and icon for access$5300. Modes 501 to 504 and 600 each have one message. Any other mode
 * returns without one.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.camare.GestureTrackController;
import com.torrodor.camera.CameraController2;
import com.torrodor.ui.R;

final class Main$48 implements CameraController2.CaptureListener {
    final Main main;

    Main$48(Main main) {
        this.main = main;
    }

    public final void onReset() {
        String title = this.main.getString(R.string.Manual_Mode);
        String message = this.main.getString(R.string.Exit_manual_mode_by_taking_picture);
        // Uses the same helper that onCommandSent calls, but with fixed manual-mode strings and
        // icon.
        Main.access$5300(this.main, title, message, R.drawable.allproj_menu_03_hover_selfie);
    }

    public final void onStateChanged(int mode) {
        // Mode 700 is ignored. Every other mode stops the tracking views and passes false to
        // access$4700, while onCommandSent passes true to the same helper.
        if(mode != 700) {
            this.main.stopTrackingViews();
            Main.access$4700(this.main, mode, false);
        }

    }

    public final void onCommandSent(int mode, int resumeState) {
        // Refocus happens for every mode, before any check below can return early.
        if(this.main.cameraView != null) {
            this.main.cameraView.refreshFocus();
        }

        // Mode 600 skips the overlay setup and leaves objectTrackingMode as it was, so only modes
        // other than 600 are stored for later restoring.
        if(mode != 600) {
            // The overlay is set up only while it is hidden, so repeated commands do not set it up
            // again. The tag records which overlay now fills the container.
            if(this.main.overlayContainer.getVisibility() == View.GONE) {
                this.main.overlayContainer.setVisibility(View.VISIBLE);
                this.main.initFaceTrackingOverlay();
                this.main.faceTrackMenuButton.setSelected(true);
                this.main.overlayContainer.setTag("FaceTracking");
            }

            Main.access$4700(this.main, mode, true);
            this.main.objectTrackingMode = mode;
        }

        // When disconnected, every mode except 600 shows the not-connected dialog and returns with
        // no message. Mode 600 goes on even without a connection.
        if(!this.main.isDeviceConnected()) {
            if(mode != 600) {
                this.main.showNotConnectedDialog();
                return;
            }
        }

        String message = null;
        String title = null;
        int iconRes = 0;
        // A resumeState of -1 picks the plain titles. Any other value picks the resume branch,
        // which prefixes each title with the resume string in parentheses.
        if(resumeState == -1) {
            switch(mode) {
                case 501:
                    title = this.main.getString(R.string.Single_Mode);
                    message = this.main.getString(R.string.Auto_tracking_single_face);
                    iconRes = R.drawable.gw_face_tracking_single;
                    break;
                case 502:
                    title = this.main.getString(R.string.Couple_Mode);
                    message = this.main.getString(R.string.Auto_tracking_couple_face);
                    iconRes = R.drawable.gw_face_tracking_double;
                    break;
                case 503:
                    title = this.main.getString(R.string.Auto_Mode);
                    message = this.main.getString(R.string.Auto_tracking_multiple_face);
                    iconRes = R.drawable.gw_face_tracking_multi;
                    break;
                case 504:
                    // While the gesture track controller is active, mode 504 returns with no
                    // message. This happens only in this branch; the resume branch shows mode 504
                    // either way.
                    if(GestureTrackController.getInstance().isActive()) {
                        return;
                    }

                    title = this.main.getString(R.string.Tracking_Mode);
                    message = this.main.getString(R.string.Tracking_single_face_only);
                    iconRes = R.drawable.gw_face_tracking_no_take;
                    break;
                case 600:
                    title = this.main.getString(R.string.IR_Mode);
                    message = this.main.getString(R.string.Auto_tracking_remotes_IR);
                    iconRes = R.drawable.gw_face_tracking_ir;
                    break;
                default:
                    return;
            }
        } else {
            switch(mode) {
                case 501:
                    // message briefly holds the resume string to build the title and is then
                    // overwritten. Example: if the resume string is R, mode 501 gives the title
                    // "(R)" followed by the single-mode string.
                    message = this.main.getString(R.string.Resume);
                    title = "(" + message + ")" + this.main.getString(R.string.Single_Mode);
                    message = this.main.getString(R.string.Auto_tracking_single_face);
                    iconRes = R.drawable.gw_face_tracking_single;
                    break;
                case 502:
                    message = this.main.getString(R.string.Resume);
                    title = "(" + message + ")" + this.main.getString(R.string.Couple_Mode);
                    message = this.main.getString(R.string.Auto_tracking_couple_face);
                    iconRes = R.drawable.gw_face_tracking_double;
                    break;
                case 503:
                    message = this.main.getString(R.string.Resume);
                    title = "(" + message + ")" + this.main.getString(R.string.Auto_Mode);
                    message = this.main.getString(R.string.Auto_tracking_multiple_face);
                    iconRes = R.drawable.gw_face_tracking_multi;
                    break;
                case 504:
                    message = this.main.getString(R.string.Resume);
                    title = "(" + message + ")" + this.main.getString(R.string.Tracking_Mode);
                    message = this.main.getString(R.string.Tracking_single_face_only);
                    iconRes = R.drawable.gw_face_tracking_no_take;
                    break;
                case 600:
                    message = this.main.getString(R.string.Resume);
                    title = "(" + message + ")" + this.main.getString(R.string.IR_Mode);
                    message = this.main.getString(R.string.Auto_tracking_remotes_IR);
                    iconRes = R.drawable.gw_face_tracking_ir;
                    break;
                default:
                    return;
            }
        }

        // Every mode that reaches this line has set all three values, because the default cases
        // return first.
        Main.access$5300(this.main, title, message, iconRes);
    }
}
