/*
 * Shows two switches bound to DeviceFeatures flags: one for showing pushed messages as
 * notifications, one for ringing and vibrating. initView sets each switch from its stored flag
 * before attaching the listener, so the initial setChecked calls write nothing back.
 * onCheckedChanged then stores each change to the matching flag.
 */
package com.galnovio.wonderfiemsg.gui;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.analytics.DeviceFeatures;
import com.galnovio.wonderfie.gui.BaseActivity;

/**
 * Message settings, opened from the profile: whether pushed messages are shown as notifications
 * and whether they ring and vibrate, kept where DeviceFeatures reads them for ApnDelegate.
 */
public class MsgSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CompoundButton notifySwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.msg_settings;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.wf_member_msg_settings);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        notifySwitch = (CompoundButton) findViewById(R.id.msg_notify);
        notifySwitch.setChecked(DeviceFeatures.isNotifyEnabled());
        notifySwitch.setOnCheckedChangeListener(this);
        CompoundButton alertSwitch = (CompoundButton) findViewById(R.id.msg_alert);
        alertSwitch.setChecked(DeviceFeatures.isAlertEnabled());
        alertSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any switch other than notifySwitch is taken as the alert switch, which holds while only
        // these two switches have this listener.
        if (button == notifySwitch) {
            DeviceFeatures.setNotifyEnabled(isChecked);
        } else {
            DeviceFeatures.setAlertEnabled(isChecked);
        }
    }
}
