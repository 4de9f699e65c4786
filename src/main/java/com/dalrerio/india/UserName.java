package com.dalrerio.india;

import com.godrej.eagleiproplus.R;

/**
 * The host's user-name setting. Opened from MainMemu; shows its title and the current host.
 */
public class UserName extends HostSettingScreen {

	@Override
	int TitleId() {
		return R.string.host_title_username;
	}
}
