package com.selnevik.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows one page of its VerticalPagerAdapter at a time. Dragging up or down moves the page with
 * the finger; released past a quarter of the height, or flung, it switches to the next or
 * previous page, otherwise it springs back. Paging can be switched off (setPagingEnabled) and is
 * off while the view is disabled.
 */
public class VerticalViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageSelected(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);
	}

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	private VerticalPagerAdapter mAdapter;
	private OnPageChangeListener mListener;
	private int mCurItem;
	private Object mCurObject;
	private boolean mPagingEnabled = true;
	private boolean mDragging;
	private float mDownX, mDownY;
	private VelocityTracker mVelocity;
	private final int mTouchSlop, mMinFling;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}
	};

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(VerticalPagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			if (mCurObject != null) {
				mAdapter.destroyItem(this, mCurItem, mCurObject);
			}
			mAdapter.setPrimaryItem(this, mCurItem, null);
		}
		mAdapter = adapter;
		mCurItem = 0;
		mCurObject = null;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			populate();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		if (mAdapter == null || item < 0 || item >= mAdapter.getCount() || item == mCurItem) {
			return;
		}
		show(item);
		if (mListener != null) {
			mListener.onPageSelected(item);
		}
	}

	/**
	 * Shows a page when there is none yet, or moves back inside the adapter's count. A pager that
	 * is not in a window (its screen hidden behind another) builds no page until it is measured.
	 */
	private void populate() {
		if (mAdapter == null || getWindowToken() == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (count == 0) {
			show(-1);
		} else if (mCurObject == null || mCurItem >= count) {
			show(Math.min(mCurItem, count - 1));
		}
	}

	private void show(int item) {
		if (mCurObject != null) {
			mAdapter.destroyItem(this, mCurItem, mCurObject);
			mCurObject = null;
		}
		mCurItem = Math.max(item, 0);
		if (item >= 0) {
			mCurObject = mAdapter.instantiateItem(this, item);
		}
		mAdapter.setPrimaryItem(this, mCurItem, mCurObject);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The adapter's count may have changed without a notify, or while the pager was out of a
		// window; the page is brought in line with it.
		populate();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		if (mAdapter == null || !mPagingEnabled || !isEnabled()) {
			return false;
		}
		return direction < 0 ? mCurItem > 0 : mCurItem < mAdapter.getCount() - 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPagingEnabled || !isEnabled() || mAdapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)
					&& canScrollVertically(dy > 0 ? -1 : 1)) {
				startDrag(ev);
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mVelocity = VelocityTracker.obtain();
		mVelocity.addMovement(ev);
		getParent().requestDisallowInterceptTouchEvent(true);
		if (mListener != null) {
			mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPagingEnabled || !isEnabled() || mAdapter == null) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(dy) > mTouchSlop && canScrollVertically(dy > 0 ? -1 : 1)) {
				startDrag(ev);
			}
			if (mDragging) {
				mVelocity.addMovement(ev);
				View page = mAdapter.getPrimaryItem();
				if (page != null) {
					page.setTranslationY(dy);
				}
				if (mListener != null && getHeight() > 0) {
					mListener.onPageScrolled(mCurItem, Math.abs(dy) / getHeight(), (int) Math.abs(dy));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				mVelocity.addMovement(ev);
				mVelocity.computeCurrentVelocity(1000);
				float vy = mVelocity.getYVelocity();
				mVelocity.recycle();
				mVelocity = null;
				View page = mAdapter.getPrimaryItem();
				if (page != null) {
					page.setTranslationY(0);
				}
				boolean go = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (Math.abs(dy) > getHeight() / 4f || Math.abs(vy) > mMinFling);
				if (go && canScrollVertically(dy > 0 ? -1 : 1)) {
					setCurrentItem(mCurItem + (dy > 0 ? -1 : 1));
				}
				if (mListener != null) {
					mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
