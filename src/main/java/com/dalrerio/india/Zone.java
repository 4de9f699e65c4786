package com.dalrerio.india;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.godrej.eagleiproplus.R;

/**
 * Zone names of the current host. MainMemu passes the names it shows in the String[] extra
 * "array" (the stored ZONE1..ZONE9 names, or the defaults of the host's language when none is
 * stored). Save keeps the nine names in the host's ZONE1..ZONE9 columns, so MainMemu passes them
 * next time.
 */
public class Zone extends HostSettingScreen {

	static final String[] COLUMNS = { Constants.ZONE1, Constants.ZONE2, Constants.ZONE3,
			Constants.ZONE4, Constants.ZONE5, Constants.ZONE6, Constants.ZONE7,
			Constants.ZONE8, Constants.ZONE9 };

	EditText[] ZoneEdits = new EditText[COLUMNS.length];
	Button Save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entries may be null (a zone never named, or a language without defaults).
		String[] array = getIntent().getStringArrayExtra("array");
		for (int i = 0; i < COLUMNS.length; i++) {
			TextView label = new TextView(this);
			label.setText(getResources().getString(R.string.host_setting_zone) + " " + (i + 1));
			label.setTextColor(getResources().getColor(R.color.hostscreens_text));
			Body.addView(label);

			ZoneEdits[i] = new EditText(this);
			ZoneEdits[i].setSingleLine(true);
			if (array != null && i < array.length && array[i] != null) {
				ZoneEdits[i].setText(array[i]);
			}
			Body.addView(ZoneEdits[i], new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		Save = new Button(this);
		Save.setText(R.string.host_setting_save);
		Body.addView(Save, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < COLUMNS.length; i++) {
					bhelp.UPDATE(COLUMNS[i], ZoneEdits[i].getText().toString(), EscapeQuotes(filename()));
				}
				Toast.makeText(Zone.this, getResources().getString(R.string.host_setting_saved),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	int TitleId() {
		return R.string.host_title_zone;
	}
}
