/*
 * Binds a list of BLE devices to list rows, each showing an icon chosen from the device name, the
 * name, a check mark and a progress bar. The filter mode decides whether a device counts as saved,
 * by looking it up among the saved dock addresses or the saved remote addresses. The DockManager's
 * updated flags and the progress switch then decide which saved rows show the check and the
 * spinner. Changes to the mode or the switch take effect the next time getView runs.
 */
package com.torrodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrodor.ble.BleDevice;
import com.torrodor.ble.DockManager;
import com.torrodor.bluetooth2.DeviceCompat;
import com.torrodor.lib.AddressPrefs;
import com.torrodor.ui.R;

import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
    private DockManager capabilities;
    private Context context;
    /**
     * 0 checks saved dock addresses and 1 checks saved remote addresses. Any other value treats
     * every device as unsaved.
     */
    private int filterMode = 0;
    private List<BleDevice> devices;
    private LayoutInflater inflater;
    private boolean showProgress = false;

    public DeviceListAdapter(Context ctx, List<BleDevice> bleDevices, DockManager caps) {
        this.context = ctx;
        this.devices = bleDevices;
        inflater = LayoutInflater.from(ctx);
        capabilities = caps;
    }

    public final void setFilterMode(int mode) {
        this.filterMode = mode;
    }

    public final void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    public final int getCount() {
        // A null list is shown as empty.
        return this.devices != null ? this.devices.size() : 0;
    }

    public final Object getItem(int position) {
        return this.devices != null ? this.devices.get(position) : null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated, and its views cached in a ViewHolder tag, only
        // when no old row is passed in.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.d.b, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.c.ar);
            viewHolder.label = (TextView) convertView.findViewById(R.c.dc);
            viewHolder.progress = (ProgressBar) convertView.findViewById(R.c.bT);
            viewHolder.check = (ImageView) convertView.findViewById(R.c.as);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BleDevice item = this.devices.get(position);
        String name = item.getName();
        // The checks run in order, so a name that passes more than one test gets the first
        // matching icon. A name that matches none of them and that isFieBotDockName rejects gets
        // the genie icon.
        if (DeviceCompat.isGimbalDockName(name)) {
            viewHolder.icon.setImageResource(R.drawable.allproj_device_gimbal_small);
        } else if (DeviceCompat.isGimbalDockOrD1Name(name)) {
            viewHolder.icon.setImageResource(R.drawable.allproj_device_gimbal_biaxial_small);
        } else if ("Stick-Robot".equalsIgnoreCase(name) || "".equalsIgnoreCase(name) || "".equalsIgnoreCase(name) || "Smart SelfieStick".equalsIgnoreCase(name) || "Lumi Elfi".equalsIgnoreCase(name) || "Selfie_Stick_BLE".equalsIgnoreCase(name) || "Stick-RobotS".equalsIgnoreCase(name) || "i-Smile_BLE".equalsIgnoreCase(name)) {
            viewHolder.icon.setImageResource(R.drawable.allproj_magicwand_device_small);
        } else if (!DeviceCompat.isFieBotDockName(name)) {
            viewHolder.icon.setImageResource(R.drawable.allproj_device_genie_small);
        } else {
            viewHolder.icon.setImageResource(R.drawable.allproj_device_dock_small);
        }
        name = item.getName();
        viewHolder.label.setText(name);
        boolean isSaved = false;
        if (this.filterMode == 0) {
            isSaved = AddressPrefs.isSavedDockAddress(this.context, item.getAddress());
        } else if (this.filterMode == 1) {
            isSaved = AddressPrefs.isSavedRemoteAddress(this.context, item.getAddress());
        }
        // The colour and every visibility are set on each bind, because a recycled row keeps
        // whatever the previous device left on it.
        viewHolder.label.setTextColor(this.context.getResources().getColor(R.b.a));
        if (isSaved) {
            // A saved row shows the check only when capabilities is set and reports the update
            // that matches the mode: dock for 0, remote for 1. Otherwise the check is GONE.
            // Unsaved rows use INVISIBLE, which keeps the check's space in the layout.
            if (this.capabilities == null || ((this.filterMode != 0 || !this.capabilities.isDockUpdated()) && (this.filterMode != 1 || !this.capabilities.isRemoteUpdated()))) {
                viewHolder.check.setVisibility(View.GONE);
            } else {
                viewHolder.check.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.check.setVisibility(View.INVISIBLE);
        }
        // The spinner appears only on saved rows, and only while showProgress is set.
        if (this.showProgress && isSaved) {
            viewHolder.progress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progress.setVisibility(View.GONE);
        }
        return convertView;
    }

    final class ViewHolder {
        ImageView icon;
        TextView label;
        ProgressBar progress;
        ImageView check;
    }
}
