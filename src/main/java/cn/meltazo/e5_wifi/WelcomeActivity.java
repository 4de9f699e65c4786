package cn.meltazo.e5_wifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Welcome screen of the E5 Wi-Fi module, opened from MainMemu's "settinge5wifi" button. It uses
 * this module's own R, whose numbers public.xml pins. A tap or Back closes
 * it and MainMemu shows again.
 */
public class WelcomeActivity extends Activity {

	LinearLayout welcomeLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome_e5wifi);
		welcomeLinear = (LinearLayout) findViewById(R.id.welcomeLinear);
		welcomeLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
