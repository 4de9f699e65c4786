/*
 * onCreateView inflates the layout, then fills in the activity's shared title bar and the version
 * line, wiring each row and the title's left button to this fragment's onClick. Help, rating and
 * feedback screens replace this one in content_frame and go on the back stack, so popping that
 * stack returns here. The two web rows differ only in the address given to WebViewFragment.
 */
package com.selnevik.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.utils.Log;

/**
 * Drawer entry "others": app name and version, and the rows that open the help menu, the rating
 * page and the feedback page (WebViewFragment with argument "URL"), whose addresses are the
 * rate_us_page and feedback_page settings.
 */
public class AboutFragment extends SelnevikBaseFragment {

	private static final Log LOG = Log.getLog();

	private View view;
	private FragmentManager ftm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_about, null);
		// The activity's manager is kept because the new screens replace the whole content_frame,
		// not a view inside this fragment.
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		// The title bar lives in the activity and is shared by all screens, so each screen sets it
		// again; this must run after showActionTitle().
		initActionTitle();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveFull();
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		// The left title button belongs to the activity, but its clicks reach this fragment's
		// onClick through the title-button case below.
		actionBack.setOnClickListener(this);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.selnevik_others);
		actionCenterTitleName.setTextColor(getResources().getColor(R.color.white));
		actionCenterTitleName.setVisibility(View.VISIBLE);
	}

	private void initView() {
		TextView version_tv = (TextView) view.findViewById(R.id.about_version_tv);
		version_tv.setText(getString(R.string.selnevik_about_version) + " " + getVersionName());

		RelativeLayout help_rl = (RelativeLayout) view.findViewById(R.id.about_help_rl);
		RelativeLayout rateus_rl = (RelativeLayout) view.findViewById(R.id.about_rateus_rl);
		RelativeLayout feedback_rl = (RelativeLayout) view.findViewById(R.id.about_feedback_rl);
		help_rl.setOnClickListener(this);
		rateus_rl.setOnClickListener(this);
		feedback_rl.setOnClickListener(this);
	}

	private String getVersionName() {
		try {
			PackageInfo info = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			// versionName may be null when the manifest sets none; the version line then ends with
			// a blank.
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e("version not found: " + e.getMessage());
		}
		// If the lookup fails or the name is null, the caller shows the label with an empty
		// version.
		return "";
	}

	private void openFragment(Fragment fragment) {
		FragmentTransaction ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// A null name is enough here because the entry is only ever popped as the top of the
		// stack.
		ft.addToBackStack(null);
		ft.commit();
	}

	private void openWebPage(String url) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		// WebViewFragment receives the page address under this key.
		args.putString("URL", url);
		fragment.setArguments(args);
		openFragment(fragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.about_help_rl:
			openFragment(new HelpFragment());
			break;
		case R.id.about_rateus_rl:
			openWebPage(getString(R.string.rate_us_page));
			break;
		case R.id.about_feedback_rl:
			openWebPage(getString(R.string.feedback_page));
			break;
		// Any other view id is ignored.
		default:
			break;
		}
	}

	/**
	 * Back returns to the live view with the drawer open, like the other drawer entries.
	 */
	@Override
	public boolean onBack() {
		main.startRealtimeView();
		main.showToggle();
		// true tells the host the key was handled, so it does not fall back to its default Back
		// behaviour.
		return true;
	}
}
