package com.selnevik.custom.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager. instantiateItem adds a page to the container and
 * returns its key, destroyItem removes it; the page shown is the primary item.
 */
public abstract class VerticalPagerAdapter {

	private final DataSetObservable mObservable = new DataSetObservable();
	private View mPrimaryItem;

	public abstract int getCount();

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	/** Called by the pager with the page it shows (null when it shows none). */
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mPrimaryItem = null;
		for (int i = 0; object != null && i < container.getChildCount(); i++) {
			if (isViewFromObject(container.getChildAt(i), object)) {
				mPrimaryItem = container.getChildAt(i);
			}
		}
	}

	/** The page view shown now, or null. */
	public View getPrimaryItem() {
		return mPrimaryItem;
	}

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
