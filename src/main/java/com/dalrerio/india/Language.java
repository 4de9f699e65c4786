package com.dalrerio.india;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.godrej.eagleiproplus.R;

/**
 * Language of the current host. The choice is kept as the host's "language" code (the codes
 * MainMemu's GetLocalLanguage and LoadMessage use), which picks the default zone names MainMemu
 * passes on. Below the choice it shows the names MainMemu passed in the String[] extra "array".
 */
public class Language extends HostSettingScreen {

	/** Same order as the names in R.array.host_language_names. */
	static final String[] CODES = { "86", "1", "7", "33", "49", "39", "31", "34", "55", "351",
			"46", "47", "358", "30", "45", "48", "421", "359", "36", "420", "66", "98" };

	RadioGroup LanguageGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] names = getResources().getStringArray(R.array.host_language_names);
		String current = bhelp.STATUE("language", EscapeQuotes(filename()));

		LanguageGroup = new RadioGroup(this);
		for (int i = 0; i < CODES.length; i++) {
			RadioButton button = new RadioButton(this);
			// Ids 1..n stand for the positions in CODES.
			button.setId(i + 1);
			button.setText(names[i]);
			button.setTextColor(getResources().getColor(R.color.hostscreens_text));
			LanguageGroup.addView(button);
		}
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(current)) {
				LanguageGroup.check(i + 1);
			}
		}
		// Set after the stored choice is checked, so only the user's choice is written.
		LanguageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				bhelp.UPDATE("language", CODES[checkedId - 1], EscapeQuotes(filename()));
			}
		});
		Body.addView(LanguageGroup);

		String[] array = getIntent().getStringArrayExtra("array");
		TextView header = new TextView(this);
		header.setText(R.string.host_setting_names);
		header.setTextColor(getResources().getColor(R.color.hostscreens_text));
		header.setTextSize(16);
		header.setPadding(0, 24, 0, 8);
		Body.addView(header);
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null) {
					TextView name = new TextView(this);
					name.setText(array[i]);
					name.setTextColor(getResources().getColor(R.color.hostscreens_text));
					Body.addView(name);
				}
			}
		}
	}

	@Override
	int TitleId() {
		return R.string.host_title_language;
	}
}
