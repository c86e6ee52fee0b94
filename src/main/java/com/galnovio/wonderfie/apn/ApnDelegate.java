/*
 * Fetches pending push messages from the server, hands each one to receiver classes chosen by its
 * type, and posts system notifications for "Main" messages. It also registers the device's
 * registration ID with the server on a background thread. onMessage starts a background thread
 * that runs CallBack_getMsg when no MessageSyncer is set; otherwise it asks the syncer to sync.
 * CallBack_getMsg reads a per-user tick from the "apn" SharedPreferences, sends it with the
 * request, and saves the tick the server returns. register uses the same preferences file to
 * remember which registration IDs succeeded.
 */
package com.galnovio.wonderfie.apn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.DeviceFeatures;
import com.galnovio.wonderfie.apn.model.ApnMessage;
import com.galnovio.wonderfie.apn.model.MessageParser;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.MessageSyncer;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.image.ServerRegistrar;
import com.galnovio.wonderfie.api.ApiExecutor;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfieapn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApnDelegate {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ApnDelegate instance;
	
	private MessageSyncer messageSyncer;
	/**
	 * Maps a message's "T" type to a comma-separated list of receiver class names; CallBack_getMsg
	 * skips receivers for any type missing from this map.
	 */
	private Map<String, String> triggerClasses;
	/**
	 * Created on the first notification on Android O or later, then reused so the channel is
	 * registered only once.
	 */
	private NotificationChannel notificationChannel;
	private Object lock = new Object();

	private ApnDelegate()
	{
		triggerClasses = new HashMap<String, String>();
		triggerClasses.put("Main", "com.galnovio.wonderfiemsg.MsgTrigger");
		triggerClasses.put("wfAlbum", "com.galnovio.wonderfie.book.BookTrigger");
	}
	
	public static ApnDelegate getInstance()
	{
		if (instance == null)
		{
			instance = new ApnDelegate();
		}
		
		return instance;
	}
	
	/**
	 * Posts one notification per message, in list order, and stops at the first null entry. It
	 * returns without posting when the tablet layout is used and PushGate allows it, or when
	 * notifications are turned off.
	 */
	private void showNotifications(ArrayList<ApnMessage> msgList)
	{
		if (DeviceFeatures.isTabletLayout() && PushGate.isAllowed()) {
			return;
		}

		if (!DeviceFeatures.isNotifyEnabled()){
			return;
		}

		// A lookup result of 0 means "ic_push" was not found, so the launcher icon is used.
		int iconRid = WFApp.getInstance().getResourceId("drawable", "ic_push");
		if (iconRid==0) iconRid=R.drawable.ic_launcher;
		String chatTitle = WFApp.getInstance().getString(R.string.wf_apn_center);

		Intent notifyIntent = new Intent();
		notifyIntent.setClassName(WFApp.getInstance(), "com.galnovio.wonderfiemsg.gui.SessionListActivity");
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		int i = 0;
		for (ApnMessage msg : msgList) {
			if (msg == null) {
				return;
			}

			boolean isRingEnabled = false;
			boolean isVibrateEnabled = false;
			// Only the first message in a batch may ring or vibrate, so a batch of several
			// messages alerts once.
			if (i == 0) {
				isRingEnabled = DeviceFeatures.isAlertEnabled();
				isVibrateEnabled = DeviceFeatures.isAlertEnabled();
			}

			Bitmap appIcon = BitmapFactory.decodeResource(WFApp.getInstance().getResources(), R.drawable.ic_launcher);
			Spanned spanned = Html.fromHtml(msg.getContent());
			int contentId = R.string.app_name;
			int id = msg.getId();
			// If the HTML content renders to empty text, the center title is shown instead.
			CharSequence content = (TextUtils.isEmpty(spanned))?chatTitle:spanned;
			NotificationManager notificationManager = (NotificationManager) WFApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			// Every notification uses the same request code with FLAG_UPDATE_CURRENT, so they
			// share one PendingIntent that opens the session list.
			PendingIntent contentIntent = PendingIntent.getActivity(WFApp.getInstance(), contentId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// 獲取系統震動設定
			AudioManager amanager = (AudioManager) WFApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
			// Normal ringer with alerts on gives DEFAULT_ALL; vibrate mode with alerts on gives
			// DEFAULT_VIBRATE; silent mode or alerts off leaves 0, so there is no sound and no
			// vibration.
			int defaults = 0;
			if (amanager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				if (isRingEnabled) {
					defaults = Notification.DEFAULT_ALL;
				} else if (isVibrateEnabled) {
					defaults = Notification.DEFAULT_VIBRATE;
				}
			} else if (amanager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && isVibrateEnabled) {
				defaults = Notification.DEFAULT_VIBRATE;
			}

			Notification notification;
			// Android O and later need a channel ID on the builder; older versions use the compat
			// builder without one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (notificationChannel==null) {
					notificationChannel = new NotificationChannel("channel_main", "Main", NotificationManager.IMPORTANCE_DEFAULT);
					notificationManager.createNotificationChannel(notificationChannel);
				}
				Notification.Builder builder = new Notification.Builder(WFApp.getInstance(), "channel_main");
				notification = builder.setSmallIcon(iconRid)
						.setLargeIcon(appIcon)
						.setContentTitle(chatTitle)
						.setContentText(content)
						.setTicker(chatTitle)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setDefaults(defaults)
						.setContentIntent(contentIntent)
						.build();
			} else {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(WFApp.getInstance());
				notification = builder.setSmallIcon(iconRid)
						.setLargeIcon(appIcon)
						.setContentTitle(chatTitle)
						.setContentText(content)
						.setTicker(chatTitle)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setDefaults(defaults)
						.setContentIntent(contentIntent)
						.build();
			}
			// The message ID is the notification ID, so a later message with the same ID replaces
			// the earlier notification.
			notificationManager.notify(id, notification);

			i++;
		}
	}
	
	/**
	 * Keys the tick by user ID so each member keeps a separate sync position.
	 */
	private static String getTickKey() {
		return "apn_tick_" + MemberManager.getInstance().getUserId();
	}
	
	/**
	 * Runs a blocking network call, so callers invoke it off the main thread, as onMessage does.
	 * Nothing is processed and the tick is left unchanged unless the request succeeds and RetCode
	 * is 1, so the next call sends the old tick again.
	 */
	public final void CallBack_getMsg(Map<String, Object> mapState, Map<String, Object> mapResponse){
		try {
			SharedPreferences prefs = WFApp.getInstance().getSharedPreferences("apn", Context.MODE_PRIVATE);
			ApiRequest request = new ApiRequest("msg", "msglist", true, true);
			request.put("tick", prefs.getString(getTickKey(), ""));
			if (!ApiExecutor.execute(request).isError()) {
				String response = request.getResponse();
				Logger.info(getClass(), "msgList:" + response);
				JSONObject res = new JSONObject(response);
				if (DensityUtil.optInt(res, "RetCode", 0)==1) {
					JSONArray content = res.getJSONArray("Content");
					int nLen = content.length();
					JSONObject item;
					String type, clses[];
					MessageParser parser = new MessageParser();
					ArrayList<ApnMessage> msgList = new ArrayList<ApnMessage>();
					ApnMessage lastMsg = null;
					boolean hasSysMsg = false;
					
					for (int i=0; i<nLen; i++) {
						item = content.getJSONObject(i);
						type = DensityUtil.optString(item, "T", "");
						
						if (type.equals("Main")) {
							parser.parse(content.getJSONObject(i));
							ApnMessage msg = parser.getMessage();
							// Drops only back-to-back duplicates: IDs 5, 5, 7, 5 give 5, 7, 5.
							if (lastMsg==null || msg.getId()!=lastMsg.getId()) {
								msgList.add(msg);
							    lastMsg = msg;
							}
							// Any "Main" item triggers notifications and the refresh broadcast,
							// even when every one of them was a duplicate.
							hasSysMsg=true;
						}
						
						try {
							// Each item's errors are caught here, so a receiver that fails does
							// not stop the rest of the batch.
							String names = triggerClasses.get(type);
							if (TextUtils.isEmpty(names)) {
								continue;
							}
							
							clses = names.split(",");
							for (String cls : clses) {
								((MessageReceiver)Class.forName(clses[0]).newInstance()).receiveMessage(item);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (hasSysMsg) {
						showNotifications(msgList);
						WFApp.getInstance().sendBroadcastAction("com.galnovio.wonderfie.action.apn.notifymsg.refresh", (Bundle)null);
					}
					// Saved only after the whole batch has been handled, and sent as "tick" on the
					// next request.
					String tick = DensityUtil.optString(
					    res, "tick", "");
					prefs.edit().putString(getTickKey(), tick).apply();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing if this registration ID is already marked as registered in the "apn"
	 * preferences.
	 */
	public final void register(final Context context, final String registrationId) {
		Logger.debug(getClass(), "ApnDelegate Register");
		Logger.debug(getClass(), "RegistrationId:" + registrationId);
		boolean isRegistered = context.getSharedPreferences("apn", Context.MODE_PRIVATE).getBoolean(registrationId, false);
		if (!isRegistered) {
			new Thread(new Runnable() {

				@Override
				public final void run() {
					int count = 0;
					String salt = "";
					// up to five registration attempts
					while (TextUtils.isEmpty(salt)) {
						salt = ServerRegistrar.getInstance().register(registrationId);
						if (++count >= 5) {
							break;
						}
					}
					// The salt itself is never logged, only whether one was received.
					Logger.info(getClass(), "onRegistered salt:" + (TextUtils.isEmpty(salt) ? "" : "***"));
					if (!TextUtils.isEmpty(salt)) {
						// Only success is recorded, so after five failures the next register call
						// with the same ID tries again.
						context.getSharedPreferences("apn", Context.MODE_PRIVATE).edit().putBoolean(registrationId, true).apply();
					}
				}
			}).start();
		}
	}
	
	/**
	 * A null bundle is ignored. Any other bundle is used only as a signal to fetch; its contents
	 * are logged but not parsed.
	 */
	public final void onMessage(final Bundle extras) {
		Logger.debug(this.getClass(), "ApnDelegate message");
		Logger.debug(this.getClass(), "extras:"+extras);
		if (extras!=null) {
			if(messageSyncer==null) {
				synchronized(this.lock) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							CallBack_getMsg(null, null);
						}
					}).start();
				}
			} else {
				messageSyncer.sync();
			}
		}
	}
}
