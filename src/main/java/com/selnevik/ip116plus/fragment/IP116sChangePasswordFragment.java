package com.selnevik.ip116plus.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltazo.ip116.R;
import com.selnevik.fragment.SelnevikBaseFragment;

/**
 * Shows the change-password layout. initView binds no views, so none of them get a listener here.
 */
public class IP116sChangePasswordFragment extends SelnevikBaseFragment implements
		View.OnClickListener {
	private View view;
	private FragmentManager ftm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116_fragment_change_pwd, null);
		initView();
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}

	private void initView() {
	}

	@Override
	public void onClick(View v) {

		ftm.beginTransaction();
		v.getId();
	}
}
