package com.meltazo.ip116.screenLock;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltazo.ip116.BaseActivity;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;

/**
 * The lock screen. ShowEdit starts it over the host list (Bundle extra "ONOFF" = "2") when the
 * app password is on. The password set by Passwordison (CGF "PassWord") lets the user in: this
 * screen finishes and the list is shown. A wrong one says so. Back leaves the app, so the list is
 * not shown without the password.
 */
public class PassActivity extends BaseActivity {

	EditText PassEdit;
	Button Enter;
	TextView Hint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pass_activity);
		PassEdit = (EditText) findViewById(R.id.pass_lock_edit);
		Enter = (Button) findViewById(R.id.pass_lock_enter);
		Hint = (TextView) findViewById(R.id.pass_lock_hint);

		Enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PassEdit.getText().toString().equals(CGF.getSaveData("PassWord"))) {
					finish();
				} else {
					Hint.setText(R.string.pass_wrong);
					PassEdit.setText("");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes the app, as ShowEdit's exit dialog does.
			Meltazo.getInstance().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		Meltazo.getInstance().finishActivity();
	}
}
