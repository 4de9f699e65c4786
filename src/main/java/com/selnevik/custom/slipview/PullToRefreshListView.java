package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.ip116.R;

/**
 * A ListView with a pull-to-refresh header row at position 0 (so data rows start at 1) and a
 * load-more footer row after the last one. Pull down at the top reloads (type 1), pull up at the
 * end loads more (type 2).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView mHeader, mFooter;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		mHeader = row(context);
		mFooter = row(context);
		list.addHeaderView((View) mHeader.getParent(), null, false);
		list.addFooterView((View) mFooter.getParent(), null, false);
		return list;
	}

	/** A text row inside a holder, so hiding the text leaves a row of no height. */
	private static TextView row(Context context) {
		LinearLayout holder = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.GONE);
		holder.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private int pad() {
		return (int) (12 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = mRefreshableView;
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = mRefreshableView;
		int n = list.getChildCount();
		// Only when there are data rows besides the header and the footer.
		return list.getCount() > 2 && list.getLastVisiblePosition() == list.getCount() - 1
				&& (n == 0 || list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	protected void showPull(int type, int distance, boolean armed) {
		TextView tv = type == PULL_DOWN ? mHeader : mFooter;
		tv.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
		tv.setText(armed ? R.string.views_release : type == PULL_DOWN ? R.string.views_pull_down
				: R.string.views_pull_up);
		int pad = pad();
		tv.setPadding(0, type == PULL_DOWN ? pad + distance : pad, 0, type == PULL_UP ? pad + distance : pad);
	}

	@Override
	protected void showRefreshing(int type) {
		int pad = pad();
		for (TextView tv : new TextView[] { mHeader, mFooter }) {
			tv.setPadding(0, pad, 0, pad);
			tv.setText(R.string.views_loading);
		}
		mHeader.setVisibility(type == PULL_DOWN ? View.VISIBLE : View.GONE);
		mFooter.setVisibility(type == PULL_UP ? View.VISIBLE : View.GONE);
		if (type == PULL_UP) {
			mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
		}
	}
}
