/*
 * Base screen for starting a live stream: it shows a camera preview, keeps its overlay UI upright
 * as the phone turns, and links to a Bluetooth dock. initView reads CameraParams from the intent,
 * sets the preview rotation and builds the orientation listener. onResume enables that listener,
 * scans for a dock if none is connected, applies the rotation, then calls the subclass's
 * onLiveReady; onPause undoes the listener and scanner. The tip and confirm dialogs read the
 * shared uiRotation and displayRotation fields, and a dock disconnect or back press leaves through
 * exitActivity.
 */
package com.torrodor.gui;

import android.bluetooth.BluetoothDevice;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torrodor.ble.dock.BluetoothResponseAdapter;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth.BluetoothScanner;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.camera.CameraParams;
import com.torrodor.dialog.ConfirmDialog;
import com.torrodor.dialog.MessageDialogHelper;
import com.torrodor.lib.AddressPrefs;
import com.torrodor.rotate.ui.RotateLayout;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;

import java.util.Map;

/**
 * 创建直播界面基类
 */
public abstract class CreateLiveBaseActivity extends MemberLoginBaseActivity {

	protected CameraParams cameraParams;
	protected CameraView cameraView;
	protected RelativeLayout contentLayout;

	protected Handler handler;

	protected ConfirmDialog messageDialog; // 通用消息对话框

	private OrientationEventListener orientationListener;

	/**
	 * Device tilt in degrees, always snapped to 0, 90, 180 or 270 by the orientation listener.
	 */
	protected int deviceOrientation = 0;
	/**
	 * Inverse of uiRotation, used for dialogs from MessageDialogHelper.
	 */
	protected int displayRotation = 0;
	protected int uiRotation = 0; // 旋转时的UI元素旋转角度

	private RotateLayout rotateLayout;
	@Override
	protected final int getLayoutId() {
		return R.layout.activity_create_live;
	}

