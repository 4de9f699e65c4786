package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view T. Pulling down while T is at its top, or up while it is at its end, and
 * releasing past the threshold starts a refresh: type 1 (pull down) or 2 (pull up), reported to
 * the OnRefreshListener; onRefreshComplete ends it. Subclasses show the pull and the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public static final int PULL_DOWN = 1;
	public static final int PULL_UP = 2;

	protected final T mRefreshableView;
	protected final int mThreshold;
	private final int mTouchSlop;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private int mRefreshType;
	private int mPullType;
	private float mStartY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	/** A pull of the given type is distance px long (0 = none); armed = releasing now refreshes. */
	protected abstract void showPull(int type, int distance, boolean armed);

	/** A refresh of the given type runs (0 = none). */
	protected abstract void showRefreshing(int type);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 1 = pulled down (reload), 2 = pulled up (more), of the last refresh. */
	public int getRefreshType() {
		return mRefreshType;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showRefreshing(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPullType = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mStartY;
			boolean down = isReadyForPullDown(), up = isReadyForPullUp();
			if (dy > mTouchSlop && down) {
				mPullType = PULL_DOWN;
			} else if (dy < -mTouchSlop && up) {
				mPullType = PULL_UP;
			} else if (!down && !up) {
				// The pull counts from where the view reached its edge.
				mStartY = ev.getY();
			}
			break;
		default:
			break;
		}
		return mPullType != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullType == 0) {
			return false;
		}
		int distance = (int) Math.min(Math.abs(ev.getY() - mStartY) / 2, 2 * mThreshold);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			showPull(mPullType, distance, distance >= mThreshold);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showPull(mPullType, 0, false);
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mThreshold) {
				mRefreshing = true;
				mRefreshType = mPullType;
				showRefreshing(mPullType);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			mPullType = 0;
			break;
		default:
			break;
		}
		return true;
	}
}
