/*
 * Settings menu of one camera, backed by the device values stored in the memory cache. onResume
 * fills the rows from the cache at once and asks the camera for its settings; every
 * ResponseMessageIP116Event redraws everything from the cache again. Switch changes and dialog
 * choices send commands through the base class's send methods, filling the fields they do not
 * change from cached values, and isUpdating keeps the redraw from turning switch updates into
 * commands. Row taps open the other settings screens on the back stack.
 */
package com.selnevik.ip116plus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.json.JSONArray;

/**
 * Settings menu of an own, online camera, opened from the live view's settings icon. It shows
 * what the camera reports (memory cache, device id + key, refreshed on every reply of the current
 * camera), opens the settings screens of the camera and the account, and sends the camera its
 * commands. Keys read: fw_version, ssid, rssi, pir_state, pir_sensitivity, pir_tm_state,
 * pir_start_tm, pir_end_tm, center_enable, mirror_state, flip_state, led_state, video_mode,
 * video_freq, sd_state, sd_record_switch, sd_record_round.
 */
public class IP116sSettingFragment extends IP116sSettingBaseFragment {

	private static final Log LOG = Log.getLog();
	/**
	 * ptz_dir values of the ptz_ctrl command; one step per tap on preset 0.
	 */
	public static final int PTZ_UP = 0;
	public static final int PTZ_DOWN = 1;
	public static final int PTZ_LEFT = 2;
	public static final int PTZ_RIGHT = 3;
	/**
	 * Preset index and step count sent with every PTZ tap.
	 */
	private static final int PTZ_INDEX = 0;
	private static final int PTZ_STEP = 1;
	/**
	 * Path of the firmware image on the cloud server, given to the camera with fw_up.
	 */
	public static final String FIRMWARE_PATH = "/fw/latest?deviceID=";

