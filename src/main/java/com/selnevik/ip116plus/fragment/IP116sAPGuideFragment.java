/*
 * Walks the user through three setup pages for joining the camera's access point, then hands over
 * to the Wi-Fi list page. The pages share one view and are switched by showing ly1 or ly2 and
 * swapping the step image and text. On page 3, next either checks that the phone is on a network
 * whose SSID starts with WiFi Cam or sends the user to system settings. On return, onResume starts
 * a one-second Handler poll of the SSID that sets AP to 1 on success, or to 2 after five misses.
 * The static pageCount and isSetAp are shared with other fragments and outlive this instance.
 */
package com.selnevik.ip116plus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.NativeAgent;
import com.selnevik.activity.MainActivity;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.utils.Log;

import java.util.TimeZone;

@SuppressLint("NewApi")
public class IP116sAPGuideFragment extends Fragment implements OnClickListener {
	// ==========field==========
	private static final Log LOG = Log.getLog();

	// --------gui--------
	private P70ApWifiActivity apActivity;
	private FragmentManager ftm;
	private View view;
	private ProgressBar ip116_ap_connecting_pbar;
	private ImageView ip116s_process_page_imgv;
	private ImageView ip116s_process_imgv;
	private TextView ip116s_process_tv;
	private RelativeLayout ip116_process_ly1;
	private RelativeLayout ip116_process_ly2;
	private Button ip116s_next_btn,
			ip116s_back_btn,
			ip116s_next_btn2;

	private WifiManager wifiManager;
	// --------gui--------

	private static final int SET_AP_WIFI = 0x01;
	/**
	 * Set when the user is sent to system settings; while it is true, each onResume restarts the
	 * SSID poll.
	 */
	public static boolean isSetAp = false;
	/**
	 * Poll attempt counter, set to 1 in onResume; the poll gives up once it reaches 5.
	 */
	private int count = 0;
	/**
	 * Result of the SSID poll: 0 not yet checked, 1 camera network found, 2 gave up. Only 1 lets
	 * page 3's next button move on.
	 */
	private int AP = 0;
	/**
	 * Current page, 1 to 3. It is static, so it survives across fragment instances, and
	 * IP116sAPFailedFragment resets it to 1.
	 */
	public static int pageCount = 1;
	public boolean isAp = false;

