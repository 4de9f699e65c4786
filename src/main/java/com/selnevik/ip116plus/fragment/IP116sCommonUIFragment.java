/*
 * Inflates the static selnevik_frag_selection_common layout into its container, with attachToRoot
 * false so the fragment manager adds the view, and does nothing more after the activity is
 * created.
 */
package com.selnevik.ip116plus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltazo.ip116.R;

public class IP116sCommonUIFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(
				R.layout.selnevik_frag_selection_common, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
}
