/*
 * Drives a popup inside a given container that lists Bluetooth docks and remotes for the user to
 * pick. loadDevices turns the scanned address maps into BleDevice rows, type "1" for docks and "2"
 * for remotes, each section sorted and preceded by a null header marker. DeviceAdapter renders
 * that shared list: headers get a section title, and rows show a check mark when connected and
 * saved, or a spinner while their address is pending. show must run once before the list, empty
 * view or refresh control exist. After that, selections, refresh taps and dismissal are reported
 * through Callback.
 */
package com.torrodor.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrodor.ble.BleDevice;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.bluetooth2.ProductCatalog;
import com.torrodor.lib.AddressPrefs;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Device list panel. Supports checked items, progress status, and optional two-section headers.
 */
public final class DevicePanel {

    /**
     * Implemented by the owner to react to row taps, the refresh button and the popup closing.
     */
    public interface Callback {
        void onDockSelected(BleDevice device);

        void onRemoteSelected(BleDevice device);

        void onRefresh();

        void onDismiss();
    }

    private ViewGroup container;
    private Context context;
    private ListView listView;
    private View emptyView;
    private View refreshView;
    /**
     * The adapter reads this same list, so setDevices refills it in place instead of replacing it.
     * Null entries are section headers.
     */
    private List<BleDevice> devices = new ArrayList<>();
    private DevicePanel.DeviceAdapter adapter;
    private DevicePanel.Callback listener;
    /**
     * The dock address currently being connected. Its row shows a spinner until the saved dock
     * reports connected.
     */
    private String dockAddress;
    /**
     * Same role as dockAddress for the remote row.
     */
    private String remoteAddress;

    /**
     * Used only to ask whether the dock or the remote is connected when a row is bound.
     */
    private DockManager connectionState;
    private int popupWidth;

    public DevicePanel(Context context, ViewGroup container, DockManager connectionState) {
        this.context = context;
        this.container = container;
        this.connectionState = connectionState;
        // 70 percent of the shorter screen side, in integer arithmetic: 1080 by 1920 gives 1080 *
        // 7 / 10 = 756 pixels. The width is applied to the content view in show.
        popupWidth = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 7 / 10;
    }

