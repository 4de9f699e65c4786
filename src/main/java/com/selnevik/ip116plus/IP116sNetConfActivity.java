/*
 * Hosts the add-camera flow as one activity that swaps four fragments (guide, Wi-Fi entry,
 * success, failure) into a single container and sets a matching title. Steps move forward when
 * switchFrag is called with a tag name. When the static is_AP_ADD_OK flag is true and the user
 * taps the back image, the activity asks the server to delete the cached device id before
 * finishing. The hardware back key goes first to a listener the current fragment may register; if
 * that listener does not handle it, the task moves to the background.
 */
package com.selnevik.ip116plus;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.ip116plus.fragment.IP116sAPFailedFragment;
import com.selnevik.ip116plus.fragment.IP116sAPGetWiFiFragment;
import com.selnevik.ip116plus.fragment.IP116sAPGuideFragment;
import com.selnevik.ip116plus.fragment.IP116sAPSuccessfullyFragment;

import org.apache.http.Header;

public class IP116sNetConfActivity extends FragmentActivity {
	private TextView ip116s_ap_title_tv;
	private FragmentManager fm;
	private OnFragmentBackListener mOnFragmentBackListener;
	/**
	 * This flag is public and static, so it outlives any one instance; this class only reads and
	 * clears it and never sets it true.
	 */
	public static boolean is_AP_ADD_OK = false;
	private ImageView ip116s_ap_back_imgv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ip116s_ap_activity);
		fm = getSupportFragmentManager();

		this.ip116s_ap_back_imgv = (ImageView) findViewById(R.id.ip116s_ap_back_imgv);
		this.ip116s_ap_back_imgv.setColorFilter(getResources()
				.getColor(R.color.white));
		ip116s_ap_title_tv = (TextView) findViewById(R.id.ip116s_ap_title_tv);

		this.ip116s_ap_back_imgv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// a device added during this setup is removed again when leaving
				if (is_AP_ADD_OK == true) {
					String deviceId = Meltazo.mApp.getCache()
							.getIP116DeviceId();
					String username = Meltazo.mApp.getCache().getUsername();
					delDevice(deviceId, username);
					// The flag is cleared as soon as the request is queued, not when the server
					// replies.
					is_AP_ADD_OK = false;
				}

				finish();
			}
		});

		switchFrag("IP116sAPGuideFragment");
	}

	/**
	 * Unknown tags are ignored, so neither the title nor the fragment changes.
	 */
	public void switchFrag(String fraName) {
		if ("IP116sAPGuideFragment".equals(fraName)) {
			ip116s_ap_title_tv.setText("Add New Camera");
			switchAPGuide(fraName);
		} else if ("IP116sAPGetWiFiFragment".equals(fraName)) {
			ip116s_ap_title_tv.setText("Add New Camera");
			switchAPGetWifi(fraName);
		} else if ("IP116sAPSuccessfullyFragment".equals(fraName)) {
			ip116s_ap_title_tv.setText("Congratulations");
			switchAPSuccess(fraName);
		} else if ("IP116sAPFailedFragment".equals(fraName)) {
			ip116s_ap_title_tv.setText("Connection Problem");
			switchAPFail(fraName);
		}
	}

	private void switchAPGuide(String fraName) {
		IP116sAPGuideFragment mIP116sAPGuideFragment = (IP116sAPGuideFragment) fm
				.findFragmentByTag(fraName);

		// A fragment found by tag is reused. Either way the container is replaced and the step is
		// pushed onto the back stack, so the stack grows on every switch, even to the same step.
		if (mIP116sAPGuideFragment == null) {
			mIP116sAPGuideFragment = new IP116sAPGuideFragment();
			fm.beginTransaction()
					.replace(R.id.ip116s_ap_config, mIP116sAPGuideFragment,
							fraName).addToBackStack(null).commit();
		} else {
			fm.beginTransaction()
					.replace(R.id.ip116s_ap_config, mIP116sAPGuideFragment,
							fraName).addToBackStack(null).commit();
		}

	}

	private void switchAPGetWifi(String fraName) {
		IP116sAPGetWiFiFragment mIP116sAPGetWiFiFragment = (IP116sAPGetWiFiFragment) fm
				.findFragmentByTag(fraName);
		if (mIP116sAPGetWiFiFragment == null) {
			mIP116sAPGetWiFiFragment = new IP116sAPGetWiFiFragment();
			fm.beginTransaction()
					.replace(R.id.ip116s_ap_config, mIP116sAPGetWiFiFragment,
							fraName).addToBackStack(null).commit();
		} else {
			fm.beginTransaction()
					.replace(R.id.ip116s_ap_config, mIP116sAPGetWiFiFragment,
							fraName).addToBackStack(null).commit();
		}

	}

	private void switchAPSuccess(String fraName) {
		// Reaching the success step clears the flag, so leaving by the back image afterwards keeps
		// the newly added device.
		is_AP_ADD_OK = false;
		IP116sAPSuccessfullyFragment mIP116sAPSuccessfullyFragment = (IP116sAPSuccessfullyFragment) fm
				.findFragmentByTag(fraName);
		if (mIP116sAPSuccessfullyFragment == null) {
			mIP116sAPSuccessfullyFragment = new IP116sAPSuccessfullyFragment();
			fm.beginTransaction()
					.replace(R.id.ip116s_ap_config,
							mIP116sAPSuccessfullyFragment, fraName)
					.addToBackStack(null).commit();
		} else {
			fm.beginTransaction()
					.replace(R.id.ip116s_ap_config,
							mIP116sAPSuccessfullyFragment, fraName)
					.addToBackStack(null).commit();
		}
	}

	private void switchAPFail(String fraName) {
		IP116sAPFailedFragment mIP116sAPFailedFragment = (IP116sAPFailedFragment) fm
				.findFragmentByTag(fraName);
		if (mIP116sAPFailedFragment == null) {
			mIP116sAPFailedFragment = new IP116sAPFailedFragment();
			fm.beginTransaction()
					.replace(R.id.ip116s_ap_config,
							mIP116sAPFailedFragment, fraName)
					.addToBackStack(null).commit();
		} else {
			fm.beginTransaction()
					.replace(R.id.ip116s_ap_config,
							mIP116sAPFailedFragment, fraName)
					.addToBackStack(null).commit();
		}
	}

	public void setOnFragmentBackListener(OnFragmentBackListener listener) {
		mOnFragmentBackListener = listener;
	}

	@Override
	public void onBackPressed() {
		// onBack returning true means the fragment used the key. Otherwise, and when no listener
		// is set, the task goes to the background instead of popping fragments or finishing.
		if (mOnFragmentBackListener == null || !mOnFragmentBackListener.onBack()) {
			moveTaskToBack(false);
		}
	}

	public void delDevice(String gid, String username) {
		// SystemUtility builds the URL. Encoding is turned off so the URL is sent exactly as
		// built, over the socket factory SystemUtility supplies.
		String surl = SystemUtility.delteDevice2(username, gid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		// The response body is not used, and failures are neither reported nor retried.
		client.get(surl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody == null)
					return;
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});

	}
}
