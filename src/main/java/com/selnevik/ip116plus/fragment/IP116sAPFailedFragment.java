/*
 * Shows the troubleshooting page reached when connecting to the camera fails. On creation it
 * retitles the host activity, hides its back button and swallows the back key. It also resets the
 * guide fragment's static page state, so a return to the guide starts on page one without polling.
 * A toggle row swaps between the failure text and a second option, and that option opens the
 * success page. The back and retry buttons both unwind the fragment back stack by two entries.
 */
package com.selnevik.ip116plus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.utils.Log;

public class IP116sAPFailedFragment extends Fragment implements OnClickListener {
	private static final Log LOG = Log.getLog();
	private P70ApWifiActivity apActivity;
	private FragmentManager ftm;
	private View view;
	private RelativeLayout fail_bflash_rlt;
	private RelativeLayout fail_constant_rlt;
	private LinearLayout process_llt;
	private TextView failed_tv;
	private Button fail_back_btn, fail_retry_btn;
	private ImageView ip116s_ap_back_imgv;
	private boolean isCheck = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ftm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.ip116s_frag_process_failed, null);
		initTitle();
		initView();
		return view;
	}

	private void initTitle() {
		// The cast requires the host to be P70ApWifiActivity, since the title bar helpers called
		// next live there.
		apActivity = (P70ApWifiActivity) getActivity();
		apActivity.hideBack();
		apActivity.setTitle(getString(R.string.ip116_process_connect_trouble_shooting));
		IP116sAPGuideFragment.pageCount = 1;
		IP116sAPGuideFragment.isSetAp = false;
		// Returning true consumes the back key without doing anything, so it neither pops this
		// page nor closes the activity.
		apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
			@Override
			public boolean onBack() {
				return true;
			}
		});
	}

	/**
	 * Sets up the activity's title bar straight from its view IDs rather than through the
	 * activity's helpers, routing the left button's clicks to this fragment's onClick.
	 */
	private void initActionTitle() {
		ImageButton ip116s_title_left_imgb = (ImageButton) getActivity()
				.findViewById(R.id.ip116s_title_left_imgb);
		ip116s_title_left_imgb.setImageResource(R.drawable.ip116s_ic_back);
		ip116s_title_left_imgb.setVisibility(View.VISIBLE);
		ip116s_title_left_imgb.setOnClickListener(this);
		RelativeLayout include_main_title = (RelativeLayout) getActivity()
				.findViewById(R.id.include_main_title);
		include_main_title
				.setBackgroundColor(getActivity().getResources().getColor(
						R.color.ip116_bg_color));
		TextView ip116s_title_center_tv = (TextView) getActivity()
				.findViewById(R.id.ip116s_title_center_tv);
		ip116s_title_center_tv
				.setText(R.string.ip116_process_connect_trouble_shooting);
		ip116s_title_center_tv.setVisibility(View.VISIBLE);
	}

	private void initView() {
		fail_bflash_rlt = (RelativeLayout) view
				.findViewById(R.id.aw1_fail_bflash_rlt);
		fail_constant_rlt = (RelativeLayout) view
				.findViewById(R.id.aw1_fail_constant_rlt);
		process_llt = (LinearLayout) view.findViewById(R.id.ip116_process_llt);
		failed_tv = (TextView) view.findViewById(R.id.ip116s_process_failed_tv);
		fail_back_btn = (Button) view.findViewById(R.id.ip116s_fail_back_btn);
		fail_retry_btn = (Button) view.findViewById(R.id.ip116s_fail_retry_btn);

		fail_bflash_rlt.setOnClickListener(this);
		fail_constant_rlt.setOnClickListener(this);
		fail_retry_btn.setOnClickListener(this);
		fail_back_btn.setOnClickListener(this);

		// Starts true, so the first tap on the toggle row flips it to false and brings up the
		// alternative option.
		isCheck = true;
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ft;
		int m=0;
		switch (v.getId()) {
		case R.id.aw1_fail_bflash_rlt:

			// Each tap flips the state: false hides the failure text and steps and shows the
			// second option, while true restores them.
			isCheck = !isCheck;
			if (isCheck) {
				failed_tv.setVisibility(View.VISIBLE);
				process_llt.setVisibility(View.VISIBLE);
				fail_constant_rlt.setVisibility(View.GONE);
			} else {
				failed_tv.setVisibility(View.GONE);
				process_llt.setVisibility(View.GONE);
				fail_constant_rlt.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.aw1_fail_constant_rlt:
			ft = ftm.beginTransaction();
			ft.replace(R.id.ip116s_ap_wifi_content,
					new IP116sAPSuccessfullyFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.ip116s_fail_back_btn:
			// Pops two entries only when more than two exist; with three entries one remains, and
			// with two or fewer nothing happens. popBackStack is queued, so both pops run after
			// this click returns.
			if(ftm.getBackStackEntryCount()>2){
				for(m=0;m<2;m++){
					ftm.popBackStack();
				}
			}
			break;
		case R.id.ip116s_fail_retry_btn:
			// Retry unwinds the back stack exactly as the back button does.
			if(ftm.getBackStackEntryCount()>2){
				for(m=0;m<2;m++){
					ftm.popBackStack();
				}
			}
			break;
		default:
			break;
		}

	}

}