	// ==========field==========

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new instance starts without polling and with no poll result; pageCount is not reset
		// here.
		isSetAp = false;
		AP = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ftm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_guide, null);
		// IP116sNetConfActivity hosts this page too and titles it itself; only the wizard's own
		// title bar is set up here.
		if (getActivity() instanceof P70ApWifiActivity) {
			apActivity = (P70ApWifiActivity) getActivity();
			initTitle();
		}
		initFindById();
		// The new view shows page 1; a page-2 count (e.g. after a rotation) starts over there, so
		// the next button works again. onResume reapplies page 3.
		if (pageCount == 2)
			pageCount = 1;
		return view;
	}

	private void initTitle() {
		apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
			@Override
			public boolean onBack() {
				back();
				return true;
			}
		});
		apActivity.setBackImage(R.drawable.ip116s_ic_back);
		// The title bar button closes the activity from any page, while the back key steps back
		// one page through back().
		apActivity.back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IP116sAPGuideFragment.pageCount = 1;
				AP = 0;
				isAp = false;
				apActivity.finish();
			}
		});
		apActivity.showBack();
	}

	private void initFindById() {
		ip116s_process_page_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_imgv = (ImageView) view
				.findViewById(R.id.ip116s_process_imgv);
		ip116s_process_tv = (TextView) view
				.findViewById(R.id.ip116s_process_tv);
		ip116_process_ly1 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly1);
		ip116_process_ly2 = (RelativeLayout) view
				.findViewById(R.id.ip116_process_ly2);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		ip116s_back_btn = (Button) view.findViewById(R.id.ip116s_back_btn);
		ip116s_next_btn2 = (Button) view.findViewById(R.id.ip116s_next_btn2);

		// Page 1 is the starting layout, with ly1 visible and ly2 hidden.
		ip116_process_ly1.setVisibility(View.VISIBLE);
		ip116_ap_connecting_pbar = (ProgressBar) view
				.findViewById(R.id.ip116_ap_connecting_pbar);
		ip116_process_ly2.setVisibility(View.GONE);

		ip116s_next_btn.setOnClickListener(this);
		ip116s_back_btn.setOnClickListener(this);
		ip116s_next_btn2.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling starts 1 s after resume, and the spinner replaces the next button until
		// handleMessage reaches a result.
		if (isSetAp) {
			count = 1;
			ip116_ap_connecting_pbar.setVisibility(View.VISIBLE);
			ip116s_next_btn.setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
		}
		// Page 3 uses the ly1 layout, so its image and text are reapplied on each resume in case
		// the view was just inflated on page 1.
		if (pageCount == 3) {
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step3);
			ip116s_process_imgv.setImageResource(R.drawable.ip116s_phone);
			ip116s_process_imgv.setVisibility(View.VISIBLE);
			ip116s_process_tv.setText(R.string.ip116_process_step3);
		}
	}

	private void setAlphaAni() {
		// The image is an animation list, and its drawable has to be cast and started after being
		// set for the frames to play.
		ip116s_process_imgv.setImageResource(R.anim.ip116_ap_wifi_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) ip116s_process_imgv
				.getDrawable();
		animationDrawable.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ip116s_next_btn:
			if (pageCount == 1) {
				ip116_process_ly1.setVisibility(View.GONE);
				ip116_process_ly2.setVisibility(View.VISIBLE);
				ip116s_process_page_imgv
						.setBackgroundResource(R.drawable.ip116s_step2);
				setAlphaAni();
				ip116s_process_tv.setText(R.string.ip116_process_step2);
				pageCount = 2;
			} else if (pageCount == 3) {
				// Moves on only if the last poll succeeded and the phone is still on the camera
				// network. Otherwise it resets the counter and opens system settings, so coming
				// back triggers a fresh poll.
				if (AP == 1 && CheckCurrentSSID()) {
					FragmentTransaction ft1 = ftm.beginTransaction();
					ft1.replace(R.id.ip116s_ap_wifi_content,
							new IP116sAPGetWiFiFragment());
					ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft1.addToBackStack(null);
					ft1.commit();
					// The list page is made first, so it is listening when the camera answers.
					ftm.executePendingTransactions();
					// The phone's time zone ID, such as America/New_York, is sent along with the
					// request for the camera's Wi-Fi list.
					String timeZoneId = TimeZone.getDefault().getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZoneId);
				} else {
					count = 0;
					isSetAp = true;
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}
			}
			break;
		case R.id.ip116s_back_btn:
			pageCount = 1;
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step1);
			ip116s_process_imgv.setImageResource(R.drawable.ip116s_ip116_1);
			ip116s_process_tv.setText(R.string.ip116_process_step1);
			break;
		case R.id.ip116s_next_btn2:
			pageCount = 3;
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step3);
			ip116s_process_imgv.setImageResource(R.drawable.ip116s_phone);
			ip116s_process_tv.setText(R.string.ip116_process_step3);
			break;
		default:
			break;
		}
	}

	private boolean CheckCurrentSSID() {
		try {
			wifiManager = (WifiManager) MainActivity.context
					.getSystemService(Context.WIFI_SERVICE);
			if (isNetworkAvailable() && wifiManager.isWifiEnabled()) {
				String SSID = wifiManager.getConnectionInfo().getSSID();
				if (SSID != null) {
					// Android reports the SSID in quotes; these become spaces and are trimmed. So
					// a reported "WiFi Cam 01" matches at index 0, while a name that only contains
					// WiFi Cam further in does not.
					if (SSID.replace('"', ' ').trim().indexOf("WiFi Cam") == 0) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception localException) {
			// Any failure while querying the Wi-Fi state counts as not on the camera network.
			return false;
		}
	}

	private boolean isNetworkAvailable() {
		boolean flag = false;
		try {
			NetworkInfo info = ((ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// True only when there is an active network and it reports connected; a null result or
			// any exception gives false.
			if (info != null) {
				if (info.isConnected()) {
					flag = true;
				}
			}
		} catch (Exception localException) {

		}

		return flag;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_AP_WIFI:
				if (CheckCurrentSSID()) {
					AP = 1;
					// Drops any queued polls once the camera network is found.
					handler.removeMessages(SET_AP_WIFI);
					ip116_ap_connecting_pbar.setVisibility(View.GONE);
					ip116s_next_btn.setVisibility(View.VISIBLE);
				} else {
					// With count starting at 1, the SSID is checked five times, at about 1 to 5 s
					// after resume. After the fifth miss AP becomes 2 and the next button comes
					// back.
					if (count < 5) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						AP = 2;
						ip116_ap_connecting_pbar.setVisibility(View.GONE);
						ip116s_next_btn.setVisibility(View.VISIBLE);
					}
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Steps back one page, 3 to 2 to 1; from page 1 it closes the activity and clears the shared
	 * state. It always returns true, so the key is consumed.
	 */
	public boolean back() {
		if (pageCount == 3) {
			ip116_process_ly1.setVisibility(View.GONE);
			ip116_process_ly2.setVisibility(View.VISIBLE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step2);
			setAlphaAni();
			ip116s_process_tv.setText(R.string.ip116_process_step2);
			pageCount = 2;
		} else if (pageCount == 2) {
			pageCount = 1;
			ip116_process_ly1.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			ip116s_process_page_imgv
					.setBackgroundResource(R.drawable.ip116s_step1);
			ip116s_process_imgv.setImageResource(R.drawable.ip116s_ip116_1);
			ip116s_process_tv.setText(R.string.ip116_process_step1);
		} else if (pageCount == 1) {
			apActivity.finish();
			isSetAp = false;
			count = 0;
			pageCount = 1;
			AP = 0;
		}
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// onResume polls again while isSetAp is set.
		handler.removeMessages(SET_AP_WIFI);
	}
}
