/*
 * Backs a WheelView with count consecutive integers starting at mFirst, where position p shows
 * mFirst + p; the count can change later, so a wheel can grow or shrink while keeping the same
 * adapter.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

/** Rows of consecutive numbers for a WheelView, from a first value, two digits or more. */
class NumberWheelAdapter extends BaseAdapter {

	private final Context mContext;
	private final int mFirst;
	private int mCount;

	NumberWheelAdapter(Context context, int first, int count) {
		mContext = context;
		mFirst = first;
		mCount = count;
	}

	void setCount(int count) {
		// Observers are told only on a real change, so repeated calls with the same count cause no
		// relayout.
		if (count != mCount) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	int valueAt(int position) {
		return mFirst + position;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			// A fixed 40dp height is set in the layout params because TosGallery.rowHeight takes a
			// positive params height as the row height.
			int height = (int) (40 * mContext.getResources().getDisplayMetrics().density);
			tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
		}
		tv.setText(String.format(Locale.US, "%02d", valueAt(position)));
		return tv;
	}
}
