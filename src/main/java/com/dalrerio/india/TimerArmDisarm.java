package com.dalrerio.india;

import android.os.Bundle;

import com.godrej.eagleiproplus.R;

/**
 * The host's timed arm and disarm setting (its row shows only when AppQrcode TimerIsOK is true).
 * Opened from MainMemu, which sets Constants.Padding first; shows its title and the current host.
 */
public class TimerArmDisarm extends HostSettingScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UsePadding();
	}

	@Override
	int TitleId() {
		return R.string.host_title_timer;
	}
}
