/*
 * Settings screen, shown full screen with no title bar and following the sensor orientation.
 * onCreate only sets the layout and the back view. onResume rebuilds the optional rows every time
 * the screen comes back, using remote config flags and stored settings. Rows the config turns off
 * are hidden. switchOn holds the shutter sound state, which SettingSwitchListener flips and saves.
 * The installed version name is written into a label.
 */
package com.torrodor.stick;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.camera.CameraView;
import com.torrodor.lib.SettingsStore;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.VersionChecker;

@RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Setting extends Activity {

	/**
	 * Current shutter sound flag. It is reloaded from SettingsStore in onResume and toggled by
	 * SettingSwitchListener.
	 */
	boolean switchOn = false;

	static void access$1400(Setting setting) {
		// Shows a cancelable loading indicator with an empty message, then runs Setting$6 on a new
		// background thread so the UI thread is not blocked.
		WFApp.getInstance().showLoadingCancelable(setting, "", false);
		new Thread(new Setting$6(setting)).start();
	}

	/**
	 * The on and off switch images are the only two states the shutter row uses.
	 */
	static void setSwitchImage(boolean on, ImageView imageView) {
		if (on) {
			imageView.setImageResource(R.drawable.allproj_switch_on);
		} else {
			imageView.setImageResource(R.drawable.allproj_switch_off);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.d.y);
		findViewById(R.c.k).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Setting.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Putting an empty View in place drops the inflated settings layout from the window when
		// the activity is destroyed.
		setContentView(new View(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout layout = (LinearLayout) findViewById(R.c.A);
		if (layout != null) {
			RemoteConfig.getInstance();
			// The face mode row appears only when remote config allows a choice. Its label names
			// the mode now in use: software when the stick uses software face tracking, otherwise
			// hardware.
			if (RemoteConfig.isFaceModeChoice()) {
				TextView textView = (TextView) layout.findViewById(R.c.B);
				boolean swStickFaceTracking = CameraView.isSwStickFaceTracking(this);
				if (swStickFaceTracking) {
					textView.setText(R.string.gw_face_mode_software);
				} else {
					textView.setText(R.string.gw_face_mode_hardware);
				}
				layout.setOnClickListener(new Setting$2(this));
			} else {
				layout.setVisibility(View.GONE);
			}
		}
		ImageView imageView = (ImageView) findViewById(R.c.aX);
		// Read again on each resume so the switch matches the stored value even after it changed
		// while the screen was away.
		switchOn = SettingsStore.isShutterSound(this);
		setSwitchImage(switchOn, imageView);
		imageView.setOnClickListener(new SettingSwitchListener(this));
		View findViewById = findViewById(R.c.bp);
		if (findViewById != null) {
			RemoteConfig.getInstance();
			if (RemoteConfig.isStickFaceTrackingCustom()) {
				findViewById.setOnClickListener(new Setting$4(this));
				findViewById.setVisibility(View.VISIBLE);
			} else {
				findViewById.setVisibility(View.GONE);
			}
		}
		// The version check row needs both the remote config flag and an enabled VersionChecker.
		// If either is off, the row is hidden.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.c.do_);
		if (linearLayout != null) {
			RemoteConfig.getInstance();
			if (RemoteConfig.isSettingCheckVersion()) {
				VersionChecker.getInstance();
				if (VersionChecker.getInstance().isEnabled()) {
					linearLayout.setOnClickListener(new Setting$5(this));
				} else {
					linearLayout.setVisibility(View.GONE);
				}
			} else {
				linearLayout.setVisibility(View.GONE);
			}
		}
		TextView textView = (TextView) findViewById(R.c.dk);
		// If the package cannot be found, the stack trace is printed and the label keeps whatever
		// text it had.
		try {
			textView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
