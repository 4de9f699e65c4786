package com.dalrerio.india;

import com.godrej.eagleiproplus.R;

/**
 * The host's own password setting (not the app password, see Passwordison). Opened from MainMemu; shows its title and the current host.
 */
public class Password extends HostSettingScreen {

	@Override
	int TitleId() {
		return R.string.host_title_password;
	}
}