	/**
	 * Dismisses the tip after showTime milliseconds via handler, so initView must have run first.
	 */
	protected final void showTipDialog(String msg, int showTime) {
		MessageDialogHelper.create(this);
		MessageDialogHelper.showMessage(null, msg, 0);
		MessageDialogHelper.setAngle(displayRotation);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (MessageDialogHelper.hasDialog()
						&& MessageDialogHelper.getDialog().isShowing()) {
					MessageDialogHelper.getDialog().dismiss();
				}
			}
		}, showTime);
	}

	/**
	 * A single ConfirmDialog is created once and reset on reuse, and it is rotated to the current
	 * uiRotation before showing.
	 */
	protected final void showConfirmDialog(String title, String okText,
			Runnable okRunnable, String cancelText, Runnable cancelRunnable) {
		if (messageDialog == null) {
			messageDialog = new ConfirmDialog(this, R.layout.dialog_confirm);
		} else {
			messageDialog.reset();
		}
		messageDialog.setRotation(uiRotation);
		messageDialog.showDialog(null, title, okText, okRunnable, cancelText,
				cancelRunnable);
	}

    @Override
    protected final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if(Build.VERSION.SDK_INT > 18) getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// The intent must carry the parameters under CameraParams' canonical name, since
		// cameraView.setup reads them right after.
		cameraParams = getIntent().getParcelableExtra(
				CameraParams.class.getCanonicalName());
		handler = new Handler();

		dockManager = new DockManager(this);
		dockManager.setResponseListener(new BluetoothResponseAdapter() {
			@Override
            public void onDisconnected() {
				exitActivity();
			}
		});

		cameraView = (CameraView) findViewById(R.id.camera_view);
		cameraView.setup(cameraParams.getSource());
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		// Preview rotation is computed from camera id 0 only.
		android.hardware.Camera.getCameraInfo(0, info);
		int rotation = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			rotation = 0;
			break;
		case Surface.ROTATION_90:
			rotation = 90;
			break;
		case Surface.ROTATION_180:
			rotation = 180;
			break;
		case Surface.ROTATION_270:
			rotation = 270;
			break;
		}
		int previewRotation;
		// Example: a front camera mounted at 270 with display at 90 gives (270+90)%360=0, then
		// (360-0)%360=0; the mirror is undone by negating the angle.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// compensate the mirror
			previewRotation = (info.orientation + rotation) % 360;
			previewRotation = (360 - previewRotation) % 360;
		} else { // back-facing
			// Adding 360 keeps the result non-negative: back camera at 90 with display at 180
			// gives (90-180+360)%360=270.
			previewRotation = (info.orientation - rotation + 360) % 360;
		}
		cameraView.setRotation(previewRotation);

		rotateLayout = (RotateLayout) findViewById(R.id.rotate_layout);
		contentLayout = (RelativeLayout) rotateLayout
				.findViewById(R.id.content_layout);

		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN) {
					return;
				}
				// Angular distance on the circle: last 0 and reading 350 gives 350, folded to 10,
				// so nothing changes.
				int diff = Math.abs(orientation - deviceOrientation);
				if (diff > 180) {
					diff = 360 - diff;
				}
				if (diff > 60) { // if the orientation deviate the last checked
									// orientation larger than a threshold, then
									// update
					orientation = (orientation + 45) / 90 * 90;
					// Wraps readings near 360, e.g. 359 becomes 404/90*90=360, then 0.
					orientation = orientation % 360;
					if (orientation != deviceOrientation) {
						deviceOrientation = orientation;
						applyRotation();
					}
				}
			}
		};
	}

	/**
	 * Checked by the scan code so no scanning or connecting happens while paused or finishing.
	 */
	boolean resumed = false; // 页面是否处于前台

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (orientationListener.canDetectOrientation()) {
			orientationListener.disable();
		}
		MessageDialogHelper.release();
		// The scanner is dropped here and rebuilt by the next onResume if still unconnected.
		if (scanner != null) {
			scanner.stop();
			scanner = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
		if (!dockManager.getBleManager().connected) {
			startDeviceScan();
		}

		applyRotation();

		onLiveReady();
	}

	protected abstract void onLiveReady();

	/** The member sign-in that goes with the service account failed. */
	protected void onAccountFailed() {
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	protected final void exitActivity() {
		cameraView.release();
		finish();
		overridePendingTransition(0, 0);
	}

	private BluetoothScanner scanner;
	DockManager dockManager;

	private void startDeviceScan() {
		if (isFinishing() || !resumed) {
			return;
		}
		scanner = new BluetoothScanner(this, ProductCatalog.getChoiceProduct(this));
		scanner.setListener(new BluetoothScanner.ScanListener() {
			// Starts at 0, so the first compatible device is accepted at once; later accepts must
			// be over a second apart.
			private long lastAcceptTime;
			@Override
			public void onScanStarted() {
			}

			@Override
			public void onScanError(boolean started, boolean canceled) {
			}

			@Override
			public void onDevicesFound(Map<String, BluetoothDevice> devices,
					Map<String, BluetoothDevice> scanResults) {
				// Once the dock is connected, further scan results just stop the scanner.
				if (dockManager.getBleManager() == null
						|| dockManager.getBleManager().connected) {
					if (scanner != null) {
						scanner.stop();
					}
				} else {
					if (isFinishing() || !resumed) {
						return;
					}
					for (Map.Entry<String, BluetoothDevice> entry : devices
							.entrySet()) {
						if (isFinishing() || !resumed) {
							return;
						}
						// Only the first accepted device in a batch is used.
						if (selectDockDevice(lastAcceptTime, entry.getValue())) {
							lastAcceptTime = System.currentTimeMillis();
							break;
						}
					}
				}
			}
		});
		scanner.start();
	}

	private boolean selectDockDevice(long lastAcceptTime, BluetoothDevice device) {
		boolean accepted = DeviceCompat.isCompatibleDevice(this, ProductCatalog.getChoiceProduct(this), device);
		if (accepted
                && (System.currentTimeMillis() - lastAcceptTime) > 1000) {
            dockManager.getBleManager().connect(device, "1");
            dockManager.getBleManager().setName(DockManager.getDeviceName(this, device));
            // The chosen address is stored both in AddressPrefs and in DockManager's saved
            // selection.
            AddressPrefs.save(this, "TorroDor",
                    "Select_Dock_Address", device.getAddress());

			DockManager.saveSelection(this, dockManager.getBleManager().getName(),
					device.getAddress());
            return true;
        }
        return false;
	}

	private void applyRotation() {

		int rotation = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			rotation = 0;
			break;
		case Surface.ROTATION_90:
			rotation = 90;
			break;
		case Surface.ROTATION_180:
			rotation = 180;
			break;
		case Surface.ROTATION_270:
			rotation = 270;
			break;
		}
		// Example: deviceOrientation 270 with display rotation 0 gives uiRotation 270 and
		// displayRotation 90; uiRotation 0 gives 360, wrapped to 0.
		uiRotation = (deviceOrientation + rotation) % 360;
		displayRotation = 360 - uiRotation;
		displayRotation %= 360;

		// Each target may not exist yet, e.g. before any dialog was shown, so only existing ones
		// are updated.
		if (rotateLayout != null) {
			rotateLayout.setAngle(uiRotation);
		}
		if (messageDialog != null) {
			messageDialog.setRotation(uiRotation);
		}
		if (MessageDialogHelper.hasDialog()) {
			MessageDialogHelper.setAngle(displayRotation);
		}

	}

}
