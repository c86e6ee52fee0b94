/*
 * Drives a dock-assisted panorama capture. The camera preview feeds a mosaic renderer while a dock
 * connected over BLE is turned step by step, and the stitched result is decoded, shown and saved
 * as a photo. onResume opens and configures the camera and allocates the frame buffer, the
 * renderer's texture and preview callbacks start the preview, and the first preview frame
 * schedules configureSteps and the first advanceCapture one second later. advanceCapture walks the
 * preset, capture and extra steps through rotateBy, then hands off to decodeLastFrame and
 * finishCapture. Worker threads report back through mHandler by message code, and the
 * threadRunning, stopping, grabbingFrame and finishing flags keep these paths from overlapping.
 */
package com.torrodor.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.camera.panorama.CameraException;
import com.android.camera.panorama.CameraFactory;
import com.android.camera.panorama.CameraOpenException;
import com.android.camera.panorama.CameraSession;
import com.android.camera.panorama.FrameBuffer;
import com.android.camera.panorama.MediaStorage;
import com.android.camera.panorama.MosaicRendererSurfaceView;
import com.android.camera.panorama.PreviewCallbacks;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.HintPlayer;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.ble.BleManager;
import com.torrodor.ble.CameraMessage;
import com.torrodor.dock.ble.DockDataListener;
import com.torrodor.ble.DockManager;
import com.torrodor.dock.ble.DockStateListener;
import com.torrodor.lib.SettingsStore;
import com.torrodor.rotate.ui.RotateLayout;
import com.torrodor.ui.R;
import com.torrodor.bluetooth.FormatUtils;
import com.torrodor.dialog.ConfirmDialog;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.gui.LifecycleListener;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.photo.ImageSaver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Panorama capturing activity.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PanoramaActivity extends Activity
		implements SurfaceTexture.OnFrameAvailableListener, PreviewCallbacks.PreviewListener, LifecycleListener {

	// sweep covered by the capture steps of the current mode
	public static int sweepAngle = 360;

	/**
	 * Set in onPause and cleared in onResume; GL-thread events, preview restarts and frame-buffer
	 * release check it because they can arrive after the activity has paused.
	 */
	private boolean mPaused;

	private RelativeLayout mRootLayout;
	private RotateLayout mRotateLayout;
	MosaicRendererSurfaceView mosaicView;
	private RelativeLayout mResultLayout;
	ProgressBar captureProgress;
	ProgressBar stitchProgress;
	private ImageView mResultImage;

	protected Camera camera;

	private String defaultFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
	private int mPreviewWidth;
	private int mPreviewHeight;
	private SurfaceTexture surfaceTexture;
	/**
	 * 0 when stopped, 1 once startPreview has succeeded; stopPreview only touches the camera while
	 * it is non-zero.
	 */
	private int mPreviewState;

	/**
	 * Rotations sent before capturing begins, such as -9, -9, -9 in mode 40; presetIndex is the
	 * next one to send.
	 */
	protected int[] presetSteps;
	protected int presetIndex;
	/**
	 * Rotations sent after the capture steps; extraIndex is the next one, and reaching it at 0
	 * ends frame capture.
	 */
	protected int[] extraSteps;
	protected int extraIndex;

	// pan/tilt dock hardware
	protected DockManager dockManager;
	// the final frame is being decoded
	private boolean stopping = false;
	// a worker thread is running
	boolean threadRunning;
	// the panorama result is being built
	private boolean grabbingFrame = false;
	// the capture has been finished
	boolean finishing = false;
	// the activity was destroyed while the result was being built
	boolean cancelled;
	// currently capturing a panorama
	protected boolean capturing = false;
	/**
	 * Last angle sent to the dock; rotateBy multiplies it by the new angle, and a negative product
	 * means the direction is reversing.
	 */
	int lastDirection = 0;

	private int mSensorOffset;
	/**
	 * Device orientation in degrees as bucketed by CameraFactory.computeRotation; RotationListener
	 * updates it.
	 */
	private int mDeviceOrientation;
	/**
	 * Copied from mDeviceOrientation on the first capture step, so turning the phone mid-sweep
	 * doesn't change the saved orientation.
	 */
	private int mCaptureRotation;
	private RotationListener mOrientationListener;
	private float[] mTransformMatrix;

	float mHorizontalViewAngle;
	float mVerticalViewAngle;

	/**
	 * mRotation is display rotation plus device orientation modulo 360; mCompensation is its
	 * complement, e.g. 90 gives 270. configureSteps uses mCompensation to pick the view angle
	 * along the rotation axis.
	 */
	int mRotation;
	int mCompensation;

	// sound effect player instance
	private HintPlayer hintPlayer;

	// handler for processing callback messages
	Handler mHandler;

	/**
	 * Posted to mHandler, so advanceCapture always runs on the main thread, whichever thread
	 * posted it.
	 */
	private Runnable mStepRunnable = new Runnable() {

		@Override
		public void run() {
			advanceCapture();
		}

	};

	// 0 = preview, 1 = capturing
	protected int mCaptureState;
	// panorama mode from the intent (10, 20 or 40)
	protected int captureMode;
	// the dock has to stop before reversing direction
	protected boolean gimbalMode = false;
	// delay per step unit before the next step, 0 to leave it to the dock
	protected long presetDelay = 0;
	// units turned per capture step
	protected int stepSpeed;
	// number of steps to finish
	protected int stepCount;
	// current capture steps
	protected int capturedSteps;

	/**
	 * Ensures the one-second start timer is posted only once per activity instance; nothing resets
	 * it.
	 */
	private boolean mReportScheduled = false;

    /**
     * Non-null while the stitch-failure dialog exists; both buttons clear it, so the next failure
     * builds a new dialog.
     */
    ConfirmDialog retryDialog;

    /**
     * The flag is set before the thread starts, so it is already true when the caller returns;
     * handler cases 1, 3, 4 and 6 clear it.
     */
    private void startThread(Thread thread) {
        threadRunning = true;
        thread.start();
    }

	/**
	 * Releases the frame buffer once paused and no worker thread is running.
	 */
	private void pumpFrames() {
		// The buffer is released only when nothing can still read it. It is called from onPause
		// and after every handler message, so whichever of the two happens last releases it.
		if (mPaused && ! threadRunning && frameBuffer != null) {
			frameBuffer.release();
		}
	}

	// fixed frame buffer for capturing taken photos
	FrameBuffer frameBuffer;

	// captured image information class
	private final class JpegFrame {

		/**
		 * A frame with valid false and null data marks a failed conversion; captureFrame returns
		 * null instead when the acquire was cancelled.
		 */
		public final byte[] data;
		public final int width;
		public final int height;
		public final boolean valid;

		public JpegFrame() {
			data = null;
			width = 0;
			height = 0;
			valid = false;
		}

		public JpegFrame(final byte[] data, final int width, final int height) {
			this.data = data;
			this.width = width;
			this.height = height;
			valid = true;
		}
	}

	/**
	 * Update the panorama UI upon pausing the activity or cancelling the capture.
	 */
	private void resetUi() {
		// Needs frameBuffer and surfaceTexture to exist; it re-registers the frame listener
		// because decodeLastFrame removed it.
		mCaptureState = 0;
		mResultLayout.setVisibility(View.GONE);
		stitchProgress.setVisibility(View.GONE);
		captureProgress.setVisibility(View.GONE);
		frameBuffer.clear();
		surfaceTexture.setOnFrameAvailableListener(this);
	}

	/**
	 * Reorientation listener.
	 */
	private final class RotationListener extends OrientationEventListener {

		public RotationListener(Context context) {
			super(context);
		}

		@Override
		public final void onOrientationChanged(int orientation) {
			// The unknown value comes when the device lies flat; ignoring it keeps the last
			// orientation.
			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
				return;
			orientation = CameraFactory.computeRotation(orientation, mDeviceOrientation);
			// The UI is rotated only when the bucketed orientation changes, so small tilts cause
			// no relayout.
			if (mDeviceOrientation != orientation) {
				mDeviceOrientation = orientation;
				updateRotation();
			}
		}
	}

	/**
	 * Returns true only when the hardware supports focus areas and the current focus mode is auto
	 * or macro; focus areas, and metering areas where supported, are then set. Otherwise only
	 * metering areas are set, where supported, and the result is false.
	 */
	private boolean applyFocusAreas(final List<Camera.Area> areas) {
		if (camera != null) {
			final Camera.Parameters params = camera.getParameters();

			if (params.getMaxNumFocusAreas() != 0) {
				final String focusMode;
				final boolean canSetFocusRegion = camera != null
						&& (focusMode = camera.getParameters().getFocusMode()) != null
						&& (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
								|| focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO));

				if (canSetFocusRegion) {
					params.setFocusAreas(areas);

					if (params.getMaxNumMeteringAreas() != 0)
						params.setMeteringAreas(areas);

					return true;
				}
			}

			if (params.getMaxNumMeteringAreas() != 0) {
				params.setMeteringAreas(areas);
			}
		}

		return false;
	}

	/**
	 * Selects the preview size whose area is closest to the target area.
	 *
	 * @param sizes
	 *            a list of supported preview sizes
	 * @param forPicture
	 *            only accept sizes with a 4:3 aspect ratio
	 * @param skipOversize
	 *            skip sizes larger than the target area
	 * @return whether the preview size was assigned
	 */
	private boolean chooseBestPreviewSize(final List<Camera.Size> sizes, final boolean forPicture,
			final boolean skipOversize) {

		boolean found = false;
		// 691200 pixels is 960×720. Because selectedArea starts at this value, a size wins only if
		// its distance is strictly below it; an area of 0 or of at least twice the target never
		// wins.
		final int targetArea = 691200;
		int selectedArea = targetArea;

		for (final Camera.Size size : sizes) {
			final int w = size.width;
			final int h = size.height;
			final int area = targetArea - w * h;

			// With both flags set, 1280×720 (921600) is over the target and skipped, and 800×480
			// fails the 4:3 test because 800*3=2400 but 480*4=1920. 640×480 is accepted at
			// distance 691200-307200=384000.
			final boolean noScale = skipOversize && area < 0;
			if (noScale || (forPicture && (w * 3 != h * 4)))
				continue;

			final int absArea = Math.abs(area);
			// The strict comparison keeps the first of two equally close sizes.
			if (absArea < selectedArea) {
				mPreviewWidth = w;
				mPreviewHeight = h;
				selectedArea = absArea;
				found = true;
			}
		}

		return found;
	}

	/**
	 * Camera.Area coordinates run from -1000 to 1000 on each axis.
	 */
	private static int clamp(int x) {
		if (x > 1000) return 1000;
		if (x < -1000) return -1000;
		return x;
	}

	/**
	 * Builds one centred square from -200 to 200 on both axes, 400 of the 2000-unit span, with
	 * weight 1000, the highest Camera.Area allows.
	 */
	private static List<Camera.Area> createFocusArea() {
		final Rect rect = new Rect();

		rect.left = clamp(0 - 200);
		rect.top = clamp(0 - 200);
		rect.right = clamp(0 + 200);
		rect.bottom = clamp(0 + 200);

		final List<Camera.Area> areas = new ArrayList<Camera.Area>();
		areas.add(new Camera.Area(rect, 1000));
		return areas;
	}

	private void startPreview() {
		if (mPreviewState != 0) {
			stopPreview();
		}

		// The display orientation stays 0; on-screen rotation goes through mRotateLayout and the
		// saved orientation through EXIF.
		camera.setDisplayOrientation(0);
		final SurfaceTexture texture = surfaceTexture;

		// Either failure releases the camera before rethrowing unchecked, and mPreviewState stays
		// 0.
		try {
			camera.setPreviewTexture(texture);
		} catch (final Throwable ex) {
			releaseCamera();
			throw new RuntimeException("setPreviewTexture failed", ex);
		}

		try {
			camera.startPreview();
		} catch (final Throwable ex) {
			releaseCamera();
			throw new RuntimeException("startPreview failed", ex);
		}

		mPreviewState = 1;
	}

	private void stopPreview() {
		if (camera != null && mPreviewState != 0) {
			camera.stopPreview();
		}

		mPreviewState = 0;
	}

	/**
	 * The buffer callback is cleared before CameraSession releases the camera; with camera null,
	 * applyFocusAreas, lockExposure and stopPreview do nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			CameraSession.getInstance().release();
			camera = null;
			mPreviewState = 0;
		}
	}

	/**
	 * Redraws the live preview and shows the number of captured steps.
	 */
	private void updateCaptureProgress() {
		// Runs from the FrameBuffer onFrameVacant listener installed on the first capture step.
		mosaicView.resetFrame();
		mosaicView.requestRender();
		captureProgress.setProgress(capturedSteps);
	}

	private void applyLayoutRotation() {
		if (mRotateLayout != null) {
			mRotateLayout.setRotation(mRotation);
		}
	}

	private void updateRotation() {
		// getRotation returns 0 to 3, so this gives 0, 90, 180 or 270. Example: display 90 and
		// device 180 give mRotation 270 and mCompensation 90, and the layout isn't rotated, since
		// only compensation 0 or 270 applies it.
		final int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;

		mRotation = (degrees + mDeviceOrientation) % 360;
		mCompensation = (360 - mRotation) % 360;

		if (mCompensation == 270) {
			applyLayoutRotation();
		} else if (mCompensation == 0) {
			applyLayoutRotation();
		}

		if (retryDialog != null) {
			retryDialog.setRotation(mRotation);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		ActivityTracker.flush();
		ActivityTracker.addActivity(this);

		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_panorama);

		// configureSteps handles 10, 20 and 40; any other value, including the default 0, matches
		// none of its mode branches.
		captureMode = getIntent().getIntExtra("mode", 0);
		mOrientationListener = new RotationListener(this);
		mTransformMatrix = new float[16];

		accentColor = getResources().getColor(R.color.panorama_accent);
		secondaryColor = getResources().getColor(R.color.panorama_secondary);

		mRootLayout = (RelativeLayout) findViewById(R.id.panorama_root);
		mosaicView = (MosaicRendererSurfaceView) findViewById(R.id.mosaic_view);
		mosaicView.getPreviewCallbacks().setListener(this);
		mRotateLayout = (RotateLayout) findViewById(R.id.rotate_layout);
		captureProgress = (ProgressBar) findViewById(R.id.capture_progress);
		mResultLayout = (RelativeLayout) findViewById(R.id.result_layout);
		mResultImage = (ImageView) findViewById(R.id.result_image);
		stitchProgress = (ProgressBar) findViewById(R.id.stitch_progress);
		stitchProgress.setMax(100);

		updateRotation();

		dockManager = new DockManager(this);
		// Only a connected dock is told that panorama mode was entered.
		if (dockManager.isDockConnected()) {
			dockManager.getBleManager().writeBytes(CameraMessage.PANORAMA_ENTER);
		}
		hintPlayer = new HintPlayer(this);
		// Hint 6 plays on the first capture step and hint 7 on finish, both only when
		// isShutterSound returns false.
		hintPlayer.addHint(6, R.raw.panorama_start);
		hintPlayer.addHint(7, R.raw.panorama_finish);

		// Created on the main thread, so every case below runs there even when a worker sent the
		// message.
		mHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {

				switch (msg.what) {
				// The preview result from decodeLastFrame's worker: it is shown under the stitch
				// progress, then startCapture builds the final image.
				case 1:
					final Bitmap bitmap = (Bitmap) msg.obj;
					threadRunning = false;
					if (bitmap != null) {
						mResultImage.setImageBitmap(bitmap);
					}

					mResultLayout.setVisibility(View.VISIBLE);
					stitchProgress.setVisibility(View.VISIBLE);
					captureProgress.setVisibility(View.GONE);

					startCapture();
					break;
					
				// Conversion failed: the flags are cleared, the preview restarts unless paused,
				// and the retry dialog is built only if none is open.
				case 3: // fail

					stopping = false;
					threadRunning = false;
					resetUi();

					if (!mPaused) {
						startPreview();
					}

					if (retryDialog == null) {

						retryDialog = new ConfirmDialog(PanoramaActivity.this, R.layout.confirm_dialog);
						retryDialog.setRotation(mRotation);
						retryDialog.configure(FormatUtils.getPanoramaName(PanoramaActivity.this, captureMode), getString(R.string.Stitch_fail_retry), getString(android.R.string.yes), new View.OnClickListener() {
							@Override
							public void onClick(View v) { // Back to Panorama
								retryDialog = null;
							}
						}, getString(R.string.Cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) { // Stop Panorama
								retryDialog = null;
							}
						});

					}
					
					break;
					
				// captureFrame returned null for a cancelled acquire: the UI resets and the
				// preview restarts, with no dialog.
				case 4: // cancel
					threadRunning = false;
					resetUi();
					if (!mPaused) {
						startPreview();
					}
					break;
				// Drops the keep-screen-on flag added in onCreate.
				case 5:
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				// Acted on only after finishCapture has set finishing; it then plays the finish
				// hint, empties the buffer and closes the activity.
				case 6: // finish
					if (finishing) {
						if (hintPlayer != null && !SettingsStore.isShutterSound(PanoramaActivity.this)) {
							hintPlayer.play(7);
						}
						threadRunning = false;
						if (frameBuffer != null) {
							frameBuffer.clear();
						}
						finish();
					}
					break;
				}
				// After any message the buffer may be released, if the activity is paused and the
				// worker is done.
				pumpFrames();
			}

		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// a result that is still being built is dropped
		if (grabbingFrame)
			cancelled = true;
	}

	@Override
	public void finish() {
		// Closes without a transition animation; tracker removal follows super.finish.
		overridePendingTransition(0, 0);
		super.finish();
		ActivityTracker.flush();
		ActivityTracker.removeActivity(this);
	}

	@Override
	public synchronized void onFrameAvailable(final SurfaceTexture surface) {
		if (mPaused)
			return;

		// updateTexImage must run on the thread owning the GL context, hence queueEvent; mPaused
		// is checked again because the event may run after pause.
		mosaicView.queueEvent(new Runnable() {

			@Override
			public void run() {
				if (!mPaused) {
					surfaceTexture.updateTexImage();
					surfaceTexture.getTransformMatrix(mTransformMatrix);
				}
			}

		});

		// State 0 only redraws the live preview; state 1 feeds the mosaic and flushes the frame
		// into the buffer.
		if (mCaptureState == 0) {
			mosaicView.setCapturing(false);
			mosaicView.setTransform(mTransformMatrix);
			mosaicView.resetFrame();
			mosaicView.requestRender();
		} else {
			mosaicView.setCapturing(true);
			mosaicView.setTransform(mTransformMatrix);
			mosaicView.startMosaic();
			mosaicView.updateMosaic();
			mosaicView.drawMosaic();
			frameBuffer.flush();
		}

		// The first frame schedules the start one second later. A plain thread computes the steps,
		// then posts mStepRunnable so advanceCapture itself runs on the main thread.
		if (!mReportScheduled) {
			mReportScheduled = true;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (! isFinishing()) {
						// Clears finishing so finishCapture can act again for this run.
						finishing = false;
						if(dockManager.isDockConnected()) {
							dockManager.getBleManager().writeBytes(CameraMessage.START_PANORAMA);
						}
						new Thread(new Runnable() {

							@Override
							public void run() {
								configureSteps();
								mHandler.post(mStepRunnable);
							}

						}).start();
					}
				}
			}, 1000);
		}
	}

	@Override
	public final void onPreviewReady() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The preview isn't restarted while paused or while a worker still owns the frame
				// buffer.
				if ( ! mPaused && ! threadRunning) {
					startPreview();
				}
			}
		});
	}

	@Override
	public final void onTextureCreated(final int texName) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The old texture is released before a new one is made for the given texture name;
				// the listener is attached only when not paused, and resetUi reattaches it later.
				if (surfaceTexture != null) {
					surfaceTexture.release();
				}
				surfaceTexture = new SurfaceTexture(texName);
				if (!mPaused) {
					surfaceTexture.setOnFrameAvailableListener(PanoramaActivity.this);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;

		// Order: stop capturing without building a result (realtime true), reset the UI, end the
		// capture, release camera and renderer, then release the buffer if no worker remains.
		if (mCaptureState == 1) {
			decodeLastFrame(true);
			resetUi();
		}
		finishCapture();

		releaseCamera();
		mosaicView.onPause();
		pumpFrames();
		mOrientationListener.disable();

		capturing = false;

		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;


		// Listeners are added on each resume, and onStop releases the manager. Both stop listeners
		// end a running capture; the second checks finishing under the activity lock, though
		// finishCapture ignores repeats anyway.
		if (dockManager != null) {
            dockManager.addDeviceListener(new DockStateListener() {

                @Override
                public void onStop() {
                    if (capturing) {
                        finishCapture();
                    }
                }

                @Override
                public void onStart() {
                }

            });
            dockManager.addDeviceListener(new DockStateListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    synchronized (PanoramaActivity.this) {
                        if (capturing && !finishing) {
                            finishCapture();
                        }
                    }
                }

            });
            dockManager.setDataListener(new DockDataListener() {

                @Override
                public void onChange(String data) {
                }

            });
			dockManager.start();
		}
		
		mOrientationListener.enable();
		mCaptureState = 0;
		
		try {
			final int cameraId = CameraSession.getInstance().getCameraId();

			camera = CameraFactory.open(this, cameraId);
			mSensorOffset = CameraFactory.getSensorOffset(cameraId);

			final Camera.Parameters params = camera.getParameters();
			final List<Camera.Size> sizes = params.getSupportedPreviewSizes();

			// Fallback order: 4:3 at or below the target, then any ratio at or below it, then any
			// size. If every pass fails, the old width and height stay, which are 0 on the first
			// resume.
			if (! chooseBestPreviewSize(sizes, true, true)
					&& ! chooseBestPreviewSize(sizes, false, true))
				chooseBestPreviewSize(sizes,false,false);


			new StringBuilder("preview h = ").append(mPreviewHeight)
					.append(" , w = ").append(mPreviewWidth);
			
			params.setPreviewSize(mPreviewWidth, mPreviewHeight);

			final List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
			// Takes the last range in the supported list.
			final int previewFps[] = fpsRanges.get(fpsRanges.size() - 1);
			final int fpsMin = previewFps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
			final int fpsMax = previewFps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
			params.setPreviewFpsRange(fpsMin, fpsMax);
			new StringBuilder("preview fps: ").append(fpsMin).append(", ").append(fpsMax);

			final List<String> modes = params.getSupportedFocusModes();

			// Preference: continuous video, then continuous picture, then auto; in the last two
			// branches applyFocusAreas is tried before the mode is set.
			if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				if (!applyFocusAreas(PanoramaActivity.createFocusArea()))
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

				if (!applyFocusAreas(PanoramaActivity.createFocusArea()))
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			params.setRecordingHint(false);

			// Degrees; configureSteps uses 60 when the chosen angle reads 0.
			mHorizontalViewAngle = params.getHorizontalViewAngle();
			mVerticalViewAngle = params.getVerticalViewAngle();
			camera.setParameters(params);

			if (!mPaused) {

			    if(!threadRunning) {
                    // Sized once as width×height×bitsPerPixel/8 plus 32 bytes: 960×720 NV21 at 12
                    // bits gives 1036800+32 = 1036832. Later resumes reuse it, and it is reopened
                    // only when no worker holds it.
                    if (frameBuffer == null) {
						final int w = mPreviewWidth;
						final int h = mPreviewHeight;

						final PixelFormat info = new PixelFormat();
						PixelFormat.getPixelFormatInfo(camera.getParameters().getPreviewFormat(), info);
						final int pixels = w * h;
						final int length = (pixels * info.bitsPerPixel / 8) + 32;
						frameBuffer = new FrameBuffer(w, h, length);
				    }
					frameBuffer.open();
				}
			}

			mosaicView.onResume();
		} catch (final CameraOpenException ex) {
			finish();
		} catch (final CameraException ex) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(dockManager != null) { dockManager.release(); }
	}

	/**
	 * Stops capturing and, unless {@code realtime} is set, builds the preview of the result.
	 *
	 * @param realtime only stop capturing without building the result
	 */
	protected final void decodeLastFrame(boolean realtime) {
		// The capture state drops to 0 and the frame listener is removed, so the mosaic stops
		// getting frames. With realtime set, or a worker already running, it returns here.
		// Otherwise a worker runs captureFrame(false) and posts message 1 with a bitmap, or 3 on
		// failure.
		stopping = true;
		mCaptureState = 0;
		frameBuffer.setListener(null);
		stopPreview();
		surfaceTexture.setOnFrameAvailableListener(null);

		if (realtime || threadRunning) {
			// Cleared so that finishCapture can post the finish message itself when no result is
			// being built.
			stopping = false;
			return;
		}

		startThread(new Thread() {

			@Override
			public void run() {
				JpegFrame frame = captureFrame(false);

				if (frame == null || ! frame.valid) {
					mHandler.sendMessage(mHandler.obtainMessage(3));
				} else {
					final Bitmap bitmap = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length);
					mHandler.sendMessage(mHandler.obtainMessage(1, bitmap));
				}
			}

		});
	}

	public final JpegFrame captureFrame(final boolean paused) {
		// Check how the capture went and convert the result to JPEG
		final int result = frameBuffer.acquire(paused);
		JpegFrame frame = null;

		switch (result) {

			case -2: // cancelled
				break;

			case -1: // frame buffer error
				frame = new JpegFrame();
				break;

			default:
				final byte[] image = frameBuffer.getData();

				if (image == null) {
					frame = new JpegFrame();
				} else {
					final int sz =  image.length;
					final int len = sz - 8;

					// width and height are stored big-endian in the last 8 bytes
					final int w = ((image[len + 0] << 24) + ((image[len + 1] & 0xFF) << 16) + ((image[len + 2] & 0xFF) << 8) + ((image[len + 3] & 0xFF) << 0));
					final int h = ((image[len + 4] << 24) + ((image[len + 5] & 0xFF) << 16) + ((image[len + 6] & 0xFF) << 8) + ((image[len + 7] & 0xFF) << 0));
					new StringBuilder("ImLength = ").append(len).append(", W = ").append(w).append(", H = ").append(h);

					// A width or height of 0 or below yields an invalid frame, which callers turn
					// into message 3.
					if (w > 0 && h > 0) {
						final YuvImage yuvImage = new YuvImage(image, ImageFormat.NV21, w, h, null);
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The whole image is compressed at the top JPEG quality, 100.
						yuvImage.compressToJpeg(new Rect(0, 0, w, h), 100, baos);

						try {
							baos.close();
						} catch (final Exception ex) {
							// A failed close yields an invalid frame, not null, so it counts as a
							// failure, not a cancel.
							return new JpegFrame();
						}

						frame = new JpegFrame(baos.toByteArray(), w, h);
					} else {
						new StringBuilder("width|height <= 0!!, len = ").append(len).append(", W = ").append(w).append(", H = ").append(h);
						frame = new JpegFrame();
					}
				}
				break;
		}
		return frame;
	}

	/**
	 * Client/Controller: Lock the exposure.
	 */
	public final void lockExposure() {
		// Locks auto exposure and white balance where supported, applied in one setParameters
		// call; without a camera it does nothing.
		if (camera != null) {
			final Camera.Parameters params = camera.getParameters();

			if (params.isAutoExposureLockSupported()) {
				params.setAutoExposureLock(true);
			}

			if (params.isAutoWhiteBalanceLockSupported()) {
				params.setAutoWhiteBalanceLock(true);
			}

			camera.setParameters(params);
		}
	}

	protected final void rotateBy(final int angle) {
		synchronized (this) {
			// Without a connected dock the call does nothing, even the scheduled next step.
			if (dockManager.isDockConnected()) {
				// A reversal, e.g. 5 then -5, in gimbal mode first sends MOTION_STOP and retries
				// after 60 ms. If that write succeeded, lastDirection is set to the new angle
				// first, so the retry passes; if it failed, the retry repeats the stop attempt.
				if (gimbalMode && (lastDirection * angle < 0)) {
					if (dockManager.getBleManager().writeBytes(CameraMessage.MOTION_STOP)) {
						mHandler.postDelayed(new Runnable() {
	
							@Override
							public void run() {
								lastDirection = angle;
								rotateBy(angle);
							}
	
						}, 60);
					} else {
						mHandler.postDelayed(new Runnable() {
	
							@Override
							public void run() {
								rotateBy(angle);
							}
	
						}, 60);
					}
				} else {
					lastDirection = angle;
	
					// ±9 goes as an empty command with direction byte 0x21 or 0x23, other angles
					// as a mode command with their magnitude. An angle of 0 sends nothing but
					// still records lastDirection 0.
					if (angle == 9) {
						dockManager.getBleManager().sendEmptyCommand((byte) 0x21);
					} else if (angle == -9) {
						dockManager.getBleManager().sendEmptyCommand((byte) 0x23);
					} else if (angle > 0) {
						dockManager.getBleManager().sendModeCommand((byte) 0x21, angle);
					} else if (angle < 0) {
						dockManager.getBleManager().sendModeCommand((byte) 0x23, - angle);
					}
					// The next step is scheduled after presetDelay×|angle| ms, e.g. 720×5 = 3600
					// ms for GIMBAL_22.
					if (presetDelay > 0) {
						mHandler.postDelayed(mStepRunnable, presetDelay * Math.abs(angle));
					}
				}
			}
		}
	}

	/**
	 * Client/Controller: Build the final panorama on a worker thread and save it.
	 */
	public final void startCapture() {

		// grabbingFrame is true while captureFrame(true) runs, so finishCapture won't post the
		// finish message early and onDestroy can mark the run cancelled.
		startThread(new Thread() {

			@Override
			public void run() {

				grabbingFrame = true;
				stopping = false;

				JpegFrame frame = null;
				try {
					frame = captureFrame(true);
				} finally {
					grabbingFrame = false;
				}

				// null posts 4, an invalid frame posts 3, and a saved image posts 6, which closes
				// the activity because finishing is already set.
				if (frame == null) {
					mHandler.sendEmptyMessage(4);
				} else if (! frame.valid) {
					mHandler.sendEmptyMessage(3);
				} else {
					// Example: capture rotation 90 plus sensor offset 90 gives 180, written as
					// EXIF tag 3.
					final int orientation = (mCaptureRotation + mSensorOffset) % 360;
					saveImage(frame.data, frame.width, frame.height, orientation);
					mHandler.sendEmptyMessage(6);
				}
			}

		});

		stitchProgress.setProgress(0);

		// Fills the bar by 1 every 100 ms, reaching 100 after about 10 s, and stops early once the
		// handler clears threadRunning; it follows time, not actual work.
		new Thread() {
			@Override
			public void run() {
				// advance the stitching progress while the result is being built
				int progress = 0;
				while (threadRunning && progress < 100) {
					stitchProgress.setProgress(++progress);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	/**
	 * Client/Controller: End asynchronous capture.
	 */
	private void finishCapture() {
		// Repeat calls do nothing. A connected dock is stopped, and after 60 ms gimbal-family
		// docks are sent FINISH_PANORAMA. Message 6 is posted here only when no result is being
		// decoded or built; otherwise startCapture's worker posts it.
		if (!finishing) {
			finishing = true;
			if (dockManager.isDockConnected()) {
				dockManager.stopMoving();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (dockManager.isDockConnected() && ProductCatalog.isChosenGimbalFamily(PanoramaActivity.this)) {
							dockManager.getBleManager().writeBytes(CameraMessage.FINISH_PANORAMA);
						}
					}

				}, 60);
			}
			if (!stopping && !grabbingFrame) {
				mHandler.sendEmptyMessage(6);
			}
		}
	}

	protected final void advanceCapture() {
		// Pending copies are removed first, so a timer post and another trigger can't both advance
		// the same step.
		mHandler.removeCallbacks(mStepRunnable);
		if (capturing) {
			if (presetSteps != null && presetIndex < presetSteps.length) {
				// On Picbot BLE the whole preset list becomes one sendOffset(1, 1), stopped after
				// 3000 ms; presetSteps is then null, so the re-entry goes to the capture phase.
				if (DeviceCompat.isPicbotBle(dockManager.getBleManager())) {
					presetSteps = null;
					dockManager.getBleManager().sendOffset(1, 1);
					mHandler.postDelayed(new Runnable() {
	
						@Override
						public void run() {
							dockManager.getBleManager().writeBytes(CameraMessage.MOTION_STOP);
							advanceCapture();
						}
	
					}, 3000);
				} else {
					rotateBy(presetSteps[presetIndex]);
					presetIndex++;
				}
			} else if (capturedSteps < stepCount) {
				// First capture step: capturing state 1, progress listener, timestamp, locked
				// orientation and start hint are set up before the dock moves.
				if (capturedSteps == 0) {
					cancelled = false;
					sessionTimestamp = System.currentTimeMillis();
					mCaptureState = 1;
					frameBuffer.setListener(new FrameBuffer.FrameListener() {

						@Override
						public void onFrameVacant() {
							updateCaptureProgress();
						}

					});
					captureProgress.setProgress(0);
					captureProgress.setMax(stepCount);
					captureProgress.setVisibility(View.VISIBLE);
					mCaptureRotation = mDeviceOrientation;
					capturedSteps = 0;
					if (hintPlayer != null && !SettingsStore.isShutterSound(PanoramaActivity.this)) {
						hintPlayer.play(6);
					}
				}
				rotateBy(stepSpeed);
				capturedSteps++;
			} else if (extraSteps != null && extraIndex < extraSteps.length) {
				// The first extra step ends frame capture and starts decoding the result while the
				// dock keeps moving.
				if (extraIndex == 0) {
					if (mCaptureState == 1) {
						decodeLastFrame(false);
					}
				}
				// Same Picbot shortcut as the preset phase, stopped after 2500 ms; extraSteps is
				// null afterwards, so the re-entry reaches the final branch.
				if (DeviceCompat.isPicbotBle(dockManager.getBleManager())) {
					extraSteps = null;
					dockManager.getBleManager().sendOffset(1, 1);
					mHandler.postDelayed(new Runnable() {
	
						@Override
						public void run() {
							dockManager.getBleManager().writeBytes(CameraMessage.MOTION_STOP);
							advanceCapture();
						}
	
					}, 2500);
				} else {
					rotateBy(extraSteps[extraIndex]);
					extraIndex++;
				}
			} else {
				// Runs when no extra steps were set, e.g. mode 10 on a non-compact dock. After the
				// Picbot extra path decodeLastFrame already set state 0, so it isn't decoded
				// twice.
				if (extraSteps == null) {
					if (mCaptureState == 1) {
						decodeLastFrame(false);
					}
				}
				finishCapture();
			}
		}
	}

	/**
	 * Resets the capture counters and works out the rotation steps for the current mode and dock.
	 */
	private void configureSteps() {
		// Runs on the plain thread started from onFrameAvailable's timer, before the first
		// advanceCapture post.
		capturedSteps = 0;
		presetIndex = 0;
		extraIndex = 0;
		presetSteps = null;
		extraSteps = null;
		capturing = true;
		gimbalMode = false;
		presetDelay = 0L;

		// view angle along the rotation axis
		float viewAngle;
		// With compensation 90 or 270 the vertical angle lies along the rotation axis.
		if (mCompensation != 0 && mCompensation != 180) {
			viewAngle = mVerticalViewAngle;
		} else {
			viewAngle = mHorizontalViewAngle;
		}
		if (viewAngle == 0.0F) {
			viewAngle = 60.0F;
		}

		// Older FieBot-Dock (version 16 or below) and gimbal docks count steps in 30-degree slots,
		// as the sweepAngle formula at the end shows. GIMBAL_22 uses 5 units per step, a 720 ms
		// delay per unit and a stop before reversing; the others use 9.
		if ("FieBot-Dock".equals(dockManager.getBleManager().getName()) && dockManager.version <= 16
				|| DeviceCompat.isGimbalDockDevice(dockManager.getBleManager())) {
			if ("GIMBAL_22".equalsIgnoreCase(dockManager.getBleManager().getName())) {
				gimbalMode = true;
				presetDelay = 720L;
				if (captureMode == 10) {
					stepSpeed = 5;
					// Example with a 60-degree view: (180-60)/30 = 4 with no remainder gives 4
					// steps and 6-4 = 2 extras. At 55 degrees: 125/30 = 4 with remainder 5, so 5
					// steps and 1 extra.
					stepCount = (int) ((180.0F - viewAngle) / 30.0F);
					if ((180.0F - viewAngle) % 30.0F > 0.0F) {
						stepCount++;
					}
					final int count = 6 - stepCount;
					extraSteps = new int[count];
					for (int i = 0; i < count; i++) {
						extraSteps[i] = 5;
					}
				} else if (captureMode == 40) {
					presetSteps = new int[]{-5, -5, -5};
					stepSpeed = 5;
					stepCount = 6;
					extraSteps = new int[]{-5, -5, -5};
				} else if (captureMode == 20) {
					stepSpeed = 5;
					// Here the count rounds up only for a remainder above 10: a 60-degree view
					// gives 10 steps and 2 extras; 45 degrees gives 315/30 = 10 with remainder 15,
					// so 11 steps and 1 extra.
					stepCount = (int) ((360.0F - viewAngle) / 30.0F);
					final float rest = (360.0F - viewAngle) % 30.0F;
					if (rest != 0.0F && rest > 10.0F) {
						stepCount++;
					}
					final int count = 12 - stepCount;
					extraSteps = new int[count];
					for (int i = 0; i < count; i++) {
						extraSteps[i] = 5;
					}
				}
			} else if (captureMode == 10) {
				stepSpeed = 9;
				stepCount = (int) ((180.0F - viewAngle) / 30.0F);
				if ((180.0F - viewAngle) % 30.0F > 0.0F) {
					stepCount++;
				}
				final int count = 6 - stepCount;
				extraSteps = new int[count];
				for (int i = 0; i < count; i++) {
					extraSteps[i] = 9;
				}
			} else if (captureMode == 40) {
				presetSteps = new int[]{-9, -9, -9};
				stepSpeed = 9;
				stepCount = 6;
				extraSteps = new int[]{-9, -9, -9};
			} else if (captureMode == 20) {
				stepSpeed = 9;
				stepCount = (int) ((360.0F - viewAngle) / 30.0F);
				final float rest = (360.0F - viewAngle) % 30.0F;
				if (rest != 0.0F && rest > 10.0F) {
					stepCount++;
				}
				final int count = 12 - stepCount;
				extraSteps = new int[count];
				for (int i = 0; i < count; i++) {
					extraSteps[i] = 9;
				}
			}
		} else {
			final BleManager device = dockManager.getBleManager();
			final boolean compactDock;
			if (device != null) {
				final String name = device.getName();
				// Names match ignoring case, except the leading-space Picbot name, which must
				// match exactly.
				compactDock = "Genie-Dock".equalsIgnoreCase(name) || "GenieIR-Dock".equalsIgnoreCase(name)
						|| "Genie-Dock3".equalsIgnoreCase(name) || "X Selfie-Dock".equalsIgnoreCase(name)
						|| "Genie-Dock2".equalsIgnoreCase(name) || "Picbot-Dock".equalsIgnoreCase(name)
						|| "Picbot-Dock-BLE".equalsIgnoreCase(name) || " Picbot-Dock-BLE".equals(name)
						|| "FM360-Dock".equalsIgnoreCase(name) || "S-photo-S".equalsIgnoreCase(name);
			} else {
				compactDock = false;
			}
			if (!compactDock) {
				if (captureMode == 10) {
					stepSpeed = 1;
					stepCount = 30;
				} else if (captureMode == 40) {
					presetSteps = new int[]{-5, -5, -5};
					stepSpeed = 1;
					stepCount = 30;
					extraSteps = new int[]{-5, -5, -5};
				} else if (captureMode == 20) {
					stepSpeed = 1;
					// Counted in 6-degree units. A 63-degree view gives 297/6 = 49, leaving 11
					// units, so extras [5, 5, 1]; 60 degrees gives 50, leaving 10, so [5, 5].
					stepCount = (int) ((360.0F - viewAngle) / 6.0F);
					final int remaining = 60 - stepCount;
					int count = remaining / 5;
					final int last = remaining % 5;
					if (last > 0) {
						count++;
					}
					extraSteps = new int[count];
					for (int i = 0; i < count; i++) {
						if (i == count - 1 && last > 0) {
							extraSteps[i] = last;
						} else {
							extraSteps[i] = 5;
						}
					}
				}
			} else if (captureMode == 10) {
				stepSpeed = 1;
				stepCount = 16;
			} else if (captureMode == 40) {
				presetSteps = new int[]{-5, -5};
				stepSpeed = 1;
				stepCount = 16;
				extraSteps = new int[]{-5, -5};
			} else if (captureMode == 20) {
				stepSpeed = 1;
				stepCount = 34;
			}
		}
		// Example: stepSpeed 1 with 30 steps gives 1*6*30 = 180; stepSpeed 9 with 4 steps takes
		// the other branch, 4*30 = 120.
		if (stepSpeed >= -5 && stepSpeed <= 5) {
			sweepAngle = stepSpeed * 6 * stepCount;
		} else {
			sweepAngle = stepCount * 30;
		}
	}

	private int accentColor;
	private int secondaryColor;
	/**
	 * Set on the first capture step; it names the saved file and is passed to MediaStorage.save.
	 */
	private long sessionTimestamp;

	@Override
	public final void onHidden() {

	}

	@Override
	public final void onShown() {

	}

    /**
     * Returns null when data is null or MediaStorage.save fails. Otherwise an EXIF orientation is
     * written only for a non-zero rotation, then the file is scanned and ImageSaver refreshed.
     */
    private Uri saveImage(final byte[] data, final int w, final int h, final int orientation) {

		Uri uri = null;

		if (data != null) {
			final int width = w;
			final int height = h;
			final String randomName = "fiebot_" + sessionTimestamp + "_pano";

            uri = MediaStorage.save(getContentResolver(), FileUtils.getPhotoDir(), randomName, sessionTimestamp, orientation, data, width, height);
			if (uri != null) {
                	final String filePath = MediaStorage.getFilePath(FileUtils.getPhotoDir(), randomName);

					if (orientation != 0) {
						try {
							ExifInterface exif = new ExifInterface(filePath);
							String orientationTag = "1";

							// EXIF codes: 1 normal, 6 rotate 90 clockwise, 3 rotate 180, 8 rotate
							// 270 clockwise. Any other value throws AssertionError, which the
							// IOException catch doesn't stop; an IOException just leaves the image
							// without the tag.
							switch (orientation) {
                                case 0:
                                    orientationTag = "1";
                                    break;
                                case 90:
                                    orientationTag = "6";
                                    break;
                                case 180:
                                    orientationTag = "3";
                                    break;
                                case 270:
                                    orientationTag = "8";
                                    break;
                                default:
                                    throw new AssertionError("invalid: " + orientation);
								
							}

							exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationTag);
							exif.saveAttributes();
						} catch (IOException e) {
						}
					}

                    DensityUtil.scanFiles(WFApp.getInstance(), new String[]{filePath}, true);
                    ImageSaver.refresh();
			}
		}
		return uri;
	}

}