	private View view;
	/**
	 * Read once in onCreate; without it updateView leaves the rows empty.
	 */
	private String gid;
	private TextView name_tv, id_tv, wifi_tv, fw_tv, pir_sens_tv, video_mode_tv, video_freq_tv, sd_tv;
	private SwitchButton pir_sbtn, center_sbtn, mirror_sbtn, flip_sbtn, led_sbtn, sd_record_sbtn,
			sd_round_sbtn;
	/**
	 * Set while the switches are set from the cache, so that does not send commands back.
	 */
	private boolean isUpdating = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gid = getCache().getIP116DeviceId();
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_setting, null);
		showActionTitle();
		initActionTitle();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
		// The cached values show at once, before the camera's answer arrives.
		updateView();
		// The camera answers with its current settings; each reply refreshes the rows.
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
		name_tv = (TextView) view.findViewById(R.id.setting_name_tv);
		id_tv = (TextView) view.findViewById(R.id.setting_id_tv);
		wifi_tv = (TextView) view.findViewById(R.id.setting_wifi_tv);
		fw_tv = (TextView) view.findViewById(R.id.setting_fw_tv);
		pir_sens_tv = (TextView) view.findViewById(R.id.setting_pir_sens_tv);
		video_mode_tv = (TextView) view.findViewById(R.id.setting_video_mode_tv);
		video_freq_tv = (TextView) view.findViewById(R.id.setting_video_freq_tv);
		sd_tv = (TextView) view.findViewById(R.id.setting_sd_tv);

		// Every row opens a screen or a dialog through onClick.
		int[] rows = {R.id.setting_wifi_rl, R.id.setting_time_rl, R.id.setting_push_rl,
				R.id.setting_pwd_rl, R.id.setting_fw_rl, R.id.setting_pir_sens_rl,
				R.id.setting_video_mode_rl, R.id.setting_video_freq_rl, R.id.setting_sd_format_rl};
		for (int id : rows) {
			((RelativeLayout) view.findViewById(id)).setOnClickListener(this);
		}
		// The four direction buttons and delete share onClick.
		int[] ptz = {R.id.setting_ptz_up_btn, R.id.setting_ptz_down_btn, R.id.setting_ptz_left_btn,
				R.id.setting_ptz_right_btn, R.id.setting_del_btn};
		for (int id : ptz) {
			((Button) view.findViewById(id)).setOnClickListener(this);
		}

		pir_sbtn = (SwitchButton) view.findViewById(R.id.setting_pir_sbtn);
		center_sbtn = (SwitchButton) view.findViewById(R.id.setting_center_sbtn);
		mirror_sbtn = (SwitchButton) view.findViewById(R.id.setting_mirror_sbtn);
		flip_sbtn = (SwitchButton) view.findViewById(R.id.setting_flip_sbtn);
		led_sbtn = (SwitchButton) view.findViewById(R.id.setting_led_sbtn);
		sd_record_sbtn = (SwitchButton) view.findViewById(R.id.setting_sd_record_sbtn);
		sd_round_sbtn = (SwitchButton) view.findViewById(R.id.setting_sd_round_sbtn);
		SwitchButton[] switches = {pir_sbtn, center_sbtn, mirror_sbtn, flip_sbtn, led_sbtn,
				sd_record_sbtn, sd_round_sbtn};
		for (SwitchButton sbtn : switches) {
			sbtn.setOnCheckedChangeListener(switchListener);
		}
	}

	/**
	 * Shared by all seven switches; the switch id picks the command.
	 */
	private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isUpdating) {
				return;
			}
			// Checked sends 1, unchecked 0.
			int state = isChecked ? 1 : 0;
			int id = buttonView.getId();
			if (id == R.id.setting_pir_sbtn) {
				// Keeps the reported sensitivity, or 1 when none is known.
				sendPir(state, getInt("pir_sensitivity", 1));
			} else if (id == R.id.setting_center_sbtn) {
				// Sends the new center state as a string along with the reported schedule state
				// and sensitivity, and an empty JSON array.
				sendSetInternalPirMode(state + "", getInt("pir_tm_state", 0) + "",
						getInt("pir_sensitivity", 1) + "", new JSONArray());
			} else if (id == R.id.setting_mirror_sbtn || id == R.id.setting_flip_sbtn) {
				// Mirror and flip go in one command, so both switches are read and a change to one
				// keeps the other's current state.
				sendSetMirrorFlip_H(mirror_sbtn.isChecked() ? 1 : 0, flip_sbtn.isChecked() ? 1 : 0);
			} else if (id == R.id.setting_led_sbtn) {
				sendSetIndicatorLightMode_H(state);
			} else if (id == R.id.setting_sd_record_sbtn) {
				sendSDRecordSwitch_H(state);
			} else if (id == R.id.setting_sd_round_sbtn) {
				sendSDRecordRound_H(state);
			}
		}
	};

	/**
	 * Motion detection keeps the camera's reported schedule and changes state or sensitivity.
	 */
	private void sendPir(int state, int sensitivity) {
		// Only state and sensitivity come from the caller; schedule flag, start and end are taken
		// from the cache, with 0 when missing.
		sendSetInternalPirMode_H(state, getInt("pir_tm_state", 0), getInt("pir_start_tm", 0),
				getInt("pir_end_tm", 0), sensitivity);
	}

	private int getInt(String key, int def) {
		// getDeviceValue returns "" when nothing was reported, which fails to parse and yields
		// def; so does any non-numeric value.
		String value = getDeviceValue(key);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public void onEventMainThread(ResponseMessageIP116Event event) {
		if (view == null || !isAdded()) {
			return;
		}
		// Any reply event redraws the whole screen from the cache.
		updateView();
	}

	private void updateView() {
		if (gid == null) {
			return;
		}
		Account account = acMger.getAccount(gid);
		String nickName = account == null ? null : account.getNickName();
		// An unnamed or unknown camera shows the app name.
		if (nickName == null || nickName.isEmpty()) {
			nickName = getResources().getString(R.string.ip116_app_name);
		}
		name_tv.setText(nickName);
		id_tv.setText(gid);
		wifi_tv.setText(getDeviceValue("ssid"));
		String fw = getDeviceValue("fw_version");
		// The "v" prefix is added only when a version was reported.
		fw_tv.setText(fw.isEmpty() ? "" : "v" + fw);

		String[] sensitivity = getResources().getStringArray(R.array.ip116s_setting_sensitivity);
		// Each reported index picks its label from a string array; clamp maps a missing or
		// out-of-range index to the first label, e.g. sensitivity 5 with three labels shows label
		// 0.
		pir_sens_tv.setText(sensitivity[clamp(getInt("pir_sensitivity", 1), sensitivity.length)]);
		String[] videoModes = getResources().getStringArray(R.array.ip116s_setting_video_modes);
		video_mode_tv.setText(videoModes[clamp(getInt("video_mode", 0), videoModes.length)]);
		String[] freqs = getResources().getStringArray(R.array.ip116s_setting_video_freqs);
		video_freq_tv.setText(freqs[clamp(getInt("video_freq", 0), freqs.length)]);
		// sd_state: "1" = a card is in and ready
		sd_tv.setText("1".equals(getDeviceValue("sd_state"))
				? R.string.ip116s_setting_sd_ready : R.string.ip116s_setting_sd_none);

		// Held only around the seven setChecked calls, so changes the user makes later send their
		// commands.
		isUpdating = true;
		pir_sbtn.setChecked("1".equals(getDeviceValue("pir_state")));
		center_sbtn.setChecked("1".equals(getDeviceValue("center_enable")));
		mirror_sbtn.setChecked("1".equals(getDeviceValue("mirror_state")));
		flip_sbtn.setChecked("1".equals(getDeviceValue("flip_state")));
		led_sbtn.setChecked("1".equals(getDeviceValue("led_state")));
		sd_record_sbtn.setChecked("1".equals(getDeviceValue("sd_record_switch")));
		sd_round_sbtn.setChecked("1".equals(getDeviceValue("sd_record_round")));
		isUpdating = false;
	}

	private int clamp(int index, int size) {
		// Out of range, negative included, gives 0.
		return (index < 0 || index >= size) ? 0 : index;
	}

	/**
	 * A list of choices; the chosen index goes to the camera.
	 */
	private void showChoice(int titleRes, int arrayRes, final int current, final DialogInterface.OnClickListener listener) {
		// The dialog closes as soon as an item is picked, then the caller's listener gets its
		// index, which is also the value sent to the camera.
		new AlertDialog.Builder(getActivity())
				.setTitle(titleRes)
				.setSingleChoiceItems(arrayRes, current, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onClick(dialog, which);
					}
				})
				.setNegativeButton(R.string.selnevik_cancle, null)
				.show();
	}

	/**
	 * Only the positive button runs onYes; No just closes the dialog.
	 */
	private void showConfirm(int titleRes, int contentRes, DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(getActivity())
				.setTitle(titleRes)
				.setMessage(contentRes)
				.setPositiveButton(R.string.selnevik_yes, onYes)
				.setNegativeButton(R.string.selnevik_no, null)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.setting_wifi_rl:
			openSettingFragment(new IP116sChangeWiFiFragment());
			break;
		case R.id.setting_time_rl:
			openSettingFragment(new IP116sDeviceTimeFragment());
			break;
		case R.id.setting_push_rl:
			openSettingFragment(new IP116sPushMessFragment());
			break;
		case R.id.setting_pwd_rl:
			openSettingFragment(new IP116sChangePasswordFragment());
			break;
		case R.id.setting_fw_rl:
			showConfirm(R.string.ip116s_setting_fw, R.string.ip116s_setting_fw_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The firmware location is the cloud server string, FIRMWARE_PATH and
							// the camera id joined together.
							sendSetFirmwareUpdate_H(getString(R.string.cloud_server) + FIRMWARE_PATH + gid);
							// The update screen opens right after the command is sent.
							openSettingFragment(new IP116sFirewareUpdateFragment());
						}
					});
			break;
		case R.id.setting_pir_sens_rl:
			showChoice(R.string.ip116s_setting_pir_sens, R.array.ip116s_setting_sensitivity,
					getInt("pir_sensitivity", 1), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The switch's current state is kept and only the sensitivity changes.
							sendPir(pir_sbtn.isChecked() ? 1 : 0, which);
						}
					});
			break;
		case R.id.setting_video_mode_rl:
			showChoice(R.string.ip116s_setting_video_mode, R.array.ip116s_setting_video_modes,
					getInt("video_mode", 0), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendSetVideoMode_H(which);
						}
					});
			break;
		case R.id.setting_video_freq_rl:
			showChoice(R.string.ip116s_setting_video_freq, R.array.ip116s_setting_video_freqs,
					getInt("video_freq", 0), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendSetVideoFrep_H(which);
						}
					});
			break;
		case R.id.setting_sd_format_rl:
			showConfirm(R.string.ip116s_setting_sd_format, R.string.ip116s_setting_sd_format_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendSetSDFormat_H();
						}
					});
			break;
		case R.id.setting_ptz_up_btn:
			// One command per tap, with the direction taken from PTZ_UP to PTZ_RIGHT.
			sendSetPTZ_H(PTZ_INDEX, PTZ_UP, PTZ_STEP);
			break;
		case R.id.setting_ptz_down_btn:
			sendSetPTZ_H(PTZ_INDEX, PTZ_DOWN, PTZ_STEP);
			break;
		case R.id.setting_ptz_left_btn:
			sendSetPTZ_H(PTZ_INDEX, PTZ_LEFT, PTZ_STEP);
			break;
		case R.id.setting_ptz_right_btn:
			sendSetPTZ_H(PTZ_INDEX, PTZ_RIGHT, PTZ_STEP);
			break;
		case R.id.setting_del_btn:
			showConfirm(R.string.ip116s_setting_delete, R.string.ip116s_setting_delete_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list is fetched again once the cloud has removed the camera.
							delDevice(gid, getCache().getUsername());
							// The screen closes right after the delete is sent, without waiting
							// for the cloud's answer.
							onBack();
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Replies arriving after this are dropped by the view check in the event handler.
		view = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