    /**
     * Runs only after show has found the refresh view, because refreshView is null before then.
     */
    private void playAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate);
        if (refreshView != null && animation != null) {
            refreshView.startAnimation(animation);
        }
    }

    /**
     * Does nothing before the first show, because the adapter is created there.
     */
    public final void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks the arrow up each time. It is expected to be in the container layout.
     */
    public final void setArrowRotation(int degree) {
        if (container != null) {
            View arrow = container.findViewById(R.id.arrow);
            arrow.setRotation(degree);
        }
    }

    public final void setListener(DevicePanel.Callback listener) {
        this.listener = listener;
    }

    public final void setDockAddress(String dockAddress) {
        this.dockAddress = dockAddress;
    }

    /**
     * Copies the given entries, so later changes to the caller's list do not affect the panel. A
     * null list just clears it.
     */
    public final void setDevices(List<BleDevice> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
        refresh();
    }

    /**
     * Each map value becomes a BleDevice. Its selected flag is whether its address is the one
     * saved in AddressPrefs.
     */
    public final void loadDevices(Map<String, BluetoothDevice> dockMap,
                                  Map<String, BluetoothDevice> remoteMap) {
        List<BleDevice> tmpDevices = new ArrayList<>();

        // Plain string order of the addresses, so each scan lists devices in the same order.
        Comparator<BleDevice> sorter = new Comparator<BleDevice>() {
            @Override
            public int compare(BleDevice lhs, BleDevice rhs) {
                return lhs.getAddress().compareTo(rhs.getAddress());
            }
        };

        List<BleDevice> docks = null;
        if (dockMap != null && dockMap.size() > 0) {
            docks = new ArrayList<>();
            for (Map.Entry<String, BluetoothDevice> entry : dockMap.entrySet()) {
                BleDevice device = new BleDevice();
                BluetoothDevice bluetoothDevice = entry.getValue();
                device.setAddress(bluetoothDevice.getAddress());
                device.setName(DockManager.getDeviceName(context, bluetoothDevice));
                device.setType("1");
                device.setSelected(AddressPrefs.isSavedDockAddress(context, bluetoothDevice.getAddress()));
                docks.add(device);
            }
            Collections.sort(docks, sorter);
        }

        List<BleDevice> remotes = null;
        // Remotes are listed only when the chosen product is a known model. Otherwise remoteMap is
        // ignored even if it is non-empty.
        if (DeviceCompat.isKnownModel(ProductCatalog.getChoiceProduct(context))
                && remoteMap != null && remoteMap.size() > 0) {
            remotes = new ArrayList<>();
            for (Map.Entry<String, BluetoothDevice> entry : remoteMap.entrySet()) {
                BleDevice device = new BleDevice();
                BluetoothDevice bluetoothDevice = entry.getValue();
                device.setAddress(bluetoothDevice.getAddress());
                device.setName(DockManager.getDeviceName(context, bluetoothDevice));
                device.setType("2");
                device.setSelected(AddressPrefs.isSavedRemoteAddress(context, bluetoothDevice.getAddress()));
                remotes.add(device);
            }
            Collections.sort(remotes, sorter);
        }

        // A null entry marks a section header.
        if (docks != null) {
            // With two docks and one remote the list becomes [null, d1, d2, null, r1], five
            // entries including two headers.
            tmpDevices.add(null);
            tmpDevices.addAll(docks);
        }
        if (remotes != null) {
            tmpDevices.add(null);
            tmpDevices.addAll(remotes);
        }

        setDevices(tmpDevices);
    }

    /**
     * The first call finds the views, creates the adapter and wires the click handlers. Later
     * calls only clear the stale list before showing.
     */
    public final void show() {
        if (listView == null) {
            listView = (ListView) container.findViewById(android.R.id.list);
            emptyView = container.findViewById(R.id.empty_view);
            adapter = new DeviceAdapter();
            listView.setAdapter(adapter);
            container.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            refreshView = container.findViewById(R.id.refresh);
            // Refresh empties the list and spins the icon before asking the owner to rescan.
            // updateEmptyView later stops the spin.
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDevices(null);
                    playAnimation();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            });
            View contentView = container.findViewById(R.id.content);
            contentView.getLayoutParams().width = popupWidth;
            // The empty listener makes the content clickable, so taps inside it are consumed
            // instead of reaching the container's hide handler.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // A tap on the area outside the content dismisses the popup.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        } else {
            setDevices(null);
        }
        container.setVisibility(View.VISIBLE);
    }

    public final void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    /**
     * Every dismissal path, the close button, an outside tap or a direct call, notifies onDismiss.
     */
    public final void hide() {
        ViewGroup viewGroup = container;
        viewGroup.setVisibility(View.GONE);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Needs a prior show, because emptyView is only looked up there.
     */
    public final void hideEmptyView() {
        playAnimation();
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Header entries count toward getCount, so the empty view stays hidden whenever either section
     * exists.
     */
    public final void updateEmptyView() {
        if (refreshView != null) {
            refreshView.clearAnimation();
        }
        if (adapter != null && adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isShowing() {
        return (container != null) && (container.getVisibility() == View.VISIBLE);
    }

    /**
     * Caches the row's views in its tag, so recycled rows skip the findViewById lookups.
     */
    private static final class DeviceHolder {
        TextView text;
        ProgressBar progress;
        View check;
    }

    private static final class HeaderHolder {
        TextView title;
    }

    private final class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types keep the ListView from handing a header view to a device row, or the
         * reverse, which keeps the tag casts below valid.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return devices.get(position) == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                HeaderHolder headerHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.device_list_header,
                            parent, false);
                    headerHolder = new HeaderHolder();
                    headerHolder.title = (TextView) convertView.findViewById(android.R.id.title);
                    convertView.setTag(headerHolder);
                } else {
                    headerHolder = (HeaderHolder) convertView.getTag();
                }

                // The first header belongs to the remote section when no docks are listed.
                Object next = position + 1 < getCount() ? getItem(position + 1) : null;
                // For [null, r1] the header at position 0 precedes a remote and shows the remote
                // title. For [null, d1, null, r1] position 0 shows the dock title and position 2
                // shows the remote title.
                boolean remoteSection = next != null && "2".equals(((BleDevice) next).getType());
                if (position == 0 && !remoteSection) {
                    headerHolder.title.setText(R.string.gw_dock);
                } else {
                    headerHolder.title.setText(R.string.gw_remote);
                }
            } else {
                DevicePanel.DeviceHolder deviceHolder;
                final BleDevice device = (BleDevice) getItem(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent,
                            false);
                    deviceHolder = new DevicePanel.DeviceHolder();
                    deviceHolder.text = (TextView) convertView.findViewById(android.R.id.text1);
                    deviceHolder.progress = (ProgressBar) convertView
                            .findViewById(android.R.id.progress);
                    deviceHolder.check = convertView.findViewById(R.id.check);
                    convertView.setTag(deviceHolder);
                } else {
                    deviceHolder = (DevicePanel.DeviceHolder) convertView.getTag();
                }

                // A string resource named "gw_device_name_" plus the device name supplies a
                // localized label. When none exists, the raw name is shown.
                String displayName = WFApp.getInstance().getStringByName("gw_device_name_" + device.getName());
                if (TextUtils.isEmpty(displayName)) {
                    displayName = device.getName();
                }
                deviceHolder.text.setText(displayName);
                // Recycled rows keep their old indicator state, so both indicators are reset
                // before the current row's state is applied.
                deviceHolder.check.setVisibility(View.GONE);
                deviceHolder.progress.setVisibility(View.GONE);
                if ("1".equals(device.getType())) {
                    // The check mark needs both a live dock connection and this address being the
                    // saved one. Failing that, the spinner marks the address being connected.
                    if (connectionState.isDockConnected()
                            && AddressPrefs.isSavedDockAddress(context, device.getAddress())) {
                        deviceHolder.check.setVisibility(View.VISIBLE);
                    } else if (device.getAddress().equals(dockAddress)) {
                        deviceHolder.progress.setVisibility(View.VISIBLE);
                    }

                    // The listener is checked again at tap time because setListener can replace or
                    // clear it after the row is bound.
                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onDockSelected(device);
                                }
                            }
                        });
                    }
                } else if ("2".equals(device.getType())) {
                    // Same rule as docks, using the remote connection state, the saved remote
                    // address and remoteAddress.
                    if (connectionState.isRemoteConnected()
                            && AddressPrefs.isSavedRemoteAddress(context, device.getAddress())) {
                        deviceHolder.check.setVisibility(View.VISIBLE);
                    } else if (device.getAddress().equals(remoteAddress)) {
                        deviceHolder.progress.setVisibility(View.VISIBLE);
                    }

                    if (listener != null) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onRemoteSelected(device);
                                }
                            }
                        });
                    }
                }
            }

            return convertView;
        }
    }
}
