/*
 * Turns IP116 alarm messages into a time and a title and shows them, either in the app or as a
 * system notification. AnalyzeMsg reads message.response, and only when the body holds itemEvent
 * does it collect the device id, name code, timestamp, time zone and daylight flag. It then posts
 * OnAlarmPushMsgEvent if the app is in the foreground or OnNotificationPushMsgEvent otherwise,
 * which PushMsgService answers by calling showNotification. The one SimpleDateFormat per instance
 * has its zone reset on each alarm.
 */
package com.selnevik.mqttServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.OnNotificationPushMsgEvent;
import com.selnevik.utils.EventBusFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class alarmAnalyzeMsg {
	private PushMsgService ctx;
	/**
	 * Ringtone choices 1 to 5 map to these raw resources at index choice minus one.
	 */
	private static Integer sound[] = null;
	{sound = new Integer[5];
		sound[0] = R.raw.classic;
		sound[1] = R.raw.bleep;
		sound[2] = R.raw.flow;
		sound[3] = R.raw.warningalarm;
		sound[4] = R.raw.woof;
	}
	
	/**
	 * Formats only hours, minutes and seconds; the date itself is not shown.
	 */
	private SimpleDateFormat	sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
	public alarmAnalyzeMsg(PushMsgService ctx){
		this.ctx = ctx;
	}
	    
    /**
     * Non-IP116 ids and bodies without itemEvent post nothing; JSON errors are printed and
     * dropped.
     */
    public void AnalyzeMsg(Account device, String deviceid, String msg) {
    	String dId = null;
    	String subMsgTime = null;
        String timeZone = "";
        String dst = null;
        long seconds = 0; // activity time
        String pushName = null;
        
		try {
			if (SystemUtility.isIP116Device(deviceid)) {
				String json = new JSONObject(msg).getJSONObject("message").getString("response");
				JSONObject jsonContent = new JSONObject(json);
				Iterator<String> it = jsonContent.keys();
                String devicename = null;
				if(msg.contains("itemEvent")){	

					while (it.hasNext()) {
						String key = it.next();
						String value = jsonContent.getString(key);
						if (key.equals("deviceID")) {
							dId = value;
						}else if (key.equals("itemDef")) {
							JSONObject json_item = new JSONObject(value);
							String itemNameCode = json_item.getString("itemNameCode");
							if(itemNameCode.equals("IP116")){
								devicename = "HD WIFI Camera";
							}
						} else if (key.equals("itemName")) {

						} else if (key.equals("itemID")) {

						} else if (key.equals("alarmType")) {

						} else if (key.equals("itemEvent")) {
							value = jsonContent.getString(key);
							if (value.equals("A0")) {

							} else if (value.equals("A1")) {

							}
						} else if (key.equals("timeStamp")) {
							seconds = jsonContent.getLong(key);
						} else if (key.equals("timeZone")) {
							timeZone = SystemUtility.timeZoneStr(value);

						} else if(key.equals("dst")){
							dst = value;
						}
					}
					
					// The timestamp is in seconds; values below 100000 post nothing.
					if (seconds < 100000) {
						return;
					}
						
					// Unknown zone ids fall back to GMT. E.g. timeStamp 100800 with zone string
					// GMT formats as 04:00:00 GMT, and with dst=1 the extra 3600 seconds give
					// 05:00:00 GMT.
					TimeZone time = TimeZone.getTimeZone(timeZone);
					sdf.setTimeZone(time);
					if (dst != null && dst.equals("1")){
						seconds = seconds + 3600;
					}
					Date date = new Date(seconds*1000);
					subMsgTime = sdf.format(date) + " " + timeZone;
					
					// The title uses the nickname, else HD WIFI Camera when the item code is
					// IP116, else that same default text.
					String name = device.getNickName();
					if (name == null || name.isEmpty()) {
						name = devicename;                    		
					}						

					pushName = "Activity detected by [" + ((name!=null) ? name : "HD WIFI Camera")
							+ "] at";
				}
				
				if(subMsgTime != null && pushName != null) {
					if(SystemUtility.isAppOnForeground(ctx))			
						EventBusFactory.postEvent(new OnAlarmPushMsgEvent(dId, subMsgTime, pushName));
					else 
						EventBusFactory.postEvent(new OnNotificationPushMsgEvent(dId, subMsgTime, pushName));
				}
			}
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
    }
    
	/**
	 * A tap opens className in a new task with the device id as notificationGid. Request code 100
	 * with FLAG_UPDATE_CURRENT reuses one pending intent with the newest extras, and notify id
	 * app_name replaces the previous notification, so only the latest alarm is listed.
	 */
	@SuppressLint("NewApi")
	protected void showNotification(Context context, String msg, String title, String className,
			String gid) {

		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent toIntent = new Intent();
		toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toIntent.setClassName(ctx.getPackageName(), className);
		toIntent.putExtra("notificationGid", gid);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 100, toIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setContentIntent(contentIntent);
		builder.setSmallIcon(R.drawable.icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setOngoing(true);
		builder.setContentTitle(title);
		builder.setContentText(msg);

		String soundPath = "android.resource://" + context.getPackageName() + "/";

		Notification nf = null;
		String num = Meltazo.getInstance().getCache().getPusMsgAW1Ringtone(gid);
		if (num != null && !num.isEmpty()) {
			int sNum = Integer.valueOf(num);
			if (sNum > 0 && sNum < 6) {
				builder.setSound(Uri.parse(soundPath + sound[sNum - 1]));
				nf = builder.build();

			} else {
				nf = builder.build();
				nf.defaults |= Notification.DEFAULT_SOUND;
			}
		} else {
			nf = builder.build();
			nf.defaults |= Notification.DEFAULT_SOUND;
		}
		nManager.notify(R.string.app_name, nf);
	}
}
