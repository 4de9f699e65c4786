/*
 * Shows a choice between two entry screens: tapping the first row opens MainActivity from
 * com.meltazo.ip116.activity, and tapping the second opens LoginActivity. Both handlers finish
 * this activity after starting the next one, so it leaves the back stack. The back button only
 * finishes it.
 */
package com.dalrerio.india;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.godrej.eagleiproplus.R;
import com.selnevik.activity.LoginActivity;

public class IP116TypeActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ip116type);
		
		RelativeLayout rlt_ip116= (RelativeLayout)findViewById(R.id.ip116_rlt);
		rlt_ip116.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IP116TypeActivity.this,com.meltazo.ip116.activity.MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	
		RelativeLayout rlt_ip116plus= (RelativeLayout)findViewById(R.id.ip116plus_rlt);
		rlt_ip116plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(IP116TypeActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// Finishing here returns to whatever screen started this one, with no result set.
		Button back= (Button)findViewById(R.id.ip116back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
	
	
}
