package com.galnovio.wonderfie.apn.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.galnovio.wonderfie.log.Logger;

/**
 * Forwards the received GCM intent to {@code GcmIntentService}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	/**
	 * Routes the push intent to GcmIntentService by explicit component so no other app's service
	 * can receive it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(getClass(), "onReceive:" + intent.getDataString());
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		intent.setComponent(comp);
		// Start the service; only the wakeful variant keeps the device awake while it is launching.
		startWakefulService(context, intent);
		// Marks the ordered broadcast as handled.
		setResultCode(Activity.RESULT_OK);
	}
}
