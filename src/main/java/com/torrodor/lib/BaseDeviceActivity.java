package com.torrodor.lib;

import com.galnovio.wonderfie.WFApp;

/**
 * Base of the device screens (connect, scan list): a full-screen torrodor activity that can drop
 * the app's loading indicator and names itself in the log.
 */
public abstract class BaseDeviceActivity extends CustomActivity {

    protected String getLogTag() {
        // The runtime subclass name, so each screen logs under its own tag.
        return getClass().getSimpleName();
    }

    protected void stopLoading() {
        WFApp.getInstance().dismissLoading();
    }
}
