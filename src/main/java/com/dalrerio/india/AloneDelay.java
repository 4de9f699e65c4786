package com.dalrerio.india;

import android.app.Activity;
import android.os.Bundle;

import com.godrej.eagleiproplus.R;

/**
 * The host's zone-delay setting.
 * Opened from MainMemu, which sets Constants.Padding first; shows its title and the current host.
 */
public class AloneDelay extends HostSettingScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UsePadding();
	}

	/**
	 * The same label as MainMemu's row, which depends on the "TimerIsOK" flag of "AppQrcode".
	 */
	@Override
	int TitleId() {
		boolean TimerIsOK = getSharedPreferences("AppQrcode", Activity.MODE_PRIVATE)
				.getBoolean("TimerIsOK", false);
		return TimerIsOK ? R.string.alonedelay : R.string.alonedelay1;
	}
}
