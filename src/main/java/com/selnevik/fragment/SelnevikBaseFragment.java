/*
 * Shared base for the app's fragments. onCreate resolves the application object, the host activity
 * and the account store, and every other method depends on them. Each send method follows the same
 * path: it reads the current device id from the application cache, returns silently when there is
 * none, and takes that device's client id from the account store as a token. It then packs an
 * "action" name and its arguments into a Bundle, turns that into a message body through
 * BcpMessage, and hands the body to doSendChat, which posts it on the event bus. Other helpers
 * switch parts of the activity's title bar, open system share choosers, map a signal value to an
 * icon, and make HTTPS GET requests to delete, add and name devices. onCreate must run before the
 * send and toggle methods, because they use the fields it fills.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.BcpMessage;
import com.selnevik.Cache;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.AccountManager;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.SendMessage;
import com.selnevik.event.ViewUpdateShareDevice;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * Subclasses such as WebViewFragment register themselves as click listeners and override onClick.
 * onClick and onEvent have empty bodies here, so a subclass that does not override them ignores
 * clicks and events.
 */
public class SelnevikBaseFragment extends SelnevikFragment implements View.OnClickListener{
	/**
	 * Copied from a static field on Meltazo in onCreate. Each send method asks it for the account
	 * of the current device id and uses that account's client id as the message token.
	 */
	public AccountManager acMger;
	/**
	 * Falls back to the static MainActivity.context when getActivity() returns null, so it is not
	 * always the activity this fragment is attached to.
	 */
	public Context mContext;
	/**
	 * MIME types meant for the type argument of shareSingleImage and shareMultipleImage. The
	 * wildcard subtype lets any image or video handler appear in the chooser.
	 */
	public static String SHARE_TYPE_IMG="image/*";
	public static String SHARE_TYPE_VODE="video/*";
	protected boolean isBound;
	private static final Log LOG = Log.getLog();
	/**
	 * Set only once, in onCreate, where the null check keeps any value already assigned.
	 * getMemoryCache and getCache read through it on every call.
	 */
	protected Meltazo mApp;
	/**
	 * Cast from mContext, so it throws ClassCastException if the host activity is not a
	 * MainActivity.
	 */
	protected MainActivity main;
	public MemoryCache mMemoryCache;
	/**
	 * The order of steps matters here. mApp must be set before mMemoryCache is read from it, and
	 * main is cast only after mContext has possibly fallen back to the static context.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mApp==null){
			mApp = (Meltazo) getActivity().getApplication();
		}
		mContext = getActivity();
		if(mContext==null){
			mContext=MainActivity.context;
		}
		acMger = Meltazo.AccountManager;
		main=(MainActivity)mContext;
		// A snapshot taken once per onCreate. getMemoryCache below asks the application again on
		// each call instead.
		mMemoryCache = mApp.getMemoryCache();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public final MemoryCache getMemoryCache() {
		return mApp.getMemoryCache();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	public final Cache getCache() {
		return mApp.getCache();
	}
	/**
	 * Finishes the whole host activity, not just this fragment.
	 */
	public void IP116Finish(){
		main.finish();
	}
	public void hideActionTitle(){
		// The title bar is part of the activity's layout, so it is looked up through
		// getActivity(). It throws if the fragment is detached or the layout lacks that view.
		RelativeLayout top = (RelativeLayout)getActivity().findViewById(R.id.include_main_title);
		top.setVisibility(View.GONE);
	}
	public void showActionTitle(){
		RelativeLayout top = (RelativeLayout)getActivity().findViewById(R.id.include_main_title);
		top.setVisibility(View.VISIBLE);
	}
	/** The help screens show their own title bar (action_title_background) in place of the main one. */
	public void showHelpTitle(boolean show){
		getActivity().findViewById(R.id.action_title_background).setVisibility(show ? View.VISIBLE : View.GONE);
		getActivity().findViewById(R.id.include_main_title).setVisibility(show ? View.GONE : View.VISIBLE);
	}
	public void showToggle(){
		// Delegates to the activity, the same way onlyShowToggle does below.
		main.showToggle();
	}
	public void setTouchModeAboveNone(){
		main.setTouchModeAboveNone();
	}
	public void setTouchModeAboveFull(){
		// Recovers main from the static context when it is still null. This lets the call work
		// even if onCreate's cast has not happened on this instance.
		if(main==null){
			main=(MainActivity)MainActivity.context;
		}
		main.setTouchModeAboveFull();
	}
	public void onlyShowToggle(){
		
		main.showToggle();
	}
	/**
	 * Puts the shared title bar into a base state: the title colour is set, the left button is
	 * shown, and the center text, center icon, right text and right button are hidden. Callers
	 * then show the parts they need, as WebViewFragment does with the center text.
	 */
	public void setActionTitle(){
		RelativeLayout top = (RelativeLayout)getActivity().findViewById(R.id.include_main_title);
		top.setBackgroundColor(getActivity().getResources().getColor(R.color.ip116_title_bar));
		ImageButton actionbarLeftTitle= (ImageButton)getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionbarLeftTitle.setVisibility(View.VISIBLE);
		TextView actionbarTitle = (TextView)getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionbarTitle.setVisibility(View.GONE);
		ImageView actionbarIcon = (ImageView)getActivity().findViewById(R.id.ip116s_title_center_imgv);
		actionbarIcon.setVisibility(View.GONE);
		TextView actionRightTitle = (TextView)getActivity().findViewById(R.id.ip116s_title_right_tv);
		actionRightTitle.setVisibility(View.GONE);
		ImageButton actionbarRightTitle = (ImageButton)getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionbarRightTitle.setVisibility(View.GONE);
	}
	/**
	 * The simplest command: its body carries only the action name plus the token and device id
	 * added by the builder.
	 */
	public void sendGetDeviceInfo() {
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "get_device_info");
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}
	/**
	 * Carries the same PIR fields as the five-argument overload below, plus a JSONArray of time
	 * schedules. These go to the four-argument builder, and the resulting body is logged at error
	 * level.
	 */
	public void sendSetInternalPirMode_H(int pir_state,int pir_tm_state ,int pir_start_tm,int pir_end_tm,
			int pir_sensitivity,JSONArray time_mods) {
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "pir_sensor_switch");
		params.putInt("state", pir_state);
		params.putInt("pir_tm_state", pir_tm_state);
		params.putInt("pir_start_tm", pir_start_tm);
		params.putInt("pir_end_tm", pir_end_tm);
		params.putInt("pir_sensitivity", pir_sensitivity);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params,time_mods);
		Log.e("msgbody", "msgbody ::"+msgbody);
		doSendChat(gid, msgbody);
	}
	/**
	 * Sends only the on/off state and the per-day time array. The schedule fields of the other
	 * overloads are left out of the Bundle.
	 */
	public void sendSetInternalPirMode_H(int pir_state,JSONArray daysTimes) {
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "pir_sensor_switch");
		params.putInt("state", pir_state);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params,daysTimes);
		Log.e("msgbody", "msgbody ::"+msgbody);
		doSendChat(gid, msgbody);
	}
	public void sendSetInternalPirMode_H(int pir_state,int pir_tm_state ,int pir_start_tm,int pir_end_tm,
			int pir_sensitivity) {
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "pir_sensor_switch");
		params.putInt("state", pir_state);
		params.putInt("pir_tm_state", pir_tm_state);
		params.putInt("pir_start_tm", pir_start_tm);
		params.putInt("pir_end_tm", pir_end_tm);
		params.putInt("pir_sensitivity", pir_sensitivity);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}
	public void sendSetMirrorFlip_H(int mirror_state, int flip_state){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "mirror_flip");
		params.putInt("mirror_state", mirror_state);
		params.putInt("flip_state", flip_state);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}

	/**
	 * The channel is always 0. Only the index, direction and step come from the caller.
	 */
	public void sendSetPTZ_H(int ptz_index,int ptz_dir,int ptz_step){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "ptz_ctrl");
		params.putInt("ptz_channel", 0);
		params.putInt("ptz_index", ptz_index);
		params.putInt("ptz_dir", ptz_dir);
		params.putInt("ptz_step", ptz_step);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}
	
	public void sendSetIndicatorLightMode_H(int led_mode_state){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "led_switch");
		params.putInt("state", led_mode_state);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}
	
	public void sendSetVideoMode_H(int video_mode){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "video_switch");
		params.putInt("video_mode", video_mode);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}
	public void sendSetPrivMode_H(int state){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "priv_mode");
		params.putInt("state", state);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}
	/**
	 * The timezone string is placed in the body exactly as given, with no checking of its format.
	 */
	public void sendSetTimezone_H(String timezoneStr){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "timezone_set");
		params.putString("timezone", timezoneStr);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		LOG.i("--message+"+msgbody);
		doSendChat(gid, msgbody);
	}
	
	public void sendSetDateFormat_H(int format_type){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "date_format");
		params.putInt("format_type", format_type);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		LOG.i("--message+"+msgbody);
		doSendChat(gid, msgbody);
	}
	public void sendSetVideoFrep_H(int state){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "video_freq");
		params.putInt("state", state);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		LOG.i("--message+"+msgbody);
		doSendChat(gid, msgbody);
	}
	/**
	 * The firmware address goes in the body as "fw_url".
	 */
	public void sendSetFirmwareUpdate_H(String urlString){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "fw_up");
		params.putString("fw_url", urlString);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		LOG.i("--message+"+msgbody);
		doSendChat(gid, msgbody);
	}
	/**
	 * Carries no arguments beyond the action name.
	 */
	public void sendSetSDFormat_H(){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "sd_format");
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		LOG.i("--message+"+msgbody);
		doSendChat(gid, msgbody);
	}
	/**
	 * Only starts a scan. Any scan results would reach the app some other way, because nothing is
	 * returned here.
	 */
	public void sendGetWiFiList_H(){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "wifi_scan");
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		LOG.e("--message+"+msgbody);
		doSendChat(gid, msgbody);
	}
	/**
	 * The network name, password and auth mode all go into the body as plain strings.
	 */
	public void sendSetWiFiConfig_H(String ssid,String passwd,String auth_mode){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "wifi_config");
		params.putString("ssid", ssid);
		params.putString("passwd", passwd);
		params.putString("auth_mode", auth_mode);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}
	public void sendSDRecordSwitch_H(int state){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "sd_record_switch");
		params.putInt("state", state);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		LOG.e("--message+"+msgbody);
		doSendChat(gid, msgbody);
	}
	public void sendSDRecordRound_H(int state){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "sd_record_round");
		params.putInt("state", state);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		LOG.e("--message+"+msgbody);
		doSendChat(gid, msgbody);
	}
	/**
	 * The speed integer is forwarded unchanged.
	 */
	public void sendPlaybackQuick_H(int speed){
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "playback_quick");
		params.putInt("speed", speed);
		String msgbody = BcpMessage.buildActionMessage_H(token, gid, params);
		doSendChat(gid, msgbody);
	}
	/**
	 * Differs from the _H PIR overloads: the flags are strings, the action name is different, and
	 * it uses buildActionMessage with the array stored under the "time_mode" key.
	 */
	public void sendSetInternalPirMode(String center_enable, String time_mode_enable, String pir_strength, JSONArray time_mods) {
		String gid = getCache().getIP116DeviceId();
		if(gid == null) return;
		String token = acMger.getAccount(gid).getClientId();
		Bundle params = new Bundle();
		params.putString("action", "set_pir_mode_center");
		params.putString("center_enable", center_enable);
		params.putString("time_mode_enable", time_mode_enable);
		params.putString("pir_strength", pir_strength);
		String msgbody = BcpMessage.buildActionMessage(token, gid, params, "time_mode", time_mods);
		doSendChat(gid, msgbody);
	}
	
	private void sendGetDevice(){
		String loginAccount=mApp.getCache().getUsername();
		String url = SystemUtility.getDeviceInfo2(mApp.getCache().getIP116DeviceId(),loginAccount);
		MySSLSocketFactory sslSocketFactory = SystemUtility
				.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		client.setSSLSocketFactory(sslSocketFactory);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (null == responseBody) {
					return;
				}
				String info = new String(responseBody);
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (null == responseBody) {
					return;
				}
				String info = new String(responseBody);
			}
		});
	}

	/**
	 * The path becomes a file Uri through Uri.fromFile. The chooser is opened with an empty title,
	 * and type is expected to be a MIME pattern such as SHARE_TYPE_IMG.
	 */
	public void shareSingleImage(String uri,String type){
		Uri imageUri = Uri.fromFile(new File(uri));
		Log.e("share", "uri:" +imageUri);
		 Intent shareIntent = new Intent();
		 shareIntent.setAction(Intent.ACTION_SEND);
		 shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		 shareIntent.setType(type);
		 startActivity(Intent.createChooser(shareIntent, ""));
	}
	/**
	 * Converts each path to a file Uri, keeping the list's order, and sends them all in one
	 * ACTION_SEND_MULTIPLE intent. An empty list still opens the chooser, with no streams
	 * attached.
	 */
	public void shareMultipleImage(List<String> uriList,String type){
		
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for(int i=0;i<uriList.size();i++){
			imageUris.add(Uri.fromFile(new File(uriList.get(i))));
		}

		 Intent shareIntent = new Intent();
		 shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		 shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		 shareIntent.setType(type);
		 startActivity(Intent.createChooser(shareIntent, ""));
	}
	/**
	 * Maps a numeric signal string onto five icons. Values up to 20, including negatives, give
	 * signal0; 21–40 give signal1; 41–60 give signal2; 61–80 give signal3; anything above 80 gives
	 * signal4. For example, "55" gives signal2. An empty string returns without changing the icon,
	 * a non-numeric string throws NumberFormatException from parseInt, and null throws at isEmpty.
	 */
	public void updateViewWireless(String result,ImageButton mgvW) {
		if(result.isEmpty())return;
			final int resultInt = Integer.parseInt(result);
			if((resultInt>=0&&resultInt<=20)||resultInt<0){
				mgvW.setImageResource(R.drawable.pt180_ic_signal0);
			}
			else if (resultInt > 20 && resultInt <= 40) {
				mgvW.setImageResource(R.drawable.pt180_ic_signal1);
			} else if (resultInt > 40 && resultInt <= 60) {
				mgvW.setImageResource(R.drawable.pt180_ic_signal2);
			} else if (resultInt > 60 && resultInt <= 80) {
				mgvW.setImageResource(R.drawable.pt180_ic_signal3);
			} else {
				mgvW.setImageResource(R.drawable.pt180_ic_signal4);
			}
			
	}
	/**
	 * The single exit point for every send method. When either argument is null nothing is posted.
	 * Otherwise a SendMessage event is posted through EventBusFactory with a delay of 100, and
	 * whatever handles SendMessage does the actual transmission.
	 */
	protected void doSendChat(String gid, String msg) {
		if (gid == null || msg == null) {
			return;
		}
		EventBusFactory.getInstance().postDelayed(new SendMessage(gid, msg), 100);
	}
	public void onClick(View v) {
		
	}
	public void onDestroy() {
		super.onDestroy();
	}
	public void onEvent(EventMessage event) { 
		
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard(){
		// The focused view is checked before its window token is taken. With no focused view, or a
		// view that has no window token, the method does nothing.
		InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) { 
			imm.hideSoftInputFromWindow(
					getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void delDevice(String gid,final String acaccount){

		// The URL built by SystemUtility is sent as it is, because URL encoding is turned off on
		// the client below.
		String mNewUrl2 = SystemUtility.delteDevice2(acaccount, gid);

		MySSLSocketFactory sslSocketFactory = SystemUtility
				.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		client.setSSLSocketFactory(sslSocketFactory);
		// The response arrives asynchronously. On success with a body, the response is logged and
		// a GetDeviceList event is posted with the account and the cached password, which asks for
		// the device list again. Failures are ignored.
		client.get(mNewUrl2, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				if (null == responseBody) {
					return;
				}
				String info = new String(responseBody);
				LOG.i("dle Device request"+ info);
				String password = mApp.getCache()
						.getPassword();
				EventBusFactory.postEvent(new GetDeviceList(
						getActivity(), acaccount, password));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
			}
		});
	}
	public void addDevice(final String gid, final String model, final String acaccount, final String showName, String period, String time, String day) {

			// The second argument is always an empty string and the auth mode is always
			// AM_AUTH_GENERAL. period, time and day are passed through unchanged.
			String url = SystemUtility.addDevice2(acaccount, gid, "", model, SystemUtility.AM_AUTH_GENERAL, period, time, day);
			MySSLSocketFactory sslSocketFactory = SystemUtility
					.getMySSLSocketFactory();
			AsyncHttpClient client = new AsyncHttpClient();
			client.setURLEncodingEnabled(false);
			client.setSSLSocketFactory(sslSocketFactory);
			// On success, even with an empty body, it starts a setShareAlias request with showName
			// and then posts ViewUpdateShareDevice. The alias request is not awaited, so the view
			// update can be posted before the alias request completes. Failures are ignored.
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					String info = responseBody == null ? "" : new String(responseBody);
					setShareAlias(gid, showName, acaccount);
					EventBusFactory.getInstance().post(new ViewUpdateShareDevice());
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
				}
			});

	}
	/**
	 * The request is sent without encoding, and both callbacks are empty, so callers learn nothing
	 * about success or failure.
	 */
	public void setShareAlias(String gid,String alias,String acaccount){
		String url2 = SystemUtility.setShareAlias2(acaccount, gid, alias);
		MySSLSocketFactory sslSocketFactory = SystemUtility
				.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		client.setSSLSocketFactory(sslSocketFactory);
		client.get(url2, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
			}
		});
	}
}
