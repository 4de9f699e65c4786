package com.meltazo.ip116.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.meltazo.ip116.BaseActivity;
import com.meltazo.ip116.R;

/**
 * Main screen of the classic IP116 camera family, opened from ShowEdit's "Enter IP116" button and
 * from IP116TypeActivity's IP116 tile. Its back button closes it.
 */
public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ip116_classic_main);
		Button back = (Button) findViewById(R.id.ip116_classic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
