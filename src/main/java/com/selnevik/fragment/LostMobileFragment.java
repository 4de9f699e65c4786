/*
 * Shows the page from SystemUtility.getWebUrl in a WebView with JavaScript, zoom and wide-viewport
 * scaling enabled. While the screen is resumed it hides the activity's login panel and shows the
 * content frame, and onStop reverses both. The back image pops this fragment from the platform
 * fragment manager's back stack.
 */
package com.selnevik.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;

public class LostMobileFragment extends Fragment implements View.OnClickListener {

    private View view;
    private FrameLayout login_fl;
    private View login_in_rl;
    private WebView webView;
    private ImageView selnevikIcon;

    private RelativeLayout login_rl, login_rl2;
    private WebSettings mWebSettings;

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
        view = inflater.inflate(R.layout.selnevik_frag_lost_mobile, null);
        initView();
        return view;

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        ImageView imgv = (ImageView) view.findViewById(R.id.back_im);
        imgv.setOnClickListener(this);
        // Both views are looked up in the activity, not this layout, so that onResume and onStop
        // can swap which one is visible.
        login_fl = (FrameLayout) getActivity().findViewById(R.id.content_frame);
        login_in_rl = (RelativeLayout) getActivity().findViewById(R.id.login_in_rl);
        webView = (WebView) view.findViewById(R.id.wv_oauth);
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(true);
        // Zooming is enabled with on-screen controls, and wide viewport plus overview mode fit the
        // page to the screen width.
        mWebSettings.setBuiltInZoomControls(true); // shows zoom buttons to user
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);

        mWebSettings.setAllowFileAccess(true);
        // The page load starts before the chrome client is set.
        webView.loadUrl(SystemUtility.getWebUrl());
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login panel hidden and content frame shown while this page is visible.
        login_in_rl.setVisibility(View.GONE);
        login_fl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_im:
                // Returns to the previous entry, which stops this fragment and restores the login
                // panel.
                getFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onResume: the login panel returns and the content frame is hidden.
        login_in_rl.setVisibility(View.VISIBLE);
        login_fl.setVisibility(View.GONE);
    }
}
