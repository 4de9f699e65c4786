/*
 * Background service that links the app to MQTT brokers and the event bus: it opens device and
 * user MQTT clients through NativeAgent, routes incoming messages by topic, and refreshes the
 * device list over HTTP. onCreate registers it on the event bus and for minute ticks, and builds
 * the two helpers that later handlers call. Device messages of type 101 go to alarmAnalyzeMsg.
 * Other device messages update the cached state and the Account online flag and post page refresh
 * events. User-topic messages may trigger a delayed GetDeviceList, whose response is handed to
 * devicesAnalyzeMsg, and static helpers show the push and login dialogs.
 */
package com.selnevik.mqttServer;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.LoginMessage;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.event.OnLANMsg;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.OnNotificationPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.SendMessage;
import com.selnevik.event.UpdateTimeEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgService extends Service {
    private static final Log LOG = Log.getLog();
    /**
     * Device topic prefix; the device id and a suffix are appended, e.g. id c130AB gives
     * 00s/01/x/300/c130AB/set/# to subscribe and 00s/01/x/300/c130AB/post/111 to publish.
     */
    public static String TOPIC = "00s/01/x/300/";
    /**
     * Any incoming topic containing this marker is treated as a user message; the user's own
     * subscription is this plus the username.
     */
    public static String USER_TOPIC = "/t0/s2c/";
    /**
     * Set in onCreate; the static connect and dialog helpers read these, so onConnectUserMqtt
     * needs the service to have been created first.
     */
    private static Meltazo mApp;
    private static AccountManager acMger;

    /**
     * The dialog shown last; DialogHashMap keeps one dialog per device id for reuse, and
     * ButtonHashMap holds only the OK button of the dialog shown now.
     */
    private static Dialog pushMsgBuild;
    public static HashMap<String,Dialog> DialogHashMap = new HashMap<String, Dialog>();
    public static HashMap<Button,Dialog> ButtonHashMap = new HashMap<Button,Dialog>();

    private alarmAnalyzeMsg mAlarmAnalyzeMsg;
    private devicesAnalyzeMsg mDevicesAnalyzeMsg;

	 @SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		 super.onCreate();
		 // Registration makes the onEvent and onEventMainThread methods receive events; onDestroy
		 // undoes it.
		 EventBusFactory.getInstance().register(this);
		 mApp = Meltazo.getInstance();
		 acMger = Meltazo.AccountManager;
		 // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, so it
		 // is registered here and removed in onDestroy.
		 IntentFilter intentFilter = new IntentFilter(
		            Intent.ACTION_TIME_TICK);
	     registerReceiver(receiver, intentFilter);

	     mAlarmAnalyzeMsg = new alarmAnalyzeMsg(this);
	     mDevicesAnalyzeMsg = new devicesAnalyzeMsg(this, acMger);
	}

    /**
     * A login for a device opens its MQTT client on the device's set topics; events with no device
     * id are ignored.
     */
    public void onEventMainThread(LoginMessage evt) {
        String deviceId = evt.getDeviceId();
        String ip = evt.getIP();
        if(deviceId != null) 
            onConnectMqttDIB(deviceId, TOPIC + deviceId + "/set/#", ip); 
    }
 
    /**
     * Returns at once without an IP or topic. The broker is the device IP on port 8883, the client
     * id is and_ plus the device id, the password is the shared AMToken, and the key is a random
     * number from 0 to 99999999 as a decimal string, e.g. 4821 becomes "4821".
     */
    public static void onConnectMqttDIB(String did, String subscribeTopic, String ip) { 
        if(ip == null || subscribeTopic == null) {
            return;            
        }
        if(null != ip) {
        		int randomNumber = (int) (Math.random()*100000000);
        		
        		String password = SystemUtility.AMToken;
        		String nPublicKey = "" + randomNumber;
        		String clientId = "and_" + did;
                NativeAgent.getInstance().NativeAddMqttClientDIB(did, ip, 8883, clientId, password,
                		nPublicKey, subscribeTopic);                
            }  
    }
       
    /**
     * Connects the logged-in user to the cloud host from resources on port 8883, using the
     * username as both connection id and client id, the cached password, and a subscription to
     * USER_TOPIC plus the username, e.g. user bob subscribes to /t0/s2c/bob.
     */
    public static void onConnectUserMqtt() {
        int randomNumber =(int) (Math.random()*100000000);
        String password = mApp.getCache().getPassword();
        String nPublicKey = "" + randomNumber;
        String clientId =mApp.getCache().getUsername();
        String subscribeTopic = PushMsgService.USER_TOPIC + clientId;
        String ip = mApp.getString(R.string.cloud_host);
        int port = 8883;
        NativeAgent.getInstance().NativeAddMqttClientDIB(clientId, ip, port, clientId, password, nPublicKey, subscribeTopic);     
    }
    
    public void onEventMainThread(SendMessage evt) {
        String msg = evt.getBody();        
        String did = evt.getDeviceId();
        String publicTopic = null;
        
        // Ids starting with c130 or 0001 get the post topic 00s/01/x/300/<id>/post/111; the
        // message body is published as given.
        if(did != null) {  
            if(did.substring(0, 4).equals("c130") || did.substring(0, 4).equals("0001")) { 
                 publicTopic = TOPIC + did + "/post/111";
            }
            NativeAgent.getInstance().NativePublishMessage(did, publicTopic, msg);
        } 
    }

	/**
	 * MQTT and LAN messages share one path; only the event that carries them differs.
	 */
	public void onEvent(OnMessageCallbackDIB event) throws JSONException {
        OnMessageCallback(event.getTopic(), event.getMsg());
	}
	
	public void onEvent(OnLANMsg event) throws JSONException {
		OnMessageCallback(event.getTopic(), event.getMsg());
	}
	
    /**
     * Device topics are split by SystemUtility.getTopicUID at segment positions 4 and 6 for the
     * device id and the message type; a topic without a slash is itself the device id and leaves
     * the type empty. User-topic messages are parsed first and then continue with an empty id.
     * Messages for ids with no Account are dropped; type 101 goes to the alarm analyzer only while
     * a password is cached, and every other type updates device state.
     */
    private void OnMessageCallback(String topic, String msg) throws JSONException { 
        String uid = "";
        String msgtype = "";
        if(topic.contains(USER_TOPIC)) {
            parseResponseUserMsg(msg);
        }else {
            if (topic.contains("/")){
                uid = SystemUtility.getTopicUID(topic, 4);
                msgtype = SystemUtility.getTopicUID(topic, 6);
            }else {
                uid = topic;
            }
        }

        Account device = acMger.getAccount(uid);
        if(device == null)
            return;
        if(msgtype.equals("101")) {
        	String password= mApp.getCache().getPassword();
        	if(password == null || password.length() == 0) {
        		return;
        	}
        	mAlarmAnalyzeMsg.AnalyzeMsg(device, uid, msg);
     
        }else {            	
        	parseResponseMsg(device, uid, msg);
        }
    } 
    
    /**
     * The param field is a JSON string parsed a second time. An acc_login from another install
     * (udid differs from this device's UUID) posts OnUserMsgEvent; devad or devmv posts
     * GetDeviceList after 200 ms so the list is fetched again. Other msg values do nothing, and a
     * missing param or msg throws JSONException to the caller.
     */
    private void parseResponseUserMsg(String str) throws JSONException {
        JSONObject content = new JSONObject(str);
        String param = content.getString("param");
        JSONObject json = new JSONObject(param);
        
        Iterator<String> it = json.keys();
        String udid = null;
        while (it.hasNext()){
            String key = it.next();
                if(key.equals("udid")){
                    udid = json.getString(key);
                }
                if(key.equals("userEmail")){
                    param = json.getString(key);
                }
                if(key.equals("deviceID")){
                    param = json.getString(key);
                }
        }
        
        String msg = content.getString("msg");
        if(msg.equals("acc_login")) {

            if((udid !=null) && (!udid.equals(SystemUtility.getMyUUID()))){
                EventBusFactory.postEvent(new OnUserMsgEvent(msg));
            }
        }else if(msg.equals("devad") ||msg.equals("devmv")) {
            String username= mApp.getCache().getUsername();
            String myToken = mApp.getCache().getPassword();
            EventBusFactory.getInstance().postDelayed(new GetDeviceList(this, username, myToken), 200);
        }      
        
    }
    
 
    
	/**
	 * Bodies with a message field read message.response, others read msg; either holds a JSON
	 * string of key/value pairs. Each pair is cached under deviceId+key, e.g. c130AB and online
	 * give the key c130ABonline. offline=1 and online=0 mark the device offline, online=1 marks it
	 * online and calls FindDevice for IP116 devices; both keys save the account and post
	 * ViewUpdatePageEvent.
	 */
	public void parseResponseMsg(Account device, String deviceId, String msg) {
		LOG.i("parseResponseMsg:" + msg);
		JSONObject jsonObject = null;
		
		try {

			if (msg.contains("message") || msg.contains("msg")) {
				jsonObject = new JSONObject(msg);
				String json = "";

				if (msg.contains("message"))
					json = jsonObject.getJSONObject("message").getString("response");
				else if (msg.contains("msg"))
					json = jsonObject.getString("msg");

				JSONObject jsonObject_p = new JSONObject(json);

				Iterator<String> it = jsonObject_p.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value  = jsonObject_p.getString(key);
					mApp.getMemoryCache().set(deviceId + key, value);

					if (key.equals("offline")){
						if(value.equals("1")) {
							device.setOnline(0);
						}
						acMger.setAccount(deviceId, device);
						EventBusFactory.postEvent(new ViewUpdatePageEvent());
					}
					else if (key.equals("online")) {

						if(value.equals("0")) {
							device.setOnline(0);
						} else if(value.equals("1")) {
							device.setOnline(1);
							if(SystemUtility.isIP116Device(deviceId)){
								NativeAgent.getInstance().FindDevice(deviceId);
							}
						}
						
						acMger.updateAccount(deviceId, device);
						EventBusFactory.postEvent(new ViewUpdatePageEvent());						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs whether or not parsing succeeded, so the page for the current IP116 device gets the
		// raw message either way.
		String currentId = mApp.getCache().getIP116DeviceId();
		if (currentId != null && currentId.equals(deviceId)) {
			EventBusFactory.postEvent(new ResponseMessageIP116Event(deviceId, msg));
		}
	}
  
	
	/**
	 * Fetches the user's device list over HTTP with URL encoding off, so the URL from
	 * getDevicelist2 is sent as built. The callbacks run later, after this method has returned.
	 */
	public void onEventMainThread(GetDeviceList evt) {
		String user = mApp.getCache().getUsername();
		final String deviceUrl = SystemUtility.getDevicelist2(user);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		client.get(deviceUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody == null)
					return;
				final String data = new String(responseBody);
				JSONObject jsonDevice;

				try {
					// The list field is itself a JSON string; devicesAnalyzeMsg parses it and
					// rebuilds the account list.
					jsonDevice = new JSONObject(data);
					final String list = jsonDevice.getString("list");
					if (list == null || list.length() == 0)
						return;

					mDevicesAnalyzeMsg.AnalyzeMsg(list);					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
				// A missing body is ignored. Only status 467 acts, clearing the account list and
				// posting DeviceListEvent; other statuses are only logged.
				if (responseBody == null)
					return;
				final String data = new String(responseBody);
				LOG.i("AM DeviceList" + data);
				try {
					JSONObject jsonDevice = new JSONObject(data);
					String status = jsonDevice.getString("status");
					LOG.i("Push getDeviceList" + status);
					
					if (status == null || status.length() == 0)
						return;
					if(status.equals("467")){
						LOG.i("Push getDeviceList" + status);
						Meltazo.AccountManager.clearAccountList();
			    		EventBusFactory.getInstance().post(new DeviceListEvent());    		
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	
	/**
	 * Background alarms become a system notification: the event's time string is the text, its
	 * name the title, and a tap opens MainActivity with the device id.
	 */
	public void onEventMainThread(OnNotificationPushMsgEvent evt) {
		String msg = evt.getTime();
		String title = evt.getName();
		String gid = evt.getDeviceId();

		mAlarmAnalyzeMsg.showNotification(this, msg, title, 
				"com.selnevik.activity.MainActivity", gid);

	}
	
	
	//Push message dialog for a device, one dialog kept per device id
	public static void showBuild(String did, String time, String name, final Context context) {
		// Any dialog still showing is dismissed first, so at most one dialog from this method is
		// visible. A themed Dialog wraps the given context in a ContextThemeWrapper, which is why
		// getBaseContext is compared with the caller's context below.
		if(pushMsgBuild != null)
			pushMsgBuild.dismiss();
		
		pushMsgBuild = DialogHashMap.get(did);
		
		// A dialog made with an activity that has since gone (or been made again) is made anew.
		if(pushMsgBuild == null || ((ContextWrapper) pushMsgBuild.getContext()).getBaseContext() != context) {
			pushMsgBuild = new Dialog(context, R.style.dialog);
			DialogHashMap.put(did,pushMsgBuild);
		}
			
		// Layout and content are set after show on every call, so a reused dialog also shows the
		// new name and time.
		pushMsgBuild.show();
        final Window window = pushMsgBuild.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        pushMsgBuild.setCanceledOnTouchOutside(true);
        TextView text_name = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_name);
        TextView text_time = (TextView) pushMsgBuild.findViewById(R.id.pushmsg_time);
        
        text_name.setText(name);
        text_time.setText(time);       
        
        final Button buildButton = (Button) pushMsgBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // Maps the button to its dialog so the click dismisses the dialog this button was found
        // in. Only the dialog shown now can be clicked, so older buttons are let go.
        ButtonHashMap.clear();
        ButtonHashMap.put(buildButton, pushMsgBuild);
        buildButton.setText(R.string.selnevik_ok);       
        // The listener looks the dialog up by button at click time; after a newer showBuild call
        // clears the map, an older button finds nothing and does nothing.
        buildButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
								
				Dialog PMB = ButtonHashMap.get(buildButton);
				if(PMB != null)
					PMB.dismiss();
			}
		});
	}
	
	
	//User login prompt
	public static void showUserBuild(final Context context) {
		
		// A new dialog on every call, not cached; touches outside it do not close it.
		final Dialog Build = new Dialog(context, R.style.dialog);
		
		Build.show();
        final Window window = Build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        Build.setCanceledOnTouchOutside(false);       
        // Reuses the push dialog layout: the time field is hidden and the login text is shown in
        // its place.
        TextView userlogin = (TextView) Build.findViewById(R.id.user_login_name);
        TextView text_name = (TextView) Build.findViewById(R.id.pushmsg_name);
        TextView text_time = (TextView) Build.findViewById(R.id.pushmsg_time);
        text_name.setVisibility(android.view.View.VISIBLE);
        text_name.setText(R.string.selnevik_reminder);
        text_time.setVisibility(android.view.View.GONE);       
        userlogin.setText(R.string.selnevik_user_login);
        userlogin.setVisibility(android.view.View.VISIBLE);
        final Button buildButton = (Button) Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				 Build.dismiss();
			}
		});	
					
	}
	
	
	/**
	 * Turns each minute tick into an UpdateTimeEvent for subscribers.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                EventBusFactory.postEvent(new UpdateTimeEvent());
            } 
           
        }
    };

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, through which bound clients reach this service instance.
		return new MyBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Runs in the foreground with notification id 1. START_REDELIVER_INTENT has the system
		// restart the service and resend the last intent if it is killed.
		startForeground(1, new android.support.v4.app.NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.app_name)).build());
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes both registrations from onCreate so no events or ticks reach a destroyed service.
		EventBusFactory.getInstance().unregister(this);
		unregisterReceiver(receiver);
	}

	public class MyBinder extends Binder {
		public PushMsgService getServiceInstance() {
			return PushMsgService.this;
		}
	}

	public void onEventMainThread(OnConnectCallbackDIB evt) {
		
	}

}
