/*
 * onInterceptTouchEvent takes the gesture from the content once a downward move passes the touch
 * slop while the content is at its top. onTouchEvent then grows the header's top padding by half
 * the drag, capped at twice the threshold, and swaps between the pull-down and release prompts. On
 * up or cancel the header hides, unless an up passed the threshold; then it stays as the loading
 * line and the listener runs. Both handlers ignore events while disabled or refreshing, so
 * setRefreshing(false) is needed before the next pull.
 */
package com.selnevik.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;

/**
 * Container that refreshes its content on a pull down: while the content (its last child) cannot
 * scroll up, dragging down shows a header above it; released past the threshold it shows
 * "Loading" and calls onRefresh until setRefreshing(false). Disabled, it ignores pulls.
 */
public class SqqPullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	private final int mTouchSlop, mThreshold, mPad;
	private OnRefreshListener mListener;
	private boolean mRefreshing, mPulling;
	private float mStartY;

	public SqqPullToRefreshView(Context context) {
		this(context, null);
	}

	public SqqPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float d = getResources().getDisplayMetrics().density;
		// Threshold 60 dp and base header padding 12 dp, both in pixels.
		mThreshold = (int) (60 * d);
		mPad = (int) (12 * d);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		// Added first, so the header sits above children added later from layout; contentAtTop
		// looks at the last child.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mHeader.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mHeader.setPadding(0, mPad, 0, mPad);
		mHeader.setText(R.string.views_loading);
	}

	private boolean contentAtTop() {
		View content = getChildAt(getChildCount() - 1);
		// With only the header added, the header counts as content and the view always reads as at
		// its top.
		return content == mHeader || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& ev.getY() - mStartY > mTouchSlop && contentAtTop()) {
			mPulling = true;
		}
		// Once true, the rest of the gesture goes to onTouchEvent instead of the content.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) {
			return false;
		}
		// Half the drag, capped. With a threshold of 120 px, a 300 px drag gives 150 (release
		// prompt) and a 600 px drag gives 240.
		int distance = (int) Math.min((ev.getY() - mStartY) / 2, 2 * mThreshold);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (distance > 0 && contentAtTop()) {
				mPulling = true;
				mHeader.setVisibility(View.VISIBLE);
				mHeader.setPadding(0, mPad + distance, 0, mPad);
				mHeader.setText(distance >= mThreshold ? R.string.views_release : R.string.views_pull_down);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never refreshes; setRefreshing(false) then hides the header again.
			boolean refresh = mPulling && distance >= mThreshold
					&& ev.getActionMasked() == MotionEvent.ACTION_UP;
			mPulling = false;
			setRefreshing(refresh);
			if (refresh && mListener != null) {
				mListener.onRefresh();
			}
			break;
		default:
			break;
		}
		// Consumes every event so the rest of the gesture keeps arriving here.
		return true;
	}
}
