/*
 * Guides the user through sending home Wi-Fi settings to a camera in access-point mode, then waits
 * for the camera to come online. A scan reply arriving as a MediaMsgEvent fills mWifiLists, and a
 * Handler message sorts it and shows it in the list. The user picks a network, or "Others" to type
 * one in, and the next button sends SSID, password and auth mode through NativeAgent. Countdown is
 * set from then until a result, and gates the phone-network and device-online events that lead to
 * adding the device and the success page, or the 60-second timeout that shows the failure page.
 * All later UI changes run through that Handler, whose messages onStop clears and onResume partly
 * re-posts.
 */
package com.selnevik.ip116plus.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.ip116plus.IP116sNetConfActivity;
import com.selnevik.ip116plus.IP116sSSIDInfoSeri;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.ip116plus.adapter.IP116sWifiAdapter;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置P70摄像头 连接Wi-Fi
 */
@SuppressLint("NewApi")
public class IP116sAPGetWiFiFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Host activity's fragment manager, used both to pop this page on back and to replace the
	 * content area with the success or failure page.
	 */
	private FragmentManager ftm;
	private P70ApWifiActivity apActivity;
	private View view;
	/**
	 * ip116s_ap_rlt holds the scanned-list path, ip116_ap_other the manual SSID path and
	 * ip116_pwd_rlt2 the manual password row; only one of the two paths is visible at a time.
	 */
	private RelativeLayout ip116s_wifilist_rlt, ip116_pwd_rlt2, ip116s_ap_rlt,
			ip116_ap_other;
	private ProgressBar ip116s_wifilist_pbar, ip116_connecting_pbar;
	private ImageView ip116s_process_page_imgv;
	private ImageButton ip116_ap_pwd_eye_imgbtn, ip116_ap_pwd_eye_imgbtn2;
	private TextView ip116s_process_set_wifi_tv, ip116s_key_tv2;
	private EditText ip116s_process_set_pwd_et, ip116s_ssid_et2,
			ip116s_pwd_et2;

	private ListView ip116s_wifilist_lv;
	private Button ip116s_next_btn, btn_get_wifilist;
	private IP116sWifiAdapter wifiAdapter;
	/**
	 * The same list instance is handed to the adapter; parseAPWiFi refills it on each scan reply
	 * and appends an "Others" entry at the end.
	 */
	private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>();
	/**
	 * True from the next button until the timeout or the online event; the network event, the
	 * online event, WIFI_SUCCESS and TIMEOUT do nothing while it is false.
	 */
	private boolean Countdown = false;
	private boolean phoneConnected = false;
	/**
	 * Whether the scan-list panel is open; tapping the SSID text toggles it, and picking a real
	 * network closes it.
	 */
	private boolean showListView = false;
	/**
	 * Guards addDevice so only one add request is in flight; cleared on request failure and in
	 * onStop.
	 */
	private boolean isAdd = false;
	private String email, pwd, deviceId;
	/**
	 * True means the next eye tap reveals the first password field; isChecked2 does the same for
	 * the manual password field.
	 */
	private boolean isChecked = true;
	private boolean isChecked2 = true;
	private Meltazo mApp;
	/**
	 * True while the manual "Others" form is in use; the next button then reads the manual SSID
	 * and password fields.
	 */
	private boolean isOtherFlags = false;
	protected String authMode;
	protected String otherAuthMode;
	protected PopupWindow popupWindow;
	/**
	 * Key taken from the device's password reply; addDevice appends it to the admin password when
	 * it is not empty.
	 */
	private String passwd_key;
	private static final Log LOG = Log.getLog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered only in onDestroy, so the onEvent methods also run
		// while the fragment is stopped.
		EventBusFactory.getInstance().register(this);
		passwd_key = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ftm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_set_wifi, null);
		initTitle();
		initFindById();
		isChecked = true;
		isChecked2 = true;
		// The application object is looked up once and kept, since the cached login name and
		// password are read again later.
		if(mApp == null)
			mApp = (Meltazo) getActivity().getApplication();
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		return view;
	}

	/**
	 * Casts the host to P70ApWifiActivity; both its title back button and its back callback pop
	 * the top back-stack entry instead of leaving the activity.
	 */
	private  void initTitle() {
		// back
		apActivity = (P70ApWifiActivity) getActivity();
		apActivity.back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ftm.popBackStack();
			}
		});
		apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener()
		{
			@Override
			public boolean onBack()
			{
				ftm.popBackStack();
				return true;
			}
		});
	}

	private void initFindById() {
		ip116s_wifilist_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_wifilist_rlt);

		ip116s_wifilist_pbar = (ProgressBar) view
				.findViewById(R.id.ip116s_wifilist_pbar);
		ip116_connecting_pbar = (ProgressBar) view
				.findViewById(R.id.ip116_connecting_pbar);
		ip116s_process_page_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_set_wifi_tv = (TextView) view
				.findViewById(R.id.ip116s_process_set_wifi_tv);
		ip116s_process_set_pwd_et = (EditText) view
				.findViewById(R.id.ip116s_process_set_pwd_et);
		ip116_ap_pwd_eye_imgbtn = (ImageButton) view
				.findViewById(R.id.ip116_ap_pwd_eye_imgbtn);
		ip116_ap_other = (RelativeLayout) view.findViewById(R.id.ip116_ap_other);
		ip116s_ap_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_ap_rlt);
		ip116_pwd_rlt2 = (RelativeLayout) view.findViewById(R.id.ip116_pwd_rlt2);

		ip116s_wifilist_lv = (ListView) view
				.findViewById(R.id.ip116s_wifilist_lv);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		btn_get_wifilist = (Button) view.findViewById(R.id.btn_get_wifilist);
		ip116s_process_set_wifi_tv.setOnClickListener(this);
		ip116_ap_pwd_eye_imgbtn.setOnClickListener(this);
		btn_get_wifilist.setOnClickListener(this);
		ip116s_next_btn.setOnClickListener(this);
		// Wraps mWifiLists itself, so the adapter sees the list changes that parseAPWiFi makes.
		wifiAdapter = new IP116sWifiAdapter(getActivity(), mWifiLists);
		ip116s_wifilist_lv.setAdapter(wifiAdapter);

		// Starts on the scanned-list path with the manual form hidden.
		ip116_ap_other.setVisibility(View.GONE);
		ip116s_ap_rlt.setVisibility(View.VISIBLE);

		ip116s_ssid_et2 = (EditText) view
				.findViewById(R.id.ip116s_process_set_ssid_et2);
		ip116s_pwd_et2 = (EditText) view
				.findViewById(R.id.ip116s_process_set_pwd_et2);
		ip116s_key_tv2 = (TextView) view
				.findViewById(R.id.ip116s_process_set_key_tv2);
		ip116_ap_pwd_eye_imgbtn2 = (ImageButton) view
				.findViewById(R.id.ip116_ap_pwd_eye_imgbtn2);
		ip116_ap_pwd_eye_imgbtn2.setOnClickListener(this);
		ip116s_key_tv2.setOnClickListener(this);

		// 下拉列表
		final View contxtView = LayoutInflater.from(getActivity()).inflate(
				R.layout.selnevik_wifi_others_list, null);
		// The dropdown content is inflated once here and reused by each popup that the key field
		// builds.
		TextView opne_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
		TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
		TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
		TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);

		// 下拉列表的点击事件
		opne_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Open networks need no password, so the manual password row is hidden; the other
				// three modes show it again.
				otherAuthMode = "OPEN";
				ip116s_key_tv2.setText(getString(R.string.selnevik_nothing));
				ip116_pwd_rlt2.setVisibility(View.GONE);
				popupWindow.dismiss();

			}
		});
		wep_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				otherAuthMode = "WEP";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wep));

				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();

			}
		});
		wpa_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				otherAuthMode = "WPA";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wpa));

				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		wpa2_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				otherAuthMode = "WPA2";
				ip116s_key_tv2.setText(getString(R.string.selnevik_wpa2));

				ip116_pwd_rlt2.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
		ip116s_key_tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap, as wide as the key field. Its items set
				// otherAuthMode and dismiss this popup, so popupWindow is not null when they run.
				popupWindow = new PopupWindow(contxtView,
						ip116s_key_tv2.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
				popupWindow.setTouchable(true);
				popupWindow.showAsDropDown(ip116s_key_tv2, 0, 0);

			}
		});
		// authMode comes from the picked entry; for "Others" it is the empty string and is later
		// replaced by the mode chosen in the popup.
		ip116s_wifilist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				IP116sSSIDInfoSeri wifi = mWifiLists.get(position);
				authMode = mWifiLists.get(position).getWifiAuthMode();
				String strssid = wifi.getWifiSsid();
				// Matching is on the SSID text, so any entry with this name opens the manual form
				// instead of filling the SSID field.
				if (strssid.equals("Others")) {
					ip116_ap_other.setVisibility(View.VISIBLE);
					ip116s_ap_rlt.setVisibility(View.GONE);
					ip116_pwd_rlt2.setVisibility(View.VISIBLE);
					isOtherFlags = true;
				} else {
					ip116s_process_set_wifi_tv.setText(strssid);
					ip116s_wifilist_rlt.setVisibility(View.GONE);
					ip116s_process_set_pwd_et.setVisibility(View.VISIBLE);
					showListView = false;
					isOtherFlags = false;
				}
			}
		});
	}

	/**
	 * Handles the SSID text, the next button, both eye buttons and the button that returns to the
	 * scan list, by view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ip116s_process_set_wifi_tv) {
			if (!showListView) {
				ip116s_wifilist_rlt.setVisibility(View.VISIBLE);
				ip116s_process_set_pwd_et.setVisibility(View.GONE);
				// With no scan reply yet the list is empty, so the progress bar is shown in its
				// place until WIFILIST_SUCCESS fills it.
				if (mWifiLists.size() > 0) {
					ip116s_wifilist_lv.setVisibility(View.VISIBLE);
					ip116s_wifilist_pbar.setVisibility(View.GONE);
				} else {
					ip116s_wifilist_lv.setVisibility(View.GONE);
					ip116s_wifilist_pbar.setVisibility(View.VISIBLE);
				}
				showListView = true;
			} else {
				ip116s_wifilist_rlt.setVisibility(View.GONE);
				ip116s_process_set_pwd_et.setVisibility(View.VISIBLE);
				showListView = false;
			}
		} else if (id == R.id.ip116s_next_btn) {
			String strSsid, strPwd;
			// Moves input focus off the first password field onto the manual password field before
			// the values are read.
			ip116s_process_set_pwd_et.clearFocus();
			ip116s_pwd_et2.setFocusable(true);
			ip116s_pwd_et2.setFocusableInTouchMode(true);
			ip116s_pwd_et2.requestFocus();
			ip116s_pwd_et2.findFocus();

			if (isOtherFlags) {
				strSsid = ip116s_ssid_et2.getText().toString();
				strPwd = ip116s_pwd_et2.getText().toString();
				// On the manual path authMode is the "OPEN"/"WEP"/"WPA"/"WPA2" value the type popup
				// keeps in otherAuthMode, not the label shown in ip116s_key_tv2.
				authMode = otherAuthMode;
			} else {
				strSsid = ip116s_process_set_wifi_tv.getText().toString();
				strPwd = ip116s_process_set_pwd_et.getText().toString();
			}
			// An empty SSID sends nothing and starts no timeout.
			if (strSsid == null || strSsid.equals(""))
				return;
			// An empty password always sends "OPEN", whatever mode was picked; e.g. a WPA2 network
			// with a blank password goes out as OPEN with "".
			if (strPwd == null || strPwd.equals("")) {
				authMode = "OPEN";
				strPwd = "";
			}
			String username = mApp.getCache().getUsername();
			// The username sent is read fresh from the cache at the time of sending.
			NativeAgent.getInstance().sendWiFiSet(0, strSsid, strPwd, authMode,
					username);

			// The 60-second TIMEOUT and Countdown are set together; a connect event, WIFI_SUCCESS
			// and the online event all count only from here on.
			handler.sendEmptyMessageDelayed(TIMEOUT, 60000);
			Countdown = true;

			// The next button stays hidden until TIMEOUT or DEVICE_ONLINE shows it again, so the
			// settings cannot be sent twice in one attempt.
			ip116_connecting_pbar.setVisibility(View.VISIBLE);
			ip116s_next_btn.setVisibility(View.GONE);
		} else if (id == R.id.ip116_ap_pwd_eye_imgbtn) {// 显示输入的密码
			String password = ip116s_process_set_pwd_et.getText().toString();
			// With an empty field the tap does nothing and isChecked keeps its value.
			if (password == null || password.length() == 0)
				return;
			if (isChecked) {
				ip116s_process_set_pwd_et.setInputType(
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 显示密码
				ip116_ap_pwd_eye_imgbtn
						.setImageResource(R.drawable.selnevik_eye_show);
				// The cursor is put back at the end of the text after the input type changes.
				ip116s_process_set_pwd_et.setSelection(ip116s_process_set_pwd_et.getText().toString()
						.length());
			} else {
				ip116s_process_set_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隐藏密码
				ip116_ap_pwd_eye_imgbtn
						.setImageResource(R.drawable.selnevik_eye_hide);
				ip116s_process_set_pwd_et.setSelection(ip116s_process_set_pwd_et.getText().toString()
						.length());
			}
			isChecked = !isChecked;
		} else if (id == R.id.ip116_ap_pwd_eye_imgbtn2) {
			String password2 = ip116s_pwd_et2.getText().toString();
			if (password2 == null || password2.length() == 0)
				return;
			if (isChecked2) {
				ip116s_pwd_et2.setInputType(
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 显示密码
				ip116_ap_pwd_eye_imgbtn2
						.setImageResource(R.drawable.selnevik_eye_show);
				ip116s_pwd_et2.setSelection(ip116s_pwd_et2.getText().toString()
						.length());
			} else {
				ip116s_pwd_et2.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隐藏密码
				ip116_ap_pwd_eye_imgbtn2
						.setImageResource(R.drawable.selnevik_eye_hide);
				ip116s_pwd_et2.setSelection(ip116s_pwd_et2.getText().toString()
						.length());
			}
			isChecked2 = !isChecked2;
		} else if (id == R.id.btn_get_wifilist) {
			// Only switches the view back to the scanned list and leaves manual mode; no new scan
			// is requested.
			ip116_ap_other.setVisibility(View.GONE);
			ip116s_ap_rlt.setVisibility(View.VISIBLE);
			ip116_pwd_rlt2.setVisibility(View.GONE);
			isOtherFlags = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onStop removed every pending message, so if an attempt is still running a new, shorter
		// 40-second deadline starts; e.g. leaving 30 s in and coming back gives 40 s more from the
		// resume.
		if (Countdown)
			handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
	}

	/*************** P2P接收事件 ************************/
	// 收到消息，解析
	public void onEvent(MediaMsgEvent media) {
		String response = media.getMsg();
		// Scan replies are told apart by this substring; every other reply is read as the password
		// reply.
		if (response.contains("scan_result_array")) {
			parseAPWiFi(response);
		} else {
			try {
				// The reply nests JSON inside strings: "message" holds a JSON string whose
				// "response" holds another JSON string with "passwd".
				JSONObject root = new JSONObject(response);
				String mes = root.getString("message");
				JSONObject rootmsg = new JSONObject(mes);
				String resp = rootmsg.getString("response");
				JSONObject rootresp = new JSONObject(resp);
				// A missing key throws JSONException, which is caught below, so passwd_key keeps
				// its earlier value.
				passwd_key = rootresp.getString("passwd");
				if(passwd_key != null){
					// Slashes become underscores, e.g. "a/b" becomes "a_b", before addDevice puts
					// the key into the request URL, which is sent with URL encoding off.
					passwd_key = passwd_key.replaceAll("/", "_");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析wifi 信息
	 * 
	 * @param resp
	 */

	public void parseAPWiFi(String resp) {
		// Reads the same nested message/response layout as the password reply, takes device_id and
		// the scan array, and rebuilds mWifiLists; any JSON error leaves the list partly or wholly
		// rebuilt and skips the list update.
		try {

			JSONObject root = new JSONObject(resp);
			String mes = root.getString("message");
			JSONObject rootmsg = new JSONObject(mes);
			String resp2 = rootmsg.getString("response");
			JSONObject rootresp = new JSONObject(resp2);
			// deviceId is needed later by WIFI_SUCCESS and by the online event filter; it is also
			// stored in the shared cache.
			deviceId = rootresp.getString("device_id");
			// 保存当前的设备ID
			Meltazo.mApp.getCache().setIP116DeviceId(deviceId);

			String result = rootresp.getString("scan_result_array");

			JSONArray arr = new JSONArray(result);
			// Each scan reply replaces the whole list instead of adding to it.
			mWifiLists.clear();
			int size = arr.length();
			for (int i = 0; i < size; i++) {
				String array = arr.getString(i);
				JSONObject map = new JSONObject(array);
				// Keys other than ssid, rssi and auth_mode are ignored, and empty values leave the
				// entry's field unset.
				Iterator iterator = map.keys();
				IP116sSSIDInfoSeri wifiarr = new IP116sSSIDInfoSeri();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = map.getString(key);
					if (key.equals("ssid")) {
						if (value != null && value.length() != 0) {
							wifiarr.setWifiSsid(value);
						}
					}else if (key.equals("rssi")) {
						if (value != null && value.length() != 0) {
							wifiarr.setWifiSingnal(Integer.valueOf(value));
						}
					}else if (key.equals("auth_mode")) {

						if (value != null && value.length() != 0) {
							wifiarr.setWifiAuthMode(value);
						}
					}
				}
				// Entries with no SSID are dropped.
				if (wifiarr.getWifiSsid() != null) {
					mWifiLists.add(wifiarr);
				}
			}

			// The "Others" entry has signal 0; the later sort orders it by that value like any
			// other entry, so it is not sure to stay last.
			IP116sSSIDInfoSeri wifiarr = new IP116sSSIDInfoSeri();
			wifiarr.setWifiSsid("Others");

			wifiarr.setWifiSingnal(0);
			wifiarr.setWifiAuthMode("");
			mWifiLists.add(wifiarr);
			// The list is shown from the Handler 200 ms later instead of directly from the event.
			handler.sendEmptyMessageDelayed(WIFILIST_SUCCESS, 200);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/************************ Event *************************/
	/**
	 * 手机网络事件
	 * 
	 * @param msg
	 */
	public void onEvent(NetworkChangeEvent msg) {
		// Phone network changes before the next button, or after a result, are ignored.
		if (!Countdown)
			return;
		if (msg.isConnected) {
			phoneConnected = true;
			// Each reconnect posts its own WIFI_SUCCESS one second later; the isAdd guard in
			// addDevice keeps repeats from sending a second add request.
			handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1000);
		} else {
			phoneConnected = false;
		}
	}

	/**
	 * 降序排序 集合排序
	 * 
	 * @param wifiList
	 */
	public synchronized void sortWifiList(List<IP116sSSIDInfoSeri> wifiList) {
		// Null or empty lists are left alone; otherwise the list is sorted in place, strongest
		// signal first.
		if (wifiList != null && wifiList.size() > 0) {
			Collections.sort(wifiList, new Comparator<IP116sSSIDInfoSeri>() {
				public int compare(IP116sSSIDInfoSeri arg0, IP116sSSIDInfoSeri arg1) {
					// Stronger signal sorts first; entries with equal signal keep their scan order.
					return arg0.getWifiSingnal() < arg1.getWifiSingnal() ? 1
							: arg0.getWifiSingnal() > arg1.getWifiSingnal() ? -1 : 0;
				}
			});
		}
	}

	/*************** handler *********************/
	private static final int WIFI_SUCCESS = 1;
	/**
	 * Message codes for the Handler below; DEVICE_ONLINE is 0 and TIMEOUT is 2.
	 */
	private static final int TIMEOUT = 2;
	private static final int WIFILIST_SUCCESS = 3;
	private static final int DEVICE_ONLINE = 0;
	/**
	 * Every UI change that follows an asynchronous event goes through this Handler, and onStop
	 * clears all its pending messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIMEOUT: {
				// 连接设备超时
				if (!Countdown)
					return;
				// Pending success messages are removed and Countdown cleared, so the success page
				// cannot follow the failure page and a return here starts no new deadline.
				Countdown = false;
				handler.removeMessages(TIMEOUT);
				handler.removeMessages(WIFI_SUCCESS);
				handler.removeMessages(DEVICE_ONLINE);
				// Puts the next button back so the user can try again after returning from the
				// failure page, which is pushed on the back stack.
				ip116_connecting_pbar.setVisibility(View.GONE);
				ip116s_next_btn.setVisibility(View.VISIBLE);
				FragmentTransaction failedTransaction = ftm.beginTransaction();
				Fragment report2 = new IP116sAPFailedFragment();
				failedTransaction.replace(R.id.ip116s_ap_wifi_content, report2);
				failedTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				failedTransaction.addToBackStack(null);
				failedTransaction.commit();
				break;
			}
			case WIFILIST_SUCCESS:
				// parseAPWiFi always adds "Others", so after a scan reply the list is shown even
				// when no network was found.
				if (mWifiLists.size() > 0) {
					sortWifiList(mWifiLists);
					wifiAdapter.setData(mWifiLists);
					wifiAdapter.notifyDataSetChanged();
					ip116s_wifilist_lv.setVisibility(View.VISIBLE);
					ip116s_wifilist_pbar.setVisibility(View.GONE);
				}
				 // Asks the device for its password with the current Unix time in seconds; the
				 // reply comes back as a MediaMsgEvent and fills passwd_key.
				 NativeAgent.getInstance().onGetPasswdFetch(email,
				 System.currentTimeMillis() / 1000);
				break;
			case WIFI_SUCCESS:
				if (!Countdown)
					return;
			{
                // An unknown device, or a known one with non-zero auth, is added with location
                // "300"; a known device with auth 0 only refreshes the device list with the cached
                // login.
                if(Meltazo.AccountManager.getAccount(deviceId)!=null){
					if (Meltazo.AccountManager.getAccount(deviceId).getAuth() != 0) {
					 	addDevice(deviceId, "300");
				 	}else{
				 		EventBusFactory
						.postEvent(new GetDeviceList(getActivity(), email, pwd));
				 	}
				}else{
					addDevice(deviceId, "300");
				}
			}
				break;
			case DEVICE_ONLINE:
				// Countdown was already cleared by the online event; all pending messages,
				// including TIMEOUT, are dropped so the failure page cannot follow.
				Countdown = false;
				handler.removeCallbacksAndMessages(null);
				ip116_connecting_pbar.setVisibility(View.GONE);
				ip116s_next_btn.setVisibility(View.VISIBLE);

				// 进入配置完成界面
				FragmentTransaction successTransaction = ftm.beginTransaction();
				Fragment report = new IP116sAPSuccessfullyFragment();
				successTransaction.replace(R.id.ip116s_ap_wifi_content, report);
				successTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				successTransaction.addToBackStack(null);
				// The online event can arrive after the activity saved its state; the page is
				// still shown when the user comes back.
				successTransaction.commitAllowingStateLoss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 设备在线事件
	 * 
	 * @param msg
	 */
	public void onEvent(ResponseMessageIP116Event msg) {
		// Online events count only after settings were sent and a device id came with the scan
		// reply, and only those of that device.
		if (!Countdown || deviceId == null || deviceId.length() == 0)
			return;
		String id = msg.getDeviceId();
		// Only the device from the scan reply counts, and only once the account manager reports it
		// online with value 1.
		if (deviceId.equals(id) && Meltazo.AccountManager.getAccount(id) != null
				&& Meltazo.AccountManager.getAccount(id).getOnline() == 1) {
			// Clearing Countdown at once means repeated online events post just one DEVICE_ONLINE,
			// and later network events and TIMEOUT stop acting.
			Countdown = false;
			handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
		}
	}

	/**
	 * Sends the add-device request for the scanned device; a success leaves isAdd set, so no
	 * second request goes out until onStop or a failure clears it.
	 */
	private void addDevice(String account, String loc) {

		if (isAdd) {
			return;
		}
		isAdd = true;

		final String name = Meltazo.mApp.getCache().getUsername();
		String pwd = Meltazo.mApp.getCache().getPassword();
		// Slashes in the time zone ID become dashes, e.g. "Europe/Oslo" becomes "Europe-Oslo".
		String timezone = TimeZone.getDefault().getID();
		timezone = timezone.replace("/", "-");

		// The admin password is the constant alone, or the constant plus ":" and the key, e.g. key
		// "a_b" gives the constant followed by ":a_b".
		String adminPass = SystemUtility.AM_AUTH_ADMIN;
		if(!(passwd_key == null || passwd_key.isEmpty())){
			adminPass += ":"+passwd_key;
		}
		String url = SystemUtility.addDevice2(name, account, timezone, loc,
				adminPass, "", "", "");

		final AsyncHttpClient client = new AsyncHttpClient();
		// With URL encoding off, the URL string from addDevice2 is sent as built.
		client.setURLEncodingEnabled(false);
		
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// On success a static flag is set and the device list is reloaded with the cached
				// login name and password.
				IP116sNetConfActivity.is_AP_ADD_OK = true;
				String pwd = Meltazo.mApp.getCache().getPassword();
				EventBusFactory.postEvent(new GetDeviceList(getActivity(), name,
						pwd));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {

				// Clearing the guard lets the next WIFI_SUCCESS try the request again.
				isAdd = false;
			}

		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping clears the add guard and every pending message, including TIMEOUT; onResume
		// starts a new deadline if Countdown is still set.
		isAdd = false;
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered only here, matching the register call in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}

	public void onEvent(EventMessage msg) {
	}
}
