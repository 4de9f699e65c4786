/*
 * Shows the settings of a shared or offline camera and keeps them current. onCreate takes the
 * device id from the cache and registers with the event bus. Each onResume fills the text views
 * from the stored account and device values, then asks the camera for fresh info, and every
 * ResponseMessageIP116Event redraws the views while they exist. One onClick handles the back
 * arrow, the alerts row and the delete button. Registration spans onCreate to onDestroy while the
 * views live only from onCreateView to onDestroyView, so the event handler checks that the view
 * still exists.
 */
package com.selnevik.ip116plus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.database.Account;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.utils.EventBusFactory;

/**
 * Settings of a camera shared with this account, or of an offline one, opened from the live
 * view's settings icon: what the camera last reported (read only), its alert settings, and
 * removing the camera from this account.
 */
public class IP116sSettingShareFragment extends IP116sSettingBaseFragment {

	private View view;
	private String gid;
	private TextView name_tv, id_tv, state_tv, wifi_tv, signal_tv, fw_tv, sd_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once per fragment instance; when it is null, updateView does nothing at all.
		gid = getCache().getIP116DeviceId();
		// Events can arrive while no view exists, because registration outlives the view;
		// onEventMainThread guards for that.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_setting_share, null);
		showActionTitle();
		// The back arrow and title belong to the activity's title bar, not to this fragment's
		// layout.
		initActionTitle();
		// Must run before onResume, because updateView writes into the text views found here.
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
		// Cached values appear at once, and a later ResponseMessageIP116Event redraws them with
		// fresh ones.
		updateView();
		sendGetDeviceInfo();
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116s_setting_title);
		actionCenterTitleName.setVisibility(View.VISIBLE);
	}

	private void initView() {
		name_tv = (TextView) view.findViewById(R.id.setting_share_name_tv);
		id_tv = (TextView) view.findViewById(R.id.setting_share_id_tv);
		state_tv = (TextView) view.findViewById(R.id.setting_share_state_tv);
		wifi_tv = (TextView) view.findViewById(R.id.setting_share_wifi_tv);
		signal_tv = (TextView) view.findViewById(R.id.setting_share_signal_tv);
		fw_tv = (TextView) view.findViewById(R.id.setting_share_fw_tv);
		sd_tv = (TextView) view.findViewById(R.id.setting_share_sd_tv);
		RelativeLayout push_rl = (RelativeLayout) view.findViewById(R.id.setting_share_push_rl);
		push_rl.setOnClickListener(this);
		Button del_btn = (Button) view.findViewById(R.id.setting_share_del_btn);
		del_btn.setOnClickListener(this);
	}

	public void onEventMainThread(ResponseMessageIP116Event event) {
		// After onDestroyView the text views belong to a dropped layout, and a detached fragment
		// cannot read its resources.
		if (view == null || !isAdded()) {
			return;
		}
		updateView();
	}

	private void updateView() {
		if (gid == null) {
			return;
		}
		// With no account, the name falls back to the app name and the state shows offline.
		Account account = acMger.getAccount(gid);
		String nickName = account == null ? null : account.getNickName();
		if (nickName == null || nickName.isEmpty()) {
			nickName = getResources().getString(R.string.ip116_app_name);
		}
		name_tv.setText(nickName);
		id_tv.setText(gid);
		// Only an online flag of exactly 1 counts as online; every other value shows offline.
		boolean online = account != null && account.getOnline() == 1;
		state_tv.setText(online ? R.string.ip116s_setting_online : R.string.ip116s_setting_offline);
		wifi_tv.setText(getDeviceValue("ssid"));
		String rssi = getDeviceValue("rssi");
		// For example, rssi "72" shows "72%", while an empty value stays empty rather than showing
		// a bare "%".
		signal_tv.setText(rssi.isEmpty() ? "" : rssi + "%");
		String fw = getDeviceValue("fw_version");
		// For example, firmware "1.2" shows as "v1.2".
		fw_tv.setText(fw.isEmpty() ? "" : "v" + fw);
		// sd_state: "1" = a card is in and ready
		sd_tv.setText("1".equals(getDeviceValue("sd_state"))
				? R.string.ip116s_setting_sd_ready : R.string.ip116s_setting_sd_none);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.setting_share_push_rl:
			openSettingFragment(new IP116sPushMessFragment());
			break;
		case R.id.setting_share_del_btn:
			// The delete runs only on Yes; No has a null listener and just closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.ip116s_setting_delete)
					.setMessage(R.string.ip116s_setting_delete_confirm)
					.setPositiveButton(R.string.selnevik_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the camera from this account only; the list is fetched
							// again once the cloud answers.
							delDevice(gid, getCache().getUsername());
							// Leaves the screen right after sending the request, without waiting
							// for the cloud's answer.
							onBack();
						}
					})
					.setNegativeButton(R.string.selnevik_no, null)
					.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lets onEventMainThread skip events that arrive between onDestroyView and the next
		// onCreateView.
		view = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so a destroyed fragment gets no more events.
		EventBusFactory.getInstance().unregister(this);
	}
}
