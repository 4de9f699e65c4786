/*
 * Turns an adapter into a vertical wheel driven by one value, mPos, the fractional row at the
 * centre: layoutRows places rows from it, and dragging, the Scroller animation and setSelection
 * all change it and lay out again. Views leaving the layout go to mRecycled and come back as
 * convertView. A release either starts a snap animation or, for a tap, settles at once; settle
 * rounds mPos and reports the row through selectionChanged. Cyclic mode wraps row indexes modulo
 * the count; otherwise mPos is clamped to the first and last rows.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A strip of adapter rows stacked vertically around the selected row, which sits in the middle.
 * Dragging scrolls the rows, a fling carries on and both snap to the nearest row; a tap brings
 * the tapped row to the middle. When the scroll is cyclic the rows repeat without end.
 */
public class TosGallery extends TosAdapterView<Adapter> {

	/**
	 * Row views may carry these params; rowHeight takes a positive height here as the row height.
	 */
	public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/** Scroller positions are in thousandths of a row. */
	private static final int SCALE = 1000;
	/**
	 * The view asks for five row heights of space unless its parent gives an exact size.
	 */
	private static final int VISIBLE_ROWS = 5;

	protected boolean mScrollCycle;
	private Adapter mAdapter;
	/** The row (in rows, fractional while moving) that sits in the middle. */
	private float mPos;
	private int mRowHeight;
	private View mMiddleView;
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private float mDownY, mLastY;
	private boolean mDragged;
	private final int mTouchSlop;
	private final ArrayList<View> mRecycled = new ArrayList<View>();

	/**
	 * Keeps the selection inside the adapter's new count: e.g. a selection at position 30 moves to
	 * 27 when the count falls to 28, and an empty adapter reports nothing selected.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int n = count();
			if (n == 0) {
				selectionChanged(-1, null);
			} else if (mSelectedPosition < 0 || mSelectedPosition >= n) {
				setSelection(Math.max(0, Math.min(n - 1, mSelectedPosition)));
			}
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The cached height and the recycled views belong to the old adapter, so both are dropped
		// before the new one is used.
		mRowHeight = 0;
		mRecycled.clear();
		removeAllViewsInLayout();
		mSelectedPosition = -1;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		if (count() > 0) {
			setSelection(0);
		}
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		int n = count();
		if (n == 0) {
			return;
		}
		mScroller.forceFinished(true);
		mPos = Math.max(0, Math.min(n - 1, position));
		layoutRows();
		invalidate();
		selectionChanged((int) mPos, mMiddleView);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int wrap(int row) {
		int n = count();
		// Adding n before the second modulo maps negative rows too, e.g. row -1 with n = 12 gives
		// 11.
		return ((row % n) + n) % n;
	}

	protected int rowHeight() {
		// The height is measured once from position 0 and cached; that first view goes to
		// mRecycled so layoutRows reuses it. Without a usable height, 40dp is used.
		if (mRowHeight == 0 && count() > 0) {
			View v = mAdapter.getView(0, null, this);
			android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null && lp.height > 0) {
				mRowHeight = lp.height;
			} else {
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				mRowHeight = v.getMeasuredHeight();
			}
			mRecycled.add(v);
		}
		return mRowHeight > 0 ? mRowHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (80 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(VISIBLE_ROWS * rowHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows();
	}

	/** Lays out the rows that fit in the view, the row at mPos centred. */
	private void layoutRows() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mMiddleView = null;
		int n = count();
		if (n == 0 || getHeight() == 0) {
			return;
		}
		int rh = rowHeight();
		int w = getWidth();
		float centreTop = (getHeight() - rh) / 2f;
		// Example: a height of 200 and a row of 40 give centreTop 80; with mPos 3.5, first =
		// floor(1.5) - 1 = 0 and last = ceil(5.5) + 1 = 7, one spare row past each edge.
		int first = (int) Math.floor(mPos - centreTop / rh) - 1;
		int last = (int) Math.ceil(mPos + centreTop / rh) + 1;
		int middle = Math.round(mPos);
		for (int i = first; i <= last; i++) {
			int p = mScrollCycle ? wrap(i) : i;
			if (p < 0 || p >= n) {
				continue;
			}
			View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
			View v = mAdapter.getView(p, convert, this);
			android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rh, MeasureSpec.EXACTLY));
			// Row i sits (i - mPos) rows from the centre, e.g. row 3 at mPos 3.5 gets top 80 - 20
			// = 60.
			int top = Math.round(centreTop + (i - mPos) * rh);
			v.layout(0, top, w, top + rh);
			v.setAlpha(i == middle ? 1f : 0.4f);
			if (i == middle) {
				mMiddleView = v;
			}
		}
	}

	private float clamp(float pos) {
		return mScrollCycle ? pos : Math.max(0, Math.min(count() - 1, pos));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownY = mLastY = y;
			mDragged = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(y - mDownY) > mTouchSlop) {
				mDragged = true;
			}
			if (mDragged) {
				mPos = clamp(mPos - (y - mLastY) / rowHeight());
				mLastY = y;
				layoutRows();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragged) {
				// A fling carries on for about a quarter of a second of its speed, then snaps.
				mVelocity.computeCurrentVelocity(1000);
				float target = clamp(mPos - mVelocity.getYVelocity() / 4 / rowHeight());
				// The Scroller works in ints, so positions go in as thousandths: mPos 2.4 starts
				// at 2400, and a target that rounds to 3 ends at 3000.
				int from = Math.round(mPos * SCALE);
				mScroller.startScroll(0, from, 0, Math.round(target) * SCALE - from, 250);
				invalidate();
			} else {
				// A tap selects the row under the finger: its offset from the vertical centre, in
				// rows, is added to mPos.
				settle(Math.round(clamp(mPos + (y - getHeight() / 2f) / rowHeight())));
			}
			mVelocity.recycle();
			mVelocity = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			settle(Math.round(mPos));
			mVelocity.recycle();
			mVelocity = null;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// While the animation runs, only the layout changes; the selection is reported once
			// the animation has finished, through settle.
			mPos = mScroller.getCurrY() / (float) SCALE;
			if (mScroller.isFinished()) {
				settle(Math.round(mPos));
			} else {
				layoutRows();
				postInvalidateOnAnimation();
			}
		}
	}

	/** Puts the given row in the middle and makes it the selection. */
	private void settle(int row) {
		mScroller.forceFinished(true);
		// In cyclic mode the row is wrapped back into 0..count-1, so mPos stays a valid position
		// after a fling past the ends.
		mPos = mScrollCycle ? wrap(row) : row;
		layoutRows();
		invalidate();
		selectionChanged((int) mPos, mMiddleView);
	}
}
