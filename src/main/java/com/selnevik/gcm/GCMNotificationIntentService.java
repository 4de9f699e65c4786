/*
 * Turns incoming cloud messages into status-bar notifications. onHandleIntent drops the message
 * unless a password is cached and the message is a plain data message. sendNotification then reads
 * the device id, event code, timestamp, zone and alias from the extras and formats the time, and
 * showNotification builds the notification with a per-device ringtone. The mApp field is filled in
 * onHandleIntent and read in showNotification, so showNotification depends on that order. Every
 * exit from onHandleIntent releases the wake lock taken by GcmBroadcastReceiver when it started
 * this service.
 */
package com.selnevik.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

public class GCMNotificationIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	private static final Log LOG = Log.getLog();
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	private Meltazo mApp;

	public GCMNotificationIntentService() {
		// The name only labels the service's worker thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		mApp = Meltazo.getInstance();
		String messageType = gcm.getMessageType(intent);

		String password = mApp.getCache().getPassword();
		// With no cached password nothing is shown, but this path returns before the release at
		// the end, so the wake lock must be released here as well.
		if (password == null || password.length() == 0) {
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
			return;
		}

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				try {
					// Any non-null value in isSendGCMNotifiaction suppresses the notification.
					if (mApp.isSendGCMNotifiaction == null) {
						sendNotification(extras);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Bundle extras) throws JSONException {

		// Keys are found by searching the bundle's string form, so a value is read only when its
		// key name appears in that text; absent keys keep the defaults declared below.
		String payload = extras.toString();
		if (payload == null) {
			return;
		}

		String deviceId = "", itemEvent = null, itemName = null;

		int alarmType = 0;
		String timeStamp = null;
		String dst = "";
		String timeZone = "";
		String deviceAlias = "";
		boolean isAlarm = false;
		
		if(payload.contains("gcm.notification.deviceID"))
			deviceId = extras.getString("gcm.notification.deviceID");
		if(payload.contains("gcm.notification.itemEvent"))
			itemEvent = extras.getString("gcm.notification.itemEvent");
		if(payload.contains("gcm.notification.itemName"))
			itemName = extras.getString("gcm.notification.itemName");
		if(payload.contains("gcm.notification.alarmType"))
			alarmType = extras.getInt("gcm.notification.alarmType");
		if(payload.contains("gcm.notification.timeStamp"))
			timeStamp = extras.getString("gcm.notification.timeStamp");
		if(payload.contains("gcm.notification.dst"))
			dst = extras.getString("gcm.notification.dst");
		if(payload.contains("gcm.notification.timeZone"))
			timeZone = extras.getString("gcm.notification.timeZone");
		if(payload.contains("gcm.notification.deviceAlias"))
			deviceAlias = extras.getString("gcm.notification.deviceAlias");

		// Without a timestamp there is no time to show, so the message is dropped.
		if (timeStamp == null) {
			return;
		}
		
		// The label is built from the raw zone string before the GMT prefix is added below.
		String timeZoneStr = SystemUtility.timeZoneStr(timeZone);

    	// An offset such as "+8" becomes "GMT+8" so TimeZone.getTimeZone can read it; an empty
    	// zone becomes plain "GMT".
    	if (!timeZone.contains("GMT")) {
    		timeZone = "GMT" + timeZone;
		} 
		
		// The timestamp is Unix seconds as text; non-numeric text makes Long.valueOf throw.
		final long ts = Long.valueOf(timeStamp);
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss ");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		
		// daylight saving time adds one hour
		long dstSeconds = 0;
		if(dst != null){
			if(dst.equals("1")){
				dstSeconds = 3600;
			}
		}

		// Example: ts 1000 with dst "1" formats Date(4600000 ms), which is 01:16:40 in GMT, and
		// the zone label follows the time.
		String msgStr = sdf.format(new Date((dstSeconds + ts)*1000l)) + " " + timeZoneStr;
		if (deviceAlias == null || deviceAlias.equals("")) {
			if (SystemUtility.isIP116Device(deviceId)) {
				deviceAlias = "HD WiFi Camera";
			}
		}
		String title = "";

		// Only events A0 and A1 count as alarms; any other event gets an empty title and the
		// default sound.
		if ((itemEvent != null && (itemEvent.equals("A0") || itemEvent.equals("A1")))) {
			// Activity detected
			title = "Activity detected by ["+ deviceAlias +"] at";
			isAlarm = true;
		} else {
			isAlarm = false;
		}
		
		showNotification(this, msgStr, title, deviceId , isAlarm);
	}
	
	protected void showNotification(Context context, String text, String title ,String deviceid ,boolean isAlarm) {
		NotificationManager noteMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Lightweight class that simply stores a component name and the
		// target intent class.
		Intent notificationIntent = new Intent();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setClassName(this.getPackageName(),
				"com.selnevik.activity.LoginActivity");
		notificationIntent.putExtra("notificationGid", deviceid);
		// Request code 100 with FLAG_UPDATE_CURRENT makes each new notification rewrite the extras
		// of the same pending intent, so a tap opens the login screen with the latest device id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification noti;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(R.drawable.icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setOngoing(true);
		builder.setContentTitle(title);
		builder.setContentText(text);

        String packageName = "android.resource://"+getPackageName()+"/";
		// The ringtone is stored per device, and a custom sound is used only for alarms that have
		// a stored id.
		String ringId = mApp.getCache().getPusMsgAW1Ringtone(deviceid);

        if(ringId == null || ringId.isEmpty() || !isAlarm) {
			noti = builder.build();
			noti.defaults |= Notification.DEFAULT_SOUND;
        }
        else{

            int ringtone = Integer.valueOf(ringId);
            // Ids 1 to 5 index arr from zero, so "3" picks R.raw.flow; other numbers fall back to
            // the default sound, and non-numeric text makes Integer.valueOf throw.
            if (ringtone > 0 && ringtone < 6) {

                Integer[] arr = new Integer[]{R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof};
                builder.setSound(Uri.parse(packageName + String.valueOf(arr[ringtone - 1])));
                noti = builder.build();
                }
            else {
                noti = builder.build();
                noti.defaults |= Notification.DEFAULT_SOUND;
            }
        }

		// Because the id is fixed, each new notification replaces the previous one instead of
		// stacking.
		noteMgr.notify(R.string.app_name, noti);

	}
}
