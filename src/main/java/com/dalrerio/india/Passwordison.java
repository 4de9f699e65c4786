package com.dalrerio.india;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.ip116.BaseActivity;
import com.meltazo.ip116.screenLock.CGF;
import com.godrej.eagleiproplus.R;

/**
 * Sets, changes or turns off the app password that PassActivity asks for. The password is kept
 * with CGF under "PassWord" and the lock state under "PassONOFF": "2" = on (ShowEdit asks for the
 * password when it is "1" or "2"), "0" = off. ShowEdit finished itself to open this screen, so
 * every way out starts ShowEdit and finishes this one.
 */
public class Passwordison extends BaseActivity {

	EditText OldPass, NewPass, ConfirmPass;
	Button Back, Save, TurnOff;
	TextView State;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pass_set);
		Back = (Button) findViewById(R.id.pass_set_back);
		Save = (Button) findViewById(R.id.pass_set_save);
		TurnOff = (Button) findViewById(R.id.pass_set_turnoff);
		OldPass = (EditText) findViewById(R.id.pass_set_old);
		NewPass = (EditText) findViewById(R.id.pass_set_new);
		ConfirmPass = (EditText) findViewById(R.id.pass_set_confirm);
		State = (TextView) findViewById(R.id.pass_set_state);

		// The current password is asked for only when one is set.
		if (PassIsOn()) {
			State.setText(R.string.pass_set_on);
		} else {
			State.setText(R.string.pass_set_off);
			OldPass.setVisibility(View.GONE);
			TurnOff.setVisibility(View.GONE);
		}
		Listeners();
	}

	/** On when PassONOFF is "1" or "2", the values for which ShowEdit shows the lock screen. */
	public boolean PassIsOn() {
		return CGF.getSaveData("PassONOFF").equals("1") || CGF.getSaveData("PassONOFF").equals("2");
	}

	/** When the lock is on, the current password must be typed first; a wrong one says so. */
	public boolean OldPassIsRight() {
		if (PassIsOn() && !OldPass.getText().toString().equals(CGF.getSaveData("PassWord"))) {
			Toast.makeText(context, getResources().getString(R.string.pass_wrong), Toast.LENGTH_SHORT).show();
			OldPass.setText("");
			return false;
		}
		return true;
	}

	public void Listeners() {
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BackToList();
			}
		});

		Save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPass = NewPass.getText().toString();
				if (!OldPassIsRight()) {
					return;
				}
				if ("".equals(newPass)) {
					Toast.makeText(context, getResources().getString(R.string.pass_set_empty), Toast.LENGTH_SHORT).show();
				} else if (!newPass.equals(ConfirmPass.getText().toString())) {
					Toast.makeText(context, getResources().getString(R.string.pass_set_mismatch), Toast.LENGTH_SHORT).show();
					ConfirmPass.setText("");
				} else {
					CGF.setSaveData("PassWord", newPass);
					CGF.setSaveData("PassONOFF", "2");
					Toast.makeText(context, getResources().getString(R.string.pass_set_saved), Toast.LENGTH_SHORT).show();
					BackToList();
				}
			}
		});

		TurnOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!OldPassIsRight()) {
					return;
				}
				CGF.setSaveData("PassONOFF", "0");
				CGF.setSaveData("PassWord", "");
				Toast.makeText(context, getResources().getString(R.string.pass_set_removed), Toast.LENGTH_SHORT).show();
				BackToList();
			}
		});
	}

	public void BackToList() {
		Intent intent = new Intent(Passwordison.this, ShowEdit.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackToList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		BackToList();
	}
}
