package com.dalrerio.india;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltazo.ip116.BaseActivity;
import com.godrej.eagleiproplus.R;

/**
 * Common frame of the settings screens that MainMemu opens from its setting rows: a title bar
 * with a back button, then the current host's name and number. MainMemu finishes itself when it
 * opens one of them, so every way back starts MainMemu again and finishes this screen.
 */
public abstract class HostSettingScreen extends BaseActivity {

	DBhelp bhelp;
	SharedPreferences preferences;
	Button Back;
	TextView Title, HostText, NumberText;
	LinearLayout Body;

	/** The title of the screen, a string resource. */
	abstract int TitleId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.host_setting);
		// The current host is the one ShowEdit saved under "name" when its row was tapped.
		preferences = getSharedPreferences("filename", MODE_PRIVATE);
		bhelp = new DBhelp(this);

		Back = (Button) findViewById(R.id.host_setting_back);
		Title = (TextView) findViewById(R.id.host_setting_title);
		HostText = (TextView) findViewById(R.id.host_setting_host);
		NumberText = (TextView) findViewById(R.id.host_setting_number);
		Body = (LinearLayout) findViewById(R.id.host_setting_body);

		Title.setText(TitleId());
		HostText.setText(getResources().getString(R.string.host_setting_host) + " " + filename());
		String number = bhelp.STATUE("host_number", EscapeQuotes(filename()));
		NumberText.setText(getResources().getString(R.string.host_setting_number) + " "
				+ (number == null ? "" : number));

		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackToMenu();
			}
		});
	}

	/**
	 * Uses MainMemu's Constants.Padding as the top padding of the content. MainMemu sets it just
	 * before it opens the delay, volume and timer screens.
	 */
	void UsePadding() {
		Body.setPadding(Body.getPaddingLeft(), Constants.Padding, Body.getPaddingRight(),
				Body.getPaddingBottom());
	}

	public String filename() {
		return preferences.getString("name", "");
	}

	// Doubles single quotes, as MainMemu does for every database lookup.
	public String EscapeQuotes(String string) {
		return string.replace("'", "''");
	}

	public void BackToMenu() {
		Intent intent = new Intent(this, MainMemu.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackToMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		BackToMenu();
	}
}
