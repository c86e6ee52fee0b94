/*
 * Keeps the dock catalogue and the user's recently chosen models, and routes the user to a dock's
 * screen. The lazily built singleton parses the "dock" preference once into a key-to-item map and
 * an ordered key list. Screens read the catalogue through getDocks and getDockKeys. The "my
 * models" list is a JSON array of keys in the device preferences; getMyModels filters it against
 * the catalogue, and moveToFront and removeFromMyModels rewrite it. launch either opens the single
 * configured dock directly or opens a list screen chosen by configuration. launchDock then picks
 * the screen to open from the dock's sdkId, opening two of those screens through classes found by
 * reflection.
 */
package com.galnovio.wonderfiedock.dock;

import com.galnovio.wonderfie.analytics.DeviceFeatures;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.Prefs;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfiedock.R;
import com.galnovio.wonderfiedock.gui.DockListActivity;
import com.galnovio.wonderfiedock.gui.DockSwitchActivity;
import com.torrodor.bluetooth2.ProductCatalog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DockManager {
	/**
	 * Both collections are filled only in the constructor, in JSON order. The map's insertion
	 * order therefore matches dockKeys, and the list screens rely on that order for their
	 * positions.
	 */
	private LinkedHashMap<String, DockItem> docksByKey;
	private ArrayList<String> dockKeys;

	/**
	 * Found by name at construction and retried in each getter while still null. A value set
	 * through the setters takes precedence, because loading only happens when the field is null.
	 */
	private Class connectClass;
	private Class mainClass;
	
	/**
	 * The holder class is initialised on the first getInstance call, so the catalogue is parsed
	 * then and, by JVM class-init rules, exactly once.
	 */
	private static final class InstanceHolder {
		private static DockManager instance = new DockManager();
	}
	
	public static DockManager getInstance() {
		return InstanceHolder.instance;
	}
	
	private DockManager() {
		docksByKey = new LinkedHashMap<String, DockItem>();
		dockKeys = new ArrayList<String>();
		
		loadConnectClass();
		loadMainClass();

		// The expected shape is an array of groups, each with a "name" and a "dock" array of
		// items. A failure inside an item drops only that item, one in a group drops the rest of
		// that group, and an unparsable top-level string leaves the catalogue empty.
		if (Prefs.getValue("dock") != null) {
			try {
				JSONArray products = new JSONArray(Prefs.getValue("dock"));
				for (int productsIndex = 0, productsLen = products.length(); productsIndex < productsLen; productsIndex++) {
					try {
						String group = products.getJSONObject(productsIndex).getString("name");
						JSONArray docks = products.getJSONObject(productsIndex).getJSONArray("dock");
						for (int docksIndex = 0, docksLen = docks.length(); docksIndex < docksLen; docksIndex++) {
							try {
								DockItem dock = new DockItem();
								
								JSONObject node = docks.getJSONObject(docksIndex);
								String key = node.getString("key");
								dock.setName(node.getString("name"));
								dock.setGroup(group);
								dock.setSdkId(node.getString("sdkId"));
								dock.setSdkRef(node.getString("sdkRef"));
								dock.setIcon(node.getString("icon"));
								dock.setLabel(node.getString("label"));

								// Either list is null, not empty, when the field is absent or has
								// no entries.
								dock.setSupportDocks(parseStringList(node, "supportDocks"));
								dock.setSupportRemotes(parseStringList(node, "supportRemotes"));

								docksByKey.put(key, dock);
								dockKeys.add(key);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 读取字符串数组，不存在或为空时返回null
	private static List<String> parseStringList(JSONObject node, String name) {
		if (node.has(name)) {
			try {
				JSONArray values = node.getJSONArray(name);
				int len = values.length();
				if (len > 0) {
					List<String> array = new ArrayList<String>();
					for (int i = 0; i < len; i++) {
						array.add(values.getString(i));
					}
					return array;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private void loadConnectClass() {
		if (connectClass == null) {
			try {
				connectClass = Class.forName("com.torrodor.device.Connect");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadMainClass() {
		if (mainClass == null) {
			try {
				mainClass = Class.forName("com.torrodor.shutter.Main");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private Class getConnectClass() {
		loadConnectClass();
		return connectClass;
	}
	
	private Class getMainClass() {
		loadMainClass();
		return mainClass;
	}

	public LinkedHashMap<String, DockItem> getDocks() {
		return docksByKey;
	}
	
	public List<String> getDockKeys() {
		return dockKeys;
	}
	
	public DockItem getDock(String key) {
		return docksByKey.get(key);
	}

	public void setConnectClass(Class clazz) {
		this.connectClass = clazz;
	}

	public void setMainClass(Class clazz) {
		this.mainClass = clazz;
	}
	
	/**
	 * Returns the stored keys in stored order, minus any key not in the catalogue and any repeat.
	 * For example, a stored ["b","x","b","a"] with catalogue keys [a,b] yields [b,a]. A missing
	 * preference reads as "[]", giving an empty list.
	 */
	public List<String> getMyModels() {
		List<String> list = new ArrayList<String>();
		
		try {
			JSONArray array = new JSONArray(DeviceFeatures.getPreferences().getString("dock_my_models", "[]"));
			for (int index = 0, len = array.length(); index < len; index++) {
				String key = array.getString(index);
				if (dockKeys.contains(key) && !list.contains(key)) {
					list.add(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	private static void saveMyModels(List<String> list) {
		JSONArray array = new JSONArray();
		for (String key: list) {
			array.put(key);
		}
		DeviceFeatures.getPreferences().edit().putString("dock_my_models", array.toString()).apply();
	}

	/**
	 * Rebuilds the filtered list with the key first, then saves it. For example, [a,b,c] with c
	 * moved gives [c,a,b]. A key unknown to the catalogue is still saved, but getMyModels drops it
	 * on the next read.
	 */
	public void moveToFront(String key) {
		List<String> list = getMyModels();
		if (list.contains(key)) {
			list.remove(key);
		}
		list.add(0, key);
		saveMyModels(list);
	}

	/**
	 * Writes back only when the key was present, so removing an absent key leaves the stored
	 * preference untouched.
	 */
	public void removeFromMyModels(String key) {
		List<String> list = getMyModels();
		if (list.contains(key)) {
			list.remove(key);
			saveMyModels(list);
		}
	}
	
	public void launch(BaseActivity activity) {
		boolean found2go = false;
		// Unless the "listForce" config is "true", a catalogue holding exactly one dock skips the
		// list and launches that dock directly.
		if (!"true".equalsIgnoreCase(ConfigStore.getInstance().getValue("WonderfieDock", "listForce"))) {
			List<String> myModels = DockManager.getInstance().getDockKeys();
			if (myModels.size() == 1) {
				launchDock(activity, getDock(myModels.get(0)));
				found2go = true;
			}
		}
		
		if (!found2go) {
			// "switch" opens the pager screen, and "custom" opens the class named by "listClass".
			// Any other value, including none, opens the plain list. The event is tracked whenever
			// the list path is taken, even if the custom class is missing.
			String listType = ConfigStore.getInstance().getValue("WonderfieDock", "listType");
			if ("switch".equalsIgnoreCase(listType)) {
				activity.openActivity(DockSwitchActivity.class);
			} else if ("custom".equalsIgnoreCase(listType)) {
				String listClass = ConfigStore.getInstance().getValue("WonderfieDock", "listClass");
				try {
					Class<?> clazz = Class.forName(listClass);
					activity.openActivity(clazz);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				activity.openActivity(DockListActivity.class);
			}
			activity.trackEvent(R.string.wf_dock_select_model);
		}
	}
	
	/**
	 * Returns true only when the connect class is present and sdkId is one of the three handled
	 * values. A null dock, a missing class or an unknown sdkId returns false and opens nothing.
	 */
	public boolean launchDock(BaseActivity activity, DockItem dock) {
		boolean found = false;
		if (dock != null) {
			String sdkId = dock.getSdkId();
			String sdkRef = dock.getSdkRef();
			
			List<String> supportDocks = dock.getSupportDocks();
			List<String> supportRemotes = dock.getSupportRemotes();
			
			if (DensityUtil.isClassAvailable("com.torrodor.device.Connect")) {
				// The dock's supported-product lists are handed over before any screen opens, and
				// a null list is passed through as is.
				ProductCatalog.setProductList(supportDocks);
				ProductCatalog.setSecondaryProductList(supportRemotes);

				if ("FieBot".equals(sdkId)) {
					openCameraDock(activity, sdkRef);
				} else if ("Stick".equals(sdkId)) {
					if (DensityUtil.isClassAvailable("com.torrodor.device.Connect")) {
						// Devices below API level 18 get an unsupported-system dialog instead of
						// the connect screen.
						if (ScreenUtils.getSdkVersion() >= 18) {
							activity.trackEvent(R.string.ga_home_dock_camera_stick);
							ProductCatalog.setChoiceProduct(activity, sdkRef);
							activity.openActivity(getConnectClass());
						} else {
							MessageDialog2 dialog = new MessageDialog2(activity);
							dialog.setMessage(R.string.fiebot_system_unsupport);
							dialog.setPositiveButton(android.R.string.ok, null);
							dialog.show();
						}
					}
				} else if ("Shutter".equals(sdkId)) {
					if (DensityUtil.isClassAvailable("com.torrodor.device.Connect")) {
						activity.trackEvent(R.string.ga_home_dock_camera_shutter);
						activity.openActivity(getMainClass());
					}
				} else {
					return found;
				}
				found = true;
			}
		}
		
		return found;
	}
	
	// 打开设备连接页面
	public void openCameraDock(BaseActivity activity, String productId) {
		// Below API level 18 it shows the unsupported-system dialog, and with the connect class
		// absent it does nothing.
		if (DensityUtil.isClassAvailable("com.torrodor.device.Connect")) {
			if (ScreenUtils.getSdkVersion() >= 18) {
				activity.trackEvent(R.string.ga_home_dock_camera);
				ProductCatalog.setChoiceProduct(activity, productId);
				activity.openActivity(null, getConnectClass());
			} else {
				MessageDialog2 dialog = new MessageDialog2(activity);
				dialog.setMessage(R.string.fiebot_system_unsupport);
				dialog.setPositiveButton(android.R.string.ok, null);
				dialog.show();
			}
		}
	}
}
