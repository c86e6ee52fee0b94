/*
 * Sets up a live broadcast over a full-screen camera preview, then returns the configured
 * LiveActionFb to the caller. initView stacks a settings panel, a login view and a permission view
 * over the camera view. updatePermissionView chooses which of them is visible from the publish
 * permissions held by the active Facebook session. The panel loads channels and groups through a
 * checkState-then-fetch chain of callbacks, and tab or list-item clicks set the shared mode,
 * liveUrl, liveKey, liveGroupId and liveTitle fields that the start button copies into liveAction
 * before startLive. While resumed and not connected, it also scans for a compatible Bluetooth dock
 * and connects to it.
 */
package com.torrodor.gui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.torrodor.bluetooth.BluetoothScanner;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.camera.CameraParams;
import com.torrodor.ble.BleManager;
import com.torrodor.ble.DockManager;
import com.torrodor.lib.AddressPrefs;
import com.torrodor.live.LiveActionFb;
import com.torrodor.live.LiveChannel;
import com.torrodor.live.LiveGroup;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BroadcastLiveActivity extends MemberLoginBaseActivity {
	
	//view
	CameraView cameraView;
	/**
	 * Holds the camera view first and the three overlays after it; a RelativeLayout draws later
	 * children on top, so the overlays cover the preview.
	 */
	RelativeLayout rootLayout;
	View panelView;
	RelativeLayout loginView;
	RelativeLayout permissionView;
	
	LinearLayout channelList;
	private View channelLoading;
	private View channelEmpty;
	/**
	 * Guards loadChannels against duplicate fetches: set before the request, and reset only on an
	 * empty or failed result or by onLoginSuccess.
	 */
	private boolean channelsLoading = false;
	
	LinearLayout groupList;
	View groupLoading;
	View groupEmpty;
	/**
	 * Same guard for groups, but nothing but an empty or failed result resets it, so a non-empty
	 * group list is loaded once per activity instance.
	 */
	boolean groupsLoading = false;
	
	private CameraParams cameraParams;
	LiveActionFb liveAction;
	
	String description;
	
	/**
	 * 0, 1 or 2 after a tab click (channelTabView, broadcastTabView, groupTabView), and -1 after a
	 * channel or group item is picked; it is passed to liveAction.setMode when the broadcast
	 * starts.
	 */
	int mode = 0;
	/**
	 * These targets stay empty strings until an item is picked, and a tab click resets them to
	 * empty.
	 */
	String liveUrl = "";
	String liveKey = "";
	String liveGroupId = "";
	
	String liveTitle;
	
	ImageLoader imageLoader;
	Drawable placeholder;

	Handler handler;
	
	DockManager dockManager;
	
	/**
	 * True between onResume and onPause; scanning and connection callbacks check it so no scan
	 * starts while the screen is in the background.
	 */
	boolean resumed = false;
	private BluetoothScanner bluetoothScanner;
	
	/**
	 * 根据mode切换模式
	 */
	final void refreshTabs() {
		// All three tabs are cleared first, so modes 0 to 2 leave exactly one selected, and mode
		// -1 from an item click leaves none selected.
		findViewById(R.c.ad).setSelected(false);
		findViewById(R.c.W).setSelected(false);
		findViewById(R.c.ab).setSelected(false);
		
		switch (mode) {
		case 0:
			findViewById(R.c.ad).setSelected(true);
			break;
		case 1:
			findViewById(R.c.ab).setSelected(true);
			break;
		case 2:
			findViewById(R.c.W).setSelected(true);
			break;
		}
		
		// Load channels if they are not loaded yet
		loadChannels();
		
		// Load groups only for the first time
		if (!groupsLoading) {
			// Clearing the list first keeps a retry after an empty or failed load from stacking
			// duplicate rows.
			groupList.removeAllViews();
			
			groupLoading.setVisibility(View.VISIBLE);
			groupsLoading = true;
			
			// Groups are fetched only after checkState succeeds; on failure the flag is reset so
			// the next refreshTabs call retries.
			liveAction.checkState(new LiveActionFb.LiveStateCallback() {
				
				@Override
				public final void onSuccess() {
					liveAction.fetchGroups(new LiveActionFb.LiveGroupsCallback() {
						
						@Override
						public final void onLoaded(final List<LiveGroup> groups) {
							groupLoading.setVisibility(View.GONE);
							
							// An empty or null list resets the flag so a later refreshTabs call
							// fetches again, while a non-empty one keeps it true.
							if (groups == null || groups.size() == 0) {
								groupsLoading = false;
								
								groupList.setVisibility(View.GONE);
								groupEmpty.setVisibility(View.VISIBLE);
								
							} else {
								for(final LiveGroup group : groups) {
									// Inflated without attaching so the row gets groupList's
									// layout params; it is added explicitly just below.
									final View item = LayoutInflater.from(BroadcastLiveActivity.this).inflate(R.d.F, groupList, false);
									
									final ImageView imageView = (ImageView) item.findViewById(android.R.id.icon);
									final String imageUrl = group.getImageUrl();
									// Falls back to the grey placeholder when there is no loader
									// or the group has no image URL.
									if (imageLoader == null || TextUtils.isEmpty(imageUrl)) {
										imageView.setImageDrawable(placeholder);
									} else {
										imageLoader.displayImage(imageUrl, imageView);
									}
									((TextView) item.findViewById(android.R.id.title)).setText(group.getTitle());
									((TextView) item.findViewById(android.R.id.text1)).setText(R.string.gw_live_group_open);
									
									groupList.addView(item);
									
									item.setOnClickListener(new OnClickListener() {
										
										@Override
										public final void onClick(View v) {
											// Picking a group leaves the tab modes, and liveKey is
											// not touched here, so it keeps whatever a previous
											// channel click or tab click left in it.
											mode = -1;
											
											liveTitle = group.getTitle();
											liveUrl = group.getUrl();
											liveGroupId = group.getImageUrl();
											liveAction.selectGroup();
											
											// Marks only the clicked row within groupList as
											// selected; rows in channelList keep their state.
											final int count = groupList.getChildCount();
											for(int i=0; i<count; i++) {
												final View view = groupList.getChildAt(i);
												view.setSelected(view == v);
											}
											v.setSelected(true);
											
											// With mode -1 this deselects every tab; both flags
											// are already true, so no list is reloaded.
											refreshTabs();
										}
									});
								}
								
								groupList.setVisibility(View.VISIBLE);
								groupEmpty.setVisibility(View.GONE);
							}
						}
					});
				}
				
				@Override
				public final void onFailure() {
					groupsLoading = false;
					
					groupLoading.setVisibility(View.GONE);
					groupList.setVisibility(View.GONE);
					groupEmpty.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * 加载频道
	 */
	private void loadChannels() {
		// channelsLoading guards against duplicate fetches in the same way. It stays true after a
		// non-empty load, and only onLoginSuccess or an empty or failed result resets it,
		// allowing a reload.
		if (!channelsLoading) {
			// Mirrors the group loading in refreshTabs: clear the rows, show the spinner, then
			// checkState followed by fetchChannels.
			channelList.removeAllViews();
			
			channelLoading.setVisibility(View.VISIBLE);
			channelsLoading = true;
			
			liveAction.checkState(new LiveActionFb.LiveStateCallback() {
				
				@Override
				public final void onSuccess() {
					liveAction.fetchChannels(new LiveActionFb.LiveChannelsCallback() {
						
						@Override
						public final void onLoaded(List<LiveChannel> channels) {
							channelLoading.setVisibility(View.GONE);
							
							// An empty result resets the guard, so the next refreshTabs call
							// retries the fetch.
							if (channels == null || channels.size() == 0) {
								channelsLoading = false;
								
								channelList.setVisibility(View.GONE);
								channelEmpty.setVisibility(View.VISIBLE);
								
							} else {
								for(final LiveChannel channel : channels) {
									// Each channel gets one row with an icon and a title, added to
									// channelList.
									final View item = LayoutInflater.from(BroadcastLiveActivity.this).inflate(R.d.F, channelList, false);
									
									final ImageView imageView = (ImageView) item.findViewById(android.R.id.icon);
									final String imageUrl = channel.getImageUrl();
									if (imageLoader == null || TextUtils.isEmpty(imageUrl)) {
										imageView.setImageDrawable(placeholder);
									} else {
										imageLoader.displayImage(imageUrl, imageView);
									}
									((TextView) item.findViewById(android.R.id.title)).setText(channel.getTitle());
									
									channelList.addView(item);
									
									item.setOnClickListener(new OnClickListener() {
										
										@Override
										public final void onClick(View v) {
											// A channel click sets liveKey as well as the URL,
											// title and group id, so a later start uses this
											// channel's key.
											mode = -1;
											
											liveTitle = channel.getTitle();
											liveUrl = channel.getUrl();
											liveKey = channel.getKey();
											liveGroupId = channel.getImageUrl();
											liveAction.selectChannel();
											
											// Exactly one channel row ends up selected: the one
											// clicked.
											final int count = channelList.getChildCount();
											for(int i=0; i<count; i++) {
												final View view = channelList.getChildAt(i);
												view.setSelected(view == v);
											}
											v.setSelected(true);
											
											refreshTabs();
										}
									});
								}
								
								channelList.setVisibility(View.VISIBLE);
								channelEmpty.setVisibility(View.GONE);
							}
						}
					});
				}
				
				@Override
				public final void onFailure() {
					// Failure resets the guard so the next refreshTabs retries, and shows the
					// empty view in place of the list.
					channelsLoading = false;
					
					channelLoading.setVisibility(View.GONE);
					channelList.setVisibility(View.GONE);
					channelEmpty.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * 根据频道权限选择更新布局
	 */
	final void updatePermissionView() {
		// The loop body runs at most once: it either returns or breaks. When the panel is already
		// visible it is skipped and only refreshTabs runs.
		while(panelView.getVisibility() != View.VISIBLE) {
			loginView.setVisibility(View.GONE);
			permissionView.setVisibility(View.GONE);
			
			final TextView loginHintView = (TextView) loginView.findViewById(R.c.ac);
			// Without all publish permissions the permission view is shown and the method returns
			// early, so refreshTabs is not called and nothing is fetched.
			if (!hasPublishPermissions()) {
				permissionView.setVisibility(View.VISIBLE);
				loginHintView.setText("");
				return;
				
			} else {
				// We already have all publish permissions
				panelView.setVisibility(View.VISIBLE);
				loginView.setVisibility(View.GONE);
				break;
			}
		}
		
		// Reached only once the panel is visible, so tab state and list loading happen only with
		// permissions in place.
		refreshTabs();
	}
	
	/**
	 * 判断facebook权限是否开通
	 */
	private static boolean hasPublishPermissions() {
		// Needs an open active session and a non-null member user id; otherwise no permission
		// check is made at all.
		final Session session = Session.getActiveSession();
		if (session == null || !session.isOpened() || com.galnovio.wonderfie.member.MemberManager.getInstance().getUserId() == null) {
			return false;
			
		} else {
			final List<String> permissions = session.getPermissions();
			new StringBuilder("jdoePermission:").append(permissions.toString());
			// All four permissions are required; a session holding three of them still returns
			// false.
			return permissions.contains("publish_video")
					&& permissions.contains("manage_pages")
					&& permissions.contains("publish_pages")
					&& permissions.contains("publish_to_groups");
		}
	}
	
	/**
	 * 检查权限
	 */
	final boolean ensurePermissions() {
		// Requests the permissions and refreshes the layout, but still returns false, because the
		// grant arrives later and onLoginSuccess then reloads.
		if (!hasPublishPermissions()) {
			// The request is made first, then the layout is refreshed, which shows the permission
			// view while the grant is pending.
			requestPublishPermissions();
			updatePermissionView();
			return false;
			
		} else {
			// We already have all publish permissions
			return true;
		}
	}
	
	@Override
	protected final int getLayoutId() {
		// Supplies the content layout to the base class, which holds the rootLayout container
		// looked up in initView.
		return R.d.B;
	}
	
	@Override
	protected final void onPreCreate(Bundle savedInstanceState) {
		super.onPreCreate(savedInstanceState);
		
		// Locked to portrait before the layout is created.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected final void onBindViews() {
	}
	
	@Override
	protected final void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Translucent navigation bar
		if (Build.VERSION.SDK_INT > 18) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		// The caller must pass CameraParams under its canonical class name; the CameraView
		// constructor below dereferences it.
		cameraParams = getIntent().getParcelableExtra(CameraParams.class.getCanonicalName());
		
		rootLayout = (RelativeLayout) findViewById(R.c.ck);
		
		liveAction = new LiveActionFb();
		
		placeholder = new ColorDrawable(Color.parseColor("#e7e7e7"));
		imageLoader = new ImageLoader(placeholder);
		
		handler = new Handler();
		
		// The handler is created on the thread running initView, and liveAction gets it as well.
		liveAction.setHandler(handler);
		
		dockManager = new DockManager(this);
		// Connection changes are posted to the handler, and a new dock scan starts when the link
		// is down and the screen is resumed.
		dockManager.addConnectionListener(new BleManager.ConnectionListener() {
			
			@Override
			public final void onStateChanged(int state) {
				handler.post(new Runnable() {
					
					@Override
					public final void run() {
						if(!dockManager.getBleManager().connected && resumed) {
							startDockScan();
						}
					}
				});
			}
		});
		
		// Camera view
		cameraView = new CameraView(this, cameraParams.getSource());
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Added before the overlays so the preview sits underneath them.
		rootLayout.addView(cameraView, params);
		
		// Login panel
		loginView = (RelativeLayout) LayoutInflater.from(this).inflate(R.d.E, rootLayout, false);
		permissionView = (RelativeLayout) LayoutInflater.from(this).inflate(R.d.G, rootLayout, false);
		panelView = LayoutInflater.from(this).inflate(R.d.D, rootLayout, false);
		rootLayout.addView(panelView);
		rootLayout.addView(loginView);
		rootLayout.addView(permissionView);
		loginView.setVisibility(View.GONE);
		permissionView.setVisibility(View.GONE);
		
		// The panel starts hidden; updatePermissionView shows it once permissions are confirmed.
		panelView.setVisibility(View.GONE);
		channelList = (LinearLayout) panelView.findViewById(R.c.bx);
		channelLoading = panelView.findViewById(R.c.bJ);
		channelEmpty = panelView.findViewById(R.c.dh);
		
		groupList = (LinearLayout) panelView.findViewById(R.c.bv);
		groupLoading = panelView.findViewById(R.c.bI);
		groupEmpty = panelView.findViewById(R.c.dg);
		
		// Event binding
		final RelativeLayout loginButton = (RelativeLayout) permissionView.findViewById(R.c.co);
		final ImageView loginBackView = (ImageView) permissionView.findViewById(R.c.V);
		
		final Button cancelButton = (Button) loginView.findViewById(R.c.i);
		final Button retryButton = (Button) loginView.findViewById(R.c.h);
		// All three back views share id V, so one branch of the click listener handles every one
		// of them.
		final ImageView permissionBackView = (ImageView) loginView.findViewById(R.c.V);
		
		final Button startButton = (Button) panelView.findViewById(R.c.j);
		final EditText descriptionEdit = (EditText) panelView.findViewById(R.c.x);
		// Consumes Enter key events so the description cannot gain a line break from the keyboard.
		descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Keep the description on a single line
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		descriptionEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public final void afterTextChanged(Editable s) {
				// Strips pasted newlines, e.g. "ab\ncd" becomes "abcd". setText fires this watcher
				// again, but that pass finds no newline, so the recursion stops.
				if(s != null) {
					String content = s.toString();
					if(content.contains("\n")) {
						content = content.replaceAll("\n", "");
						descriptionEdit.setText(content);
					}
				}
			}
		});
		
		final ImageView panelBackView = (ImageView) panelView.findViewById(R.c.V);
		
		final View channelTabView = panelView.findViewById(R.c.bU);
		final View broadcastTabView = panelView.findViewById(R.c.bS);
		final View groupTabView = panelView.findViewById(R.c.G);
		
		final OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				// A single listener dispatches on view id for every button, tab and back view
				// bound below.
				final int id = v.getId();
				if (id == R.c.co) {
					startLogin();
					
				} else if (id == R.c.h) {
					// The retry button re-requests permissions and refreshes which view is shown.
					requestPublishPermissions();
					
					updatePermissionView();
					
				} else if (id == R.c.i) {
					panelView.setVisibility(View.VISIBLE);
					loginView.setVisibility(View.GONE);
					updatePermissionView();
					
				} else if (id == R.c.j) {
					// Start publish
					if (ensurePermissions()) {
						
						// The description is read at click time, before the asynchronous state
						// check.
						description = descriptionEdit.getText().toString();
						
						liveAction.checkState(new LiveActionFb.LiveStateCallback() {
							
							@Override
							public final void onSuccess() {
								// The selection fields are copied into liveAction only now, so a
								// change made after this point does not affect the running start.
								liveAction.setMode(mode);
								liveAction.setDescription(description);
								liveAction.setUrl(liveUrl);
								liveAction.setKey(liveKey);
								liveAction.setGroupId(liveGroupId);
								liveAction.setTitle(liveTitle);
								
								// The loading dialog is dismissed in both the success and failure
								// callbacks.
								WFApp.getInstance().showLoading(BroadcastLiveActivity.this, "");
								
								liveAction.startLive(new LiveActionFb.StartCallback() {
									
									@Override
									public final void onSuccess() {
										WFApp.getInstance().dismissLoading();
										
										finishWithResult();
									}
									
									@Override
									public final void onFailure() {
										WFApp.getInstance().dismissLoading();
										
										Toast.makeText(BroadcastLiveActivity.this, R.string.wf_live_rtmp_failed, Toast.LENGTH_SHORT).show();
									}
								});
							}
							
							// A failed state check leaves the screen as it is, with no message.
							@Override
							public final void onFailure() {
								
							}
						});
					}
					//返回键
				} else if (id == R.c.V) {
					// The camera is released before finishing, and RESULT_CANCELED tells the
					// caller no broadcast was set up.
					cameraView.release();
					
					permissionView.setVisibility(View.GONE);
					panelView.setVisibility(View.GONE);
					loginView.setVisibility(View.GONE);
					
					setResult(Activity.RESULT_CANCELED);
					finish();
					overridePendingTransition(0, 0);
					
				} else if (id == R.c.G || id == R.c.bS || id == R.c.bU) {
					if (id == R.c.bS) {
						mode = 1;
						
					} else if (id == R.c.bU) {
						mode = 0;
						
					} else if (id == R.c.G) {
						mode = 2;
					}
					
					liveUrl = "";
					liveKey = "";
					liveGroupId = "";
					
					// Only channel rows are deselected here; group rows keep their selected look.
					final int count = channelList.getChildCount();
					for(int i=0; i<count; i++) {
						channelList.getChildAt(i).setSelected(false);
					}
					
					refreshTabs();
				}
			}
		};
		// Ten views share the one listener.
		loginButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		startButton.setOnClickListener(onClickListener);
		channelTabView.setOnClickListener(onClickListener);
		broadcastTabView.setOnClickListener(onClickListener);
		groupTabView.setOnClickListener(onClickListener);
		retryButton.setOnClickListener(onClickListener);
		panelBackView.setOnClickListener(onClickListener);
		loginBackView.setOnClickListener(onClickListener);
		permissionBackView.setOnClickListener(onClickListener);
		
		// Data loading
		updatePermissionView();
		
		// The channel fetch starts only once permissions are already held; otherwise
		// onLoginSuccess triggers it after login or a grant.
		if (ensurePermissions()) {
			loadChannels();
		}
	}
	
	@Override
	protected final boolean needsLogin() {
		// Makes the base class require a logged-in member; onLoginSuccess is then called back.
		return true;
	}
	
	@Override
	public final void onLoginSuccess() {
		super.onLoginSuccess();
		
		updatePermissionView();
		if (ensurePermissions()) {
			// Forces a fresh channel fetch even if a list was already loaded, since the new login
			// may see different channels.
			channelsLoading = false;
			loadChannels();
		}
	}
	
	/**
	 * Returns liveAction to the caller as an extra under its canonical class name, with RESULT_OK.
	 */
	public final void finishWithResult() {
		// The preview is released before the activity finishes, as in the back path.
		cameraView.release();
		
		final Intent data = new Intent();
		data.putExtra(LiveActionFb.class.getCanonicalName(), liveAction);
		setResult(Activity.RESULT_OK, data);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Clearing the flag first makes scan callbacks still arriving ignore found devices.
		resumed = false;
		
		if(bluetoothScanner != null) {
			// The scanner is stopped and dropped; onResume builds a new one if the dock is still
			// disconnected.
			bluetoothScanner.stop();
			bluetoothScanner = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		resumed = true;
		
		// A scan starts on each resume while the dock is not connected.
		if(!dockManager.getBleManager().connected) {
			startDockScan();
		}
	}

	final void startDockScan() {
		if(!isFinishing() && resumed) {
			// Any running scanner is stopped before being replaced, so at most one scan runs.
			if(bluetoothScanner != null) {
				bluetoothScanner.stop();
			}
			bluetoothScanner = new BluetoothScanner(this, ProductCatalog.getChoiceProduct(this));
			bluetoothScanner.setListener(new BluetoothScanner.ScanListener() {
				
				// Starts at 0, so the first compatible device is always accepted; later connects
				// within 1000 ms are skipped.
				private long lastDeviceTime;

				@Override
				public final void onScanStarted() {
					
				}
				
				@Override
				public final void onDevicesFound(Map<String, BluetoothDevice> proDevices, Map<String, BluetoothDevice> devDevices) {
					// Once connected, the scan is stopped and the found devices are ignored.
					if(dockManager.getBleManager() == null || dockManager.getBleManager().connected) {
						bluetoothScanner.stop();
						
					} else {
						if(isFinishing() || !resumed) {
							return;
						}
						
						// Only the first map is searched; devDevices is not used.
						Iterator<Map.Entry<String, BluetoothDevice>> iterator = proDevices.entrySet().iterator();
						while(iterator.hasNext()) {
							Map.Entry<String, BluetoothDevice> entry = iterator.next();
							// Re-checked per entry because the activity may pause or finish while
							// devices are being walked.
							if(isFinishing() || !resumed) {
								break;
							}
							
							BluetoothDevice device = entry.getValue();
							if(DeviceCompat.isCompatibleDevice(BroadcastLiveActivity.this, ProductCatalog.getChoiceProduct(BroadcastLiveActivity.this), device)) {
								// Throttles connect attempts: a compatible device seen 500 ms
								// after the last attempt is skipped, one seen 1200 ms after is
								// connected.
								if(System.currentTimeMillis() - lastDeviceTime > 1000) {
									 lastDeviceTime = System.currentTimeMillis();
									 
									 dockManager.getBleManager().connect(device, "1");
									 dockManager.getBleManager().setName(DockManager.getDeviceName(BroadcastLiveActivity.this, device));
									 
									 // The chosen address is saved both through AddressPrefs and
									 // through DockManager.saveSelection together with the device
									 // name.
									 AddressPrefs.save(BroadcastLiveActivity.this, "TorroDor", "Select_Dock_Address", device.getAddress());
									 DockManager.saveSelection(BroadcastLiveActivity.this, dockManager.getBleManager().getName(), device.getAddress());
									 // Stops after the first connect so one scan result triggers
									 // at most one connection.
									 break;
								}
							}
						}
					}
				}
				
				@Override
				public final void onScanError(boolean disconnected, boolean timeout) {
					
				}
			});
			
			// Results come through the listener above until stop is called in onPause, on
			// replacement, or once connected.
			bluetoothScanner.start();
		}
	}
	
}
