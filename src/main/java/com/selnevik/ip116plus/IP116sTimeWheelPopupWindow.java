/*
 * Shows a bottom popup with a wheel for choosing a date order, built from localized year, month
 * and day labels. The three orders are year/month/day, month/day/year and day/month/year.
 * Confirming passes the chosen index and its label to the fragment's onBirthCallBack and closes
 * the popup. Cancel, or a touch released above the content panel, just closes it. The wheel starts
 * on the caller's index, or on the second entry when -1 is passed.
 */
package com.selnevik.ip116plus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.ip116plus.fragment.IP116sDeviceTimeFragment;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class IP116sTimeWheelPopupWindow extends PopupWindow { 
	private Button mCancel, mSubmit;
	WheelView YearMonthWheel = null;
	private String dayTime;
	private View mMenuView;
	View mDecorView = null;
	boolean mStart = false;
	private int mindex;
	private Context context;

	/**
	 * Entries 0, 1 and 2 are the indices sent back to the fragment, so the order they are added in
	 * defines what each index means.
	 */
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();

	public IP116sTimeWheelPopupWindow(Context context,
			final IP116sDeviceTimeFragment ip116sDeviceTimeFragment, int index) {
		super(context);
		this.context = context;
		this.mindex = index;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.ip116s_popwin_date_format, null);
		mCancel = (Button) mMenuView.findViewById(R.id.ip116s_pop_cancel_btn);
		mSubmit = (Button) mMenuView.findViewById(R.id.ip116s_pop_ok_btn);
		yearMonthShowViewList.clear();
		String YearShow = context.getResources().getString(
				R.string.selnevik_year);
		String MonthShow = context.getResources().getString(
				R.string.selnevik_month);
		String DayShow = context.getResources().getString(R.string.selnevik_day);
		yearMonthShowViewList.add(YearShow + " / " + MonthShow + " / "
				+ DayShow);
		yearMonthShowViewList.add(MonthShow + " / " + DayShow + " / "
				+ YearShow);
		yearMonthShowViewList.add(DayShow + " / " + MonthShow + " / "
				+ YearShow);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 为其根布局设置的监听器，监听其布局范围内的触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above the panel's top edge counts as outside and closes the
				// popup; every touch is consumed by returning true.
				int height = mMenuView.findViewById(R.id.ip116s_pop_llt)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		YearMonthWheel = (WheelView) mMenuView
				.findViewById(R.id.ip116s_pop_one_wlv_c);
		YearMonthWheel.setScrollCycle(false);
		YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
		YearMonthWheel
				.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							TosAdapterView<?> parent, View view,
							int position, long id) {
					}

					@Override
					public void onNothingSelected(TosAdapterView<?> parent) {
					}
				});

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same wheel position is both the index sent back and the key into the label
				// list.
				int postion = YearMonthWheel.getSelectedItemPosition();
				ip116sDeviceTimeFragment.onBirthCallBack(postion,
						yearMonthShowViewList.get(postion));
				dismiss();

			}
		});
		// -1 means there is no earlier choice, so the wheel defaults to month/day/year.
		if (mindex != -1) {
			YearMonthWheel.setSelection(mindex);
		} else {
			YearMonthWheel.setSelection(1);
		}
	}

	/**
	 * Adapter that reads the enclosing popup's label list and context.
	 */
	private class NumberYearMonthAdapter extends BaseAdapter {
		public NumberYearMonthAdapter() {
			super();
			mHeight = 50;
			// The row height starts at 50 and is passed through MyUtil.dpToPixel before becoming
			// each row's layout height.
			mHeight = (int) MyUtil.dpToPixel(context, mHeight);
		}

		/**
		 * Row height in pixels, shared by every row view this adapter creates.
		 */
		int mHeight;

		@Override
		public int getCount() {
			if (yearMonthShowViewList != null) {
				return yearMonthShowViewList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return yearMonthShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must go by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// A new TextView is styled only when no recycled view is offered; a recycled view
			// keeps its styling and only its text changes.
			if (convertView == null) {
				tv = new TextView(context);
				TosGallery.LayoutParams layoutParams = new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
				tv.setLayoutParams(layoutParams);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				convertView = tv;
			}
			String name = yearMonthShowViewList.get(position);
			if (tv == null) {
				tv = (TextView) convertView;
			}
			tv.setText(name);
			return convertView;
		}
	}
}
