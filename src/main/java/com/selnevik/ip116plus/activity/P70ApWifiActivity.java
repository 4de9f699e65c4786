/*
 * Hosts the setup flow for joining the camera's access point. onCreate inflates the layout, finds
 * the title bar views and places the guide fragment in the content container. Fragments then drive
 * the shared title bar through setTitle, showBack, hideBack and setBackImage. They take over the
 * hardware back key by installing an OnBackClickListener. The activity is registered on the event
 * bus from onCreate until onDestroy.
 */
package com.selnevik.ip116plus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.ip116plus.fragment.IP116sAPGuideFragment;
import com.selnevik.utils.EventBusFactory;

public class P70ApWifiActivity extends FragmentActivity {
	// FragmentManager
	private FragmentManager fragmentManager;
	public ImageButton back_button;
    /**
     * Lets the current fragment decide what the back key does; the listener's return value becomes
     * the result of onKeyDown.
     */
    public interface OnBackClickListener {
        boolean onBack();
    }
    private TextView titleView;
    private OnBackClickListener onBackClickListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		setContentView(R.layout.p70_ap_wifi_activity);
		// Obtain FragmentManager instance
		fragmentManager = getSupportFragmentManager();
		initTitle();
		initView();
	}

	private void initTitle(){
		back_button = (ImageButton) findViewById(R.id.ip116s_title_left_imgb);
	    titleView = (TextView) findViewById(R.id.ip116s_title_center_tv);
	}
	
	// Initialization
	private void initView() {
		// Replace Fragment
		IP116sAPGuideFragment fragment = new IP116sAPGuideFragment();
		// Added to the back stack, so this first page counts as one entry in
		// getBackStackEntryCount for later fragments.
		fragmentManager.beginTransaction()
				.replace(R.id.ip116s_ap_wifi_content, fragment,"IP116sAPGuideFragment")
				.addToBackStack(null).commit();
	}
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only the back key is intercepted, and only while a listener is set; other keys, or
	        // back with no listener, go to the superclass.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            if (onBackClickListener != null) {
	                return onBackClickListener.onBack();
	            }
	        }
	        return super.onKeyDown(keyCode, event);
	}
	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
       this.onBackClickListener = onBackClickListener;
    }
    public void hideBack() {
        back_button.setVisibility(View.GONE);
    }
    
    public void showBack() {
        back_button.setVisibility(View.VISIBLE);
    }
    public void setBackImage(int resId) {
        back_button.setImageResource(resId);
        // The tint is applied on each call, so any image passed in is drawn white.
        back_button.setColorFilter(getResources().getColor(R.color.white));
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBusFactory.getInstance().unregister(this);
    }
    public void onEvent(NetworkChangeEvent event) {

    }
	
}
