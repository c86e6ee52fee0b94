package com.galnovio.wonderfie.apn.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.galnovio.wonderfie.apn.ApnDelegate;

/**
 * Handles the push intent GcmBroadcastReceiver hands on: the message is fetched by ApnDelegate,
 * then the receiver's wake lock (if it took one) is released.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * IntentService runs this on its own worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ApnDelegate.getInstance().onMessage(intent.getExtras());
        // Released only after onMessage returns, so the device stays awake while the message is
        // fetched.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
