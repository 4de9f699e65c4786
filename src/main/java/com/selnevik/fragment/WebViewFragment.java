/*
 * Shows a web page, given by the "URL" argument, beneath the host activity's shared title bar.
 * onCreateView inflates the layout, reads the argument, sets up the title and the WebView, then
 * opens a progress dialog with a 10*1000 timeout, which the WebViewClient closes when the page
 * finishes loading. onResume switches the activity to setTouchModeAboveNone, and onBack restores
 * full touch mode before popping the back stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.ip116plus.fragment.IP116sSettingBaseFragment;
import com.selnevik.utils.SelnevikDialog;

public class WebViewFragment extends IP116sSettingBaseFragment {
	private FragmentManager ftm;
	private View view;
	private ImageView actionbarLeftTitle;
	private String URL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_web, null);
		ftm = getFragmentManager();
		// getArguments() must return a Bundle, so the fragment has to be created with arguments.
		// If the key is missing, URL is null: no page loads and the dialog stays open until its
		// timeout.
		URL = getArguments().getString("URL");
		initActionTitle();
		SelnevikDialog.showUploading.show(10*1000);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();

	}

	private void initActionTitle() {
		setActionTitle();
		actionbarLeftTitle = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		TextView actionbarTitle = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionbarLeftTitle
				.setImageResource(R.drawable.ip116s_ic_back);
		actionbarTitle.setVisibility(View.VISIBLE);
		actionbarLeftTitle.setVisibility(View.VISIBLE);
		actionbarTitle.setOnClickListener(this);
		actionbarLeftTitle.setOnClickListener(this);
		// This generic title remains unless the URL's host matches one of the two checks below.
		actionbarTitle.setText(R.string.selnevik_others);
		actionbarTitle.setTextColor(getResources().getColor(R.color.white));
		if(URL!=null){
			// The title depends on which host string the URL contains.
			if (URL.contains("www.vendor-site.example")) {// 评分
				actionbarTitle.setText(R.string.ip116_others_rateus);
			} else if (URL.contains("www.facebook.com")) {// 反馈
				actionbarTitle.setText(R.string.ip116_others_feedback);
			}
			WebView webView = (WebView) view.findViewById(R.id.webview_frag);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.loadUrl(URL);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					SelnevikDialog.showUploading.close();
				}
				
				
			});
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back button is handled. Clicks on the title text also arrive here but do
		// nothing.
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		setTouchModeAboveFull();
		ftm.popBackStack();
		return true;
	}

}
