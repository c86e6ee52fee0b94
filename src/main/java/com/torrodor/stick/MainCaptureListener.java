/*
 * Turns camera controller events into changes on the main screen: mode tips, face overlays and the
 * selected state of the face tracking button. Every event is applied straight to the shared Main
 * instance given at construction, partly through Main's own accessor calls. A command event also
 * opens the face tracking panel the first time, if it is hidden.
 */
package com.torrodor.stick;

import android.view.View;

import com.torrodor.camera.CameraController2;
import com.torrodor.ui.R;

final class MainCaptureListener
		implements CameraController2.CaptureListener {
	final Main main;
	
	MainCaptureListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onReset() {
		main.showTip(
				main.getString(R.string.Manual_Mode),
				main.getString(
						R.string.Exit_manual_mode_by_taking_picture),
				R.drawable.allproj_menu_03_hover_selfie);
	}
	
	@Override
	public final void onStateChanged(int state) {
		// State 700 only does something while the camera view is recording. Any other state clears
		// the face overlays, passes the state to Main with false, and checks the panel.
		if (state == 700) {
			if (main.cameraView.recording) {
				Main.access$2100(main);
				return;
			}
		} else {
			main.clearFaceOverlays();
			Main.access$4400(main, state, false);
			// The button is deselected when the panel is missing or not visible. When the panel is
			// showing, the button keeps its current selection.
			if (main.faceTrackPanel == null || main
					.faceTrackPanel.getVisibility() != View.VISIBLE) {
				main.faceTrackButton.setSelected(false);
				return;
			}
		}
	}
	
	@Override
	public final void onCommandSent(int mode, int state) {
		// The panel is built and tagged only when it is GONE, so repeated commands do not inflate
		// the options again. The button is selected and the mode is passed to Main with true
		// before the tip is chosen.
		if (main.faceTrackPanel.getVisibility() == View.GONE) {
			main.showFaceTrackingOptions();
			main.inflateFaceOptionsPanel();
			main.faceTrackPanel.setTag("FaceTracking");
		}
		main.faceTrackButton.setSelected(true);
		Main.access$4400(main, mode, true);
		// State -1 shows the bare mode title. Any other state puts the Resume text in brackets
		// before the title, so mode 502 with state 0 shows "(" + Resume + ")" + Couple_Mode.
		switch (state) {
			case -1:
				switch (mode) {
					// Modes 501 to 504 each map to one title, hint and icon. Any other mode shows
					// no tip, but the button stays selected.
					case 501:
						main.showTip(
								
								main.getString(R.string.Single_Mode),
								main.getString(
										R.string.Auto_tracking_single_face),
								R.drawable.gw_face_tracking_single);
						return;
					case 502:
						main.showTip(
								
								main.getString(R.string.Couple_Mode),
								main.getString(
										R.string.Auto_tracking_couple_face),
								R.drawable.gw_face_tracking_double);
						return;
					case 503:
						main.showTip(
								
								main.getString(R.string.Auto_Mode),
								main.getString(
										R.string
												.Auto_tracking_multiple_face),
								R.drawable.gw_face_tracking_multi);
						return;
					case 504:
						main.showTip(
								
								main.getString(R.string.Tracking_Mode),
								main.getString(
										R.string.Tracking_single_face_only),
								R.drawable.gw_face_tracking_no_take);
						return;
					default:
						return;
				}
			default:
				// any other state shows the mode as resumed
				switch (mode) {
					case 501:
						main.showTip(
								"(" + main
										.getString(R.string.Resume) + ")"
										+ main.getString(
										R.string.Single_Mode),
								main.getString(
										R.string.Auto_tracking_single_face),
								R.drawable.gw_face_tracking_single);
						return;
					case 502:
						main.showTip(
								"(" + main
										.getString(R.string.Resume) + ")"
										+ main.getString(
										R.string.Couple_Mode),
								main.getString(
										R.string.Auto_tracking_couple_face),
								R.drawable.gw_face_tracking_double);
						return;
					case 503:
						main.showTip(
								"(" + main
										.getString(R.string.Resume) + ")"
										+ main.getString(
										R.string.Auto_Mode),
								main.getString(
										R.string
												.Auto_tracking_multiple_face),
								R.drawable.gw_face_tracking_multi);
						return;
					case 504:
						main.showTip(
								"(" + main
										.getString(R.string.Resume) + ")"
										+ main.getString(
										R.string.Tracking_Mode),
								main.getString(
										R.string.Tracking_single_face_only),
								R.drawable.gw_face_tracking_no_take);
						return;
					default:
						return;
				}
		}
	}
}
