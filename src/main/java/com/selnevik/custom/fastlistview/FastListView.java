/*
 * Watches each touch gesture and, on release, compares the drag from the down point against a
 * density-scaled threshold. The top and end tests are made from the list's state when each event
 * arrives, and only the values at ACTION_UP decide. A gesture fires at most one callback. The
 * list's own scrolling is left untouched.
 */
package com.selnevik.custom.fastlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that asks its listener for fresh rows when dragged down at its top (onNeedFresh) and
 * for more rows when dragged up at its end (onNeedLoad).
 */
public class FastListView extends ListView {

	public interface FreshOrLoadListener {
		void onNeedFresh();

		void onNeedLoad();
	}

	private FreshOrLoadListener mListener;
	private float mDownY;
	private final int mThreshold;

	public FastListView(Context context) {
		this(context, null);
	}

	public FastListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, e.g. 120 at density 2.0; a drag must be longer than this.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setFreshOrLoadListener(FreshOrLoadListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no children both tests hold, so an empty list fires whichever direction passes the
		// threshold.
		boolean atTop = getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		boolean atEnd = getLastVisiblePosition() == getCount() - 1 && (getChildCount() == 0
				|| getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
			float dy = ev.getY() - mDownY;
			if (dy > mThreshold && atTop) {
				mListener.onNeedFresh();
			} else if (dy < -mThreshold && atEnd) {
				mListener.onNeedLoad();
			}
		}
		// The list's own handling still runs, so scrolling works as usual; the callbacks come on
		// top of it.
		return super.onTouchEvent(ev);
	}
}
