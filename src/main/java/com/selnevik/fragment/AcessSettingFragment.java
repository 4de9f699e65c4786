/*
 * Lets the user limit when one sharee may use a shared device, either by weekdays plus a daily
 * time window or by a start and end date, and writes that limit into the device's share record.
 * onCreate picks the record from the sharee's share list, then from the app's own list, and
 * otherwise makes a new one. initView stamps the record and wires the widgets, and onResume loads
 * the saved time, day and period back into those widgets. Picker popups report back through the
 * week, date and calendar callbacks, which keep the start before the end. The OK title button runs
 * setShareDevice, which encodes the choices and then either replaces the share on the server
 * through delDevice or keeps it in the app's local list.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AMShareDevice;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.IWheelCalendarCallback;
import com.selnevik.custom.view.PlaybackWheelPopupWindow;
import com.selnevik.custom.view.ShareAcSetWeekWheelPopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AcessSettingFragment extends SelnevikBaseFragment implements
		View.OnClickListener, IWheelCalendarCallback {

	private View view;

	private RelativeLayout share_date_rl, share_week_time_rl;
	private LinearLayout share_date_ly, share_week_time_ly;
	/**
	 * Maps each sharee key to that sharee's device shares, as held by the app; onCreate reads the
	 * entry for the current sharee.
	 */
	private Map<String, List<AMShareDevice>> myShareList;
	private String user;
	private Account ac;

	private LinearLayout access_time_ly;
	private RelativeLayout week_time_star, week_time_end, date_time_star,
			date_time_end;
	private TextView week_time_star_tv, week_time_end_tv, date_time_star_tv,
			date_time_end_tv;
	private TextView mSun_tv, mMon_tv, mTue_tv, mWed_tv, mThu_tv, mFri_tv,
			mSta_tv;
	/**
	 * Id of the device whose access is being set. It is matched against getDeviceId() of list
	 * entries and is also the key for the account lookup in initView.
	 */
	private String mGid;
	private SwitchButton mAcTimeSwitchButton;
	private CheckBox mDate_checkBox, mWeek_checkBox;
	private ImageView share_time_down, share_date_down;
	private CheckBox mMon_checkBox, mTue_checkBox, mWed_checkBox,
			mThu_checkBox, mFri_checkBox, mSta_checkBox, mSun_checkBox;

	private ShareAcSetWeekWheelPopupWindow weekMenuWindow;
	private int currentDay;
	private int currentMonth;
	private int currentYear;
	/**
	 * Values for SelectIndex: the first two choose which end of the daily window
	 * onBirthCallBackWeek updates, the last two which end of the period onBirthCallBackDate
	 * updates.
	 */
	private static final int TIME_START = 1;
	private static final int TIME_END = 2;
	private static final int DATE_TIME_STAR = 3;
	private static final int DATE_TIME_END = 4;
	private int SelectIndex;
	/**
	 * The daily window ends are four HHmm digits. The defaults 0000 and 2359 span the whole day,
	 * and the labels show them as 00:00 and 23:59.
	 */
	private String week_star = "0000";
	/**
	 * The period ends are year, month and day digits with no separators. initView fills them, and
	 * the pickers or onResume may replace them.
	 */
	private String date_star = "";
	private String date_end = "";
	private String week_end = "2359";
	private Calendar calendar;
	private PlaybackWheelPopupWindow menuWindow;
	/**
	 * Picker positions for the period ends, with a 1-based month. A value of -1 means not set, and
	 * onCreateView sets all six to today before any picker can open.
	 */
	private int mEndYear = -1;
	private int mEndMonth = -1;
	private int mEndDay = -1;
	private int mBeginYear = -1;
	private int mBeginMonth = -1;
	private int mBeginDay = -1;
	private Log LOG = Log.getLog();

	private TextView tv;

	/**
	 * The sharee's own share list. setShareDevice contacts the server only when the device is
	 * found in it.
	 */
	private List<AMShareDevice> listShareDevice = new ArrayList<>();

	/**
	 * The share record being edited. onCreate always leaves it non-null: it is either an entry
	 * found in one of the two lists or a fresh object.
	 */
	private AMShareDevice shareDevice = null;

	/**
	 * Searches two places and stops at the first match: the sharee's list, then the app's own
	 * list. Each match returns at once, so later checks run only when the earlier search found
	 * nothing. A null or empty sharee name skips straight to the second list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		user = mApp.SHARE_USER;
		mGid = mApp.SHARE_GID;

		myShareList = mApp.getSareList();
		if (user != null && user.length() != 0) {
			// listShareDevice keeps this list even when no entry matches, and setShareDevice uses
			// it to choose between the local path and the server path.
			listShareDevice = myShareList.get(user);
			for (int j = 0; j < listShareDevice.size(); j++) {
				if (listShareDevice.get(j).getDeviceId().equals(mGid)) {
					shareDevice = listShareDevice.get(j);
					return;
				}
			}

		}

		if (shareDevice == null) {
			List<AMShareDevice> nList = mApp.getForSareUserList();
			for (int j = 0; j < nList.size(); j++) {
				if (nList.get(j).getDeviceId().equals(mGid)) {
					shareDevice = nList.get(j);
					return;
				}
			}
		}
		// With no match anywhere a blank record is made; initView then fills in its id, sharee,
		// model and auth.
		if (shareDevice == null) {
			shareDevice = new AMShareDevice();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_access_setting, null);

		// Both period ends start at today. Calendar.MONTH counts from 0, hence the +1, so the
		// pickers get a month from 1 to 12.
		calendar = Calendar.getInstance();
		mBeginYear = calendar.get(Calendar.YEAR);
		mBeginMonth = calendar.get(Calendar.MONTH) + 1;
		mBeginDay = calendar.get(Calendar.DAY_OF_MONTH);
		mEndYear = mBeginYear;
		mEndMonth = mBeginMonth;
		mEndDay = mBeginDay;
		// initView needs shareDevice from onCreate and the inflated view, so it runs only after
		// both exist.
		initActionTitle();
		initView();
		return view;
	}

	/**
	 * Handles the two title bar buttons, which initActionTitle routes here, and the rows that
	 * initView wires.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;

		case R.id.ip116s_title_right_imgb:
			setShareDevice();
			break;

		// SelectIndex tells onBirthCallBackWeek which end to update. The wheel opens at the
		// current value, e.g. 0000 for the default start.
		case R.id.week_time_star:
			SelectIndex = TIME_START;
			weekMenuWindow = new ShareAcSetWeekWheelPopupWindow(getActivity(),
					this, week_star);
			weekMenuWindow.showAtLocation((View) getActivity().findViewById(
					R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.week_time_end:
			SelectIndex = TIME_END;
			weekMenuWindow = new ShareAcSetWeekWheelPopupWindow(getActivity(),
					this, week_end);
			weekMenuWindow.showAtLocation((View) getActivity().findViewById(
					R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.date_time_star:
			menuWindow = new PlaybackWheelPopupWindow(getActivity(), this,
					mBeginYear, mBeginMonth, mBeginDay);
			menuWindow.showAtLocation(
					(View) getActivity().findViewById(R.id.mainView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0);
			// onCalendarCallBack reads this tag back: 1 means the start date, and any other value
			// means the end date.
			menuWindow.setTag(1);
			break;

		case R.id.date_time_end:
			menuWindow = new PlaybackWheelPopupWindow(getActivity(), this,
					mEndYear, mEndMonth, mEndDay);
			menuWindow.showAtLocation(
					(View) getActivity().findViewById(R.id.mainView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0);
			menuWindow.setTag(2);
			break;

		// Only flips the box. The box's own listener shows or hides its section and unchecks the
		// other mode.
		case R.id.share_date_rl:
			if (!mDate_checkBox.isChecked()) {
				mDate_checkBox.setChecked(true);
			} else {
				mDate_checkBox.setChecked(false);
			}
			break;
		case R.id.share_time_week_rl:
			if (!mWeek_checkBox.isChecked()) {
				mWeek_checkBox.setChecked(true);
			} else {
				mWeek_checkBox.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Encodes the switch, the mode boxes and the day boxes into the time, day and period fields of
	 * shareDevice, then saves the record. An empty end value returns before saving, and the screen
	 * stays open.
	 */
	private void setShareDevice() {
		// With the switch off all three fields are cleared, which onResume treats as no limit.
		if(!mAcTimeSwitchButton.isChecked()){
			shareDevice.setPeriod("");
			shareDevice.setTime("");
			shareDevice.setDay("");
		}else {
			if(mWeek_checkBox.isChecked()){
				if(week_star.length() == 0)
					return;
				if(week_end.length() == 0)
					return;
				// Stored as start-end, e.g. 0830 and 1800 give 0830-1800; onResume splits it again
				// at the dash.
				shareDevice.setTime(week_star+"-"+week_end);
				
				// Checked days become digits, Monday 1 to Sunday 7, in that fixed order. For
				// example, Monday, Wednesday and Sunday give 137, and onResume maps the digits
				// back to boxes.
				String s_week = "";
				if(mMon_checkBox.isChecked()){
					s_week += (1+"");
				}
				if(mTue_checkBox.isChecked()){
					s_week += "2";
				}
				if(mWed_checkBox.isChecked()){
					s_week += "3";
				}
				if(mThu_checkBox.isChecked()){
					s_week += "4";
				}
				if(mFri_checkBox.isChecked()){
					s_week += "5";
				}
				if(mSta_checkBox.isChecked()){
					s_week += "6";
				}
				if(mSun_checkBox.isChecked()){
					s_week += "7";
				}
				
				shareDevice.setDay(s_week);
				LOG.e("setShareDevice", "setShareDevice week == "+s_week);
			}else{
				shareDevice.setTime("");
				shareDevice.setDay("");
			}
			if(mDate_checkBox.isChecked()){
				if(date_end.length() == 0)
					return;
				if(date_star.length() == 0)
					return;
				LOG.e("setShareDevice", "setShareDevice date_start == "+date_star+",,date_end = "+date_end);
				// Stored as the two digit strings joined by a dash, the form onResume splits when
				// the screen is shown again.
				shareDevice.setPeriod(date_star+"-"+date_end);
			}else{
				shareDevice.setPeriod("");
			}
		}
		
		// A device already in the sharee's list is replaced on the server. The progress dialog
		// opens first because delDevice's callbacks dismiss it, and the old alias is carried over.
		// The list entry at the same index is swapped for the edited record before the server
		// replies.
		for (int j = 0; j < listShareDevice.size(); j++) {
			if (listShareDevice.get(j).getDeviceId().equals(mGid)) {
				showBuild();
				shareDevice.setShareAlias(listShareDevice.get(j)
						.getShareAlias());
				delDevice(mGid, user, shareDevice); // 请先删除这个设备
				listShareDevice.remove(j);
				listShareDevice.add(j, shareDevice);
				return;
			}
		}
		// A device not in the user's list is only kept locally (once). Nothing is sent to the
		// server on this path.
		if (!mApp.getForSareUserList().contains(shareDevice))
			mApp.getForSareUserList().add(shareDevice);
		this.getFragmentManager().popBackStack();
	}

	/**
	 * Leaves without calling setShareDevice, so any choices made on the widgets are not written to
	 * the record.
	 */
	@Override
	public boolean onBack() {
		this.getFragmentManager().popBackStack();
		return super.onBack();
	}

	/**
	 * Binds the widgets and stamps the record with device id, sharee, the account's model and the
	 * advanced auth level. It then shows the default window and today's period and wires the
	 * listeners that keep week and date modes exclusive.
	 */
	private void initView() {
		// Account looked up by the device id; its model is copied into the record below.
		ac = Meltazo.AccountManager.getAccount(mGid);
		access_time_ly = (LinearLayout) view.findViewById(R.id.ac_time_ly);
		access_time_ly.setVisibility(View.GONE);
		mAcTimeSwitchButton = (SwitchButton) view
				.findViewById(R.id.ac_time_SwitchBtn);
		mWeek_checkBox = (CheckBox) view
				.findViewById(R.id.by_week_days_checkBox);
		mDate_checkBox = (CheckBox) view.findViewById(R.id.by_date_checkBox);
		mSun_checkBox = (CheckBox) view.findViewById(R.id.checkbox_sun);
		mMon_checkBox = (CheckBox) view.findViewById(R.id.checkbox_mon);
		mTue_checkBox = (CheckBox) view.findViewById(R.id.checkbox_tue);
		mWed_checkBox = (CheckBox) view.findViewById(R.id.checkbox_wed);
		mThu_checkBox = (CheckBox) view.findViewById(R.id.checkbox_thu);
		mFri_checkBox = (CheckBox) view.findViewById(R.id.checkbox_fri);
		mSta_checkBox = (CheckBox) view.findViewById(R.id.checkbox_sta);

		mSun_tv = (TextView) view.findViewById(R.id.checkbox_sun_tv);
		mMon_tv = (TextView) view.findViewById(R.id.checkbox_mon_tv);
		mTue_tv = (TextView) view.findViewById(R.id.checkbox_tue_tv);
		mWed_tv = (TextView) view.findViewById(R.id.checkbox_wed_tv);
		mThu_tv = (TextView) view.findViewById(R.id.checkbox_thu_tv);
		mFri_tv = (TextView) view.findViewById(R.id.checkbox_fri_tv);
		mSta_tv = (TextView) view.findViewById(R.id.checkbox_sta_tv);

		week_time_star = (RelativeLayout) view
				.findViewById(R.id.week_time_star);
		week_time_end = (RelativeLayout) view.findViewById(R.id.week_time_end);
		date_time_star = (RelativeLayout) view
				.findViewById(R.id.date_time_star);
		date_time_end = (RelativeLayout) view.findViewById(R.id.date_time_end);

		week_time_star_tv = (TextView) view.findViewById(R.id.time_star_tv);
		week_time_end_tv = (TextView) view.findViewById(R.id.time_end_tv);
		date_time_end_tv = (TextView) view.findViewById(R.id.date_end_tv);
		date_time_star_tv = (TextView) view.findViewById(R.id.date_star_tv);

		share_week_time_rl = (RelativeLayout) view
				.findViewById(R.id.share_time_week_rl);
		share_week_time_ly = (LinearLayout) view
				.findViewById(R.id.share_time_week_ly);
		share_date_rl = (RelativeLayout) view.findViewById(R.id.share_date_rl);
		share_date_ly = (LinearLayout) view.findViewById(R.id.share_date_ly);

		share_time_down = (ImageView) view.findViewById(R.id.share_week_down);
		share_date_down = (ImageView) view.findViewById(R.id.share_date_down);

		share_date_rl.setOnClickListener(this);
		share_week_time_rl.setOnClickListener(this);
		week_time_star.setOnClickListener(this);
		week_time_end.setOnClickListener(this);
		date_time_end.setOnClickListener(this);
		date_time_star.setOnClickListener(this);
		ac.getNickName();
		String model = ac.getModel();
		shareDevice.setDeviceId(mGid);
		shareDevice.setUsetEmail(this.user);
		shareDevice.setModeID(model);
		shareDevice.setAuth(SystemUtility.AM_AUTH_ADVANCE);

		// The value from DateUtils.getDate() is split as four year digits, two month digits and
		// the rest as the day, so the labels read year/month/day. onResume may later replace these
		// with the stored period.
		date_star = "" + DateUtils.getDate();
		date_end = "" + DateUtils.getDate();
		// Converts HHmm to HH:mm for display, e.g. 2359 shows as 23:59.
		week_time_star_tv.setText(week_star.substring(0, 2) + ":"
				+ week_star.substring(2, week_star.length()));
		week_time_end_tv.setText(week_end.substring(0, 2) + ":"
				+ week_end.substring(2, week_end.length()));
		String date_start = date_star.substring(0, 4)
				+ "/"
				+ date_star.substring(4, 6)
				+ "/"
				+ date_star.substring(6, date_star.length());
		String date_en = date_end.substring(0, 4) + "/"
				+ date_end.substring(4, 6) + "/"
				+ date_end.substring(6, date_end.length());
		date_time_star_tv.setText(date_start);
		date_time_end_tv.setText(date_en);

		// Turning the limit on with no mode chosen defaults to weekday mode with Monday to Friday
		// checked. Turning it off only hides the section and leaves the boxes as they are;
		// setShareDevice then ignores them.
		mAcTimeSwitchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							access_time_ly.setVisibility(View.VISIBLE);
							if (!mDate_checkBox.isChecked()
									&& !mWeek_checkBox.isChecked()) {
								mWeek_checkBox.setChecked(true);
								mMon_checkBox.setChecked(true);
								mTue_checkBox.setChecked(true);
								mWed_checkBox.setChecked(true);
								mThu_checkBox.setChecked(true);
								mFri_checkBox.setChecked(true);
							}
						} else {
							access_time_ly.setVisibility(View.GONE);
						}
					}
				});
		// Week and date modes exclude each other. Checking one unchecks the other, whose listener
		// hides its own section, so setShareDevice sees at most one mode checked. Alpha 0 hides an
		// unchecked box while its row stays visible.
		mWeek_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mWeek_checkBox.setChecked(true);
							share_week_time_ly.setVisibility(View.VISIBLE);
							share_time_down.setImageResource(R.drawable.selnevik_share_up);
							mWeek_checkBox.setAlpha(1);
							if(mDate_checkBox.isChecked()){
								mDate_checkBox.setChecked(false);
							}
						} else {
							mWeek_checkBox.setChecked(false);
							share_week_time_ly.setVisibility(View.GONE);
							share_time_down.setImageResource(R.drawable.selnevik_share_down);
							mWeek_checkBox.setAlpha(0);
						}
					}
				});
		mDate_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mDate_checkBox.setAlpha(1);
							mDate_checkBox.setChecked(true);
							share_date_ly.setVisibility(View.VISIBLE);
							share_date_down.setImageResource(R.drawable.selnevik_share_up);
							if(mWeek_checkBox.isChecked()){
								mWeek_checkBox.setChecked(false);
							}
						} else {
							mDate_checkBox.setAlpha(0);
							mDate_checkBox.setChecked(false);
							share_date_ly.setVisibility(View.GONE);
							share_date_down.setImageResource(R.drawable.selnevik_share_down);
						}
					}
				});

		// CompoundButton notifies only on a real change, so setting the same state from inside the
		// listener does not call the listener again.
		mSun_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mSun_checkBox.setChecked(true);
						} else {
							mSun_checkBox.setChecked(false);
						}
					}
				});

		mMon_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mMon_checkBox.setChecked(true);
						} else {
							mMon_checkBox.setChecked(false);
						}
					}
				});
		mTue_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mTue_checkBox.setChecked(true);
						} else {
							mTue_checkBox.setChecked(false);
						}
					}
				});
		mWed_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mWed_checkBox.setChecked(true);
						} else {
							mWed_checkBox.setChecked(false);
						}
					}
				});
		mThu_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mThu_checkBox.setChecked(true);
						} else {
							mThu_checkBox.setChecked(false);
						}
					}
				});
		mFri_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mFri_checkBox.setChecked(true);
						} else {
							mFri_checkBox.setChecked(false);
						}
					}
				});
		mSta_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if (checked) {
							mSta_checkBox.setChecked(true);
						} else {
							mSta_checkBox.setChecked(false);
						}
					}
				});
	}

	/**
	 * Receives the time wheel result for the end chosen by SelectIndex. The new value is kept only
	 * if the start stays earlier than the end; otherwise a notice appears and the old value stays.
	 * The label is redrawn either way.
	 */
	public void onBirthCallBackWeek(String hour, String min) {

		switch (SelectIndex) {
		case TIME_START:
			// Hour and minute are joined and compared as numbers, e.g. 08 and 30 give 0830, which
			// is 830. The label code needs a two-digit hour and minute.
			String nm = hour + min;
			int star = Integer.valueOf(nm);
			int end = Integer.valueOf(week_end);
			// A start after the end and a start equal to the end show different notices.
			if (star > end) {
				showBuild(R.string.ip116_share_date_set_notify);
			} else if (star == end) {
				showBuild(R.string.ip116_share_time_set_notify);
			} else {
				week_star = nm;
			}
			week_time_star_tv.setText(week_star.substring(0, 2) + ":"
					+ week_star.substring(2, week_star.length()));
			break;

		case TIME_END:
			String nm2 = hour + min;
			int star2 = Integer.valueOf(week_star);
			int end2 = Integer.valueOf(nm2);
			if (star2 > end2) {
				showBuild(R.string.ip116_share_date_set_notify);
			} else if (star2 == end2) {
				showBuild(R.string.ip116_share_time_set_notify);
			} else {
				week_end = nm2;
			}
			week_time_end_tv.setText(week_end.substring(0, 2) + ":"
					+ week_end.substring(2, week_end.length()));
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the date result for the end chosen by SelectIndex. Year, month and day are joined
	 * into one digit string and compared as numbers.
	 */
	public void onBirthCallBackDate(String year, String month, String day) {

		String date = year + "/" + month + "/" + day;

		switch (SelectIndex) {
		case DATE_TIME_STAR:
			date_star = year + month + day;
			int star_day = Integer.valueOf(day);
			int star_month = Integer.valueOf(month);
			int star_year = Integer.valueOf(year);

			// A start after the current end moves the end to the start day plus two. For example,
			// day 30 gives 32, which is past 31 and so becomes day 01 of the next month; month 13
			// likewise becomes 01 of the next year. Only the 31 bound is checked.
			if (Integer.valueOf(date_star) > Integer.valueOf(date_end)) {
				int end_day = star_day + 2;
				String s_end_day = end_day+"";
				if (end_day > 31) {
					s_end_day = "01";
					int end_month = star_month + 1;
					month = end_month+"";
					if (end_month > 12) {
						month = "01";
						int end_year = star_year + 1;
						year = end_year+"";
					}
				}
				date_end = year + month + s_end_day;
				date_time_end_tv.setText(year + "/" + month + "/" + s_end_day);
			}
			date_time_star_tv.setText(date);
			break;
		case DATE_TIME_END:

			date_end = year + month + day;
			date_time_end_tv.setText(date);

			int end_day = Integer.valueOf(day);
			int end_month = Integer.valueOf(month);
			int end_year = Integer.valueOf(year);

			// A picked end before the start is replaced by that end day plus two, with the same
			// rollover as for the start.
			if (Integer.valueOf(date_star) > Integer.valueOf(date_end)) {
				int e_day = end_day + 2;
				String s_e_day = e_day+"";
				if (e_day > 31) {
					s_e_day = "01";
					int e_month = end_month + 1;
					month = e_month+"";
					if (e_month > 12) {
						month = "01";
						int e_year = end_year + 1;
						year = e_year+"";
					}
				}
				date_end = year + month + s_e_day;
				date_time_end_tv.setText(year + "/" + month + "/" + s_e_day);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Takes over the activity's shared title bar: back icon, OK icon and title text, with both
	 * buttons routed to onClick. It needs the activity's views, so onCreateView calls it.
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton left = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		left.setImageResource(R.drawable.ip116s_ic_back);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		left.setColorFilter(this.getResources().getColor(R.color.white));

		ImageButton right = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);
		right.setVisibility(View.VISIBLE);

		TextView center = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		center.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.selnevik_ic_ok);
		center.setText(this.getString(R.string.selnevik_left_share_access_set));
		right.setOnClickListener(this);
	}

	/**
	 * Deletes the share on the server, and on success re-adds it with the fields of share, closes
	 * the progress dialog and leaves the screen. A failure closes the dialog with a notice and
	 * stays on the screen, so OK can be pressed again.
	 */
	public void delDevice(final String gid, final String email,
			final AMShareDevice share) {
		// Builds the request address from the sharee and the device id. URL encoding is turned
		// off, so the address is sent as built, over the app's own SSL socket factory.
		String url = SystemUtility.delteDevice2(email, gid);

		AsyncHttpClient aHttpClient = new AsyncHttpClient();
		aHttpClient.setURLEncodingEnabled(false);
		aHttpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		aHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Re-adds using mGid rather than gid; setShareDevice passes mGid, so both are
				// equal on that path. This callback also closes the progress dialog that
				// setShareDevice opened before the request.
				addDevice(mGid, share.getModeID(), email, share.getShareAlias(),
						share.getPeriod(), share.getTime(), share.getDay());
				build.dismiss();
				AcessSettingFragment.this.getFragmentManager().popBackStack();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				build.dismiss();
				ToastUtil.showToast(R.string.selnevik_signup_fail);
			}
		});
	}

	/**
	 * Progress dialog for the save path. showBuild() sets it and delDevice's callbacks dismiss it;
	 * showBuild(int) uses its own local dialog and leaves this field alone.
	 */
	private Dialog build;

	/**
	 * Shows the progress dialog, which an outside touch cannot close. Its button dismisses only
	 * the dialog: the request still completes, and its callback calls dismiss again.
	 */
	private void showBuild() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);

		TextView wifi_others = (TextView) build
				.findViewById(R.id.login_wifi_others);
		ProgressBar three = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);

		ProgressBar pro = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		three.setVisibility(View.VISIBLE);
		pro.setVisibility(View.GONE);
		Button wifi_conn_success = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		wifi_conn_success.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Loads the stored time, day and period from shareDevice back into the widgets each time the
	 * fragment resumes. Where stored values exist, they replace anything picked but not saved.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (shareDevice != null) {
			String s_time = shareDevice.getTime();
			String day = shareDevice.getDay();
			String date = shareDevice.getPeriod();
			LOG.e("tag", "onResume === day = "+day+",date = "+date+",time = "+s_time);
			// All three fields empty means no limit, and the section stays hidden unless the
			// switch is already on.
			if((s_time == null || s_time.length() == 0) && (day == null || day.length() == 0) && (date == null || date.length() == 0)){
				if(!mAcTimeSwitchButton.isChecked()){
					access_time_ly.setVisibility(View.GONE);
				}
			}else{
				mAcTimeSwitchButton.setChecked(true);
				access_time_ly.setVisibility(View.VISIBLE);
				if((s_time != null && s_time.length() != 0) || (day != null && day.length() != 0)){
					mWeek_checkBox.setChecked(true);
					// Splits the stored "HHmm-HHmm" at its first dash into the two ends; with
					// weekdays but no time the whole day stays.
					if (s_time != null && s_time.length() != 0) {
						week_star = s_time.substring(0, s_time.indexOf("-"));
						week_end = s_time.substring(s_time.indexOf("-")+1, s_time.length());
					}
					week_time_star_tv.setText(week_star.substring(0, 2) + ":"
							+ week_star.substring(2, week_star.length()));
					week_time_end_tv.setText(week_end.substring(0, 2) + ":"
							+ week_end.substring(2, week_end.length()));
				
					// Clears every day box first, so only the digits present in day end up
					// checked. Digits other than 1 to 7 are ignored.
					setAllCheckedFalse();
					
					for (int i = 0; i < day.length(); i++) {
						char c = day.charAt(i);
						if("7".equals(c+"")){
							mSun_checkBox.setChecked(true);
						}else if("1".equals(c+"")){
							mMon_checkBox.setChecked(true);
						}else if("2".equals(c+"")){
							mTue_checkBox.setChecked(true);
						}else if("3".equals(c+"")){
							mWed_checkBox.setChecked(true);
						}else if("4".equals(c+"")){
							mThu_checkBox.setChecked(true);
						}else if("5".equals(c+"")){
							mFri_checkBox.setChecked(true);
						}else if("6".equals(c+"")){
							mSta_checkBox.setChecked(true);
						}
					}
				}else{
					mWeek_checkBox.setChecked(false);
				}
				
				// The period is split at its dash, and the picker positions come from the same
				// four, two and rest digit split, so the pickers open on the stored dates.
				if(date != null && date.length() != 0){
					mDate_checkBox.setChecked(true);
					date_star = date.substring(0, date.indexOf("-"));
					date_end = date.substring(date.indexOf("-")+1,
					date.length());
					
					mBeginYear = Integer.valueOf(date_star.substring(0, 4));
					mBeginMonth = Integer.valueOf(date_star.substring(4, 6));
					mBeginDay = Integer.valueOf(date_star.substring(6, date_star.length()));
					mEndYear = Integer.valueOf(date_end.substring(0, 4));
					mEndMonth = Integer.valueOf(date_end.substring(4, 6));
					mEndDay = Integer.valueOf(date_end.substring(6, date_end.length()));
					
					// These labels use plain numbers without zero padding, e.g. month 3 shows as
					// 3.
					String date_start = mBeginYear+"/"+mBeginMonth+"/"+mBeginDay;
					String date_en_j = mEndYear+"/"+mEndMonth+"/"+mEndDay;
					date_time_star_tv.setText(date_start);
					date_time_end_tv.setText(date_en_j);
					date_time_star.setClickable(true);
					date_time_end.setClickable(true);
					date_time_end.setBackground(this.getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
					date_time_star.setBackground(this.getResources().getDrawable(R.drawable.selnevik_accset_time_btn));
				}else{
					mDate_checkBox.setChecked(false);
				}
			}
		}

	}

	/**
	 * Called by onResume just before the stored day digits are applied.
	 */
	private void setAllCheckedFalse() {
		mSun_checkBox.setChecked(false);
		mMon_checkBox.setChecked(false);
		mTue_checkBox.setChecked(false);
		mWed_checkBox.setChecked(false);
		mThu_checkBox.setChecked(false);
		mFri_checkBox.setChecked(false);
		mSta_checkBox.setChecked(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Receives the date picker result: tag 1 is the start and any other tag the end. Values are
	 * stored zero-padded, so comparing the eight-digit strings orders them by date. A choice that
	 * crosses the other end is pulled back to equal it, and a notice is shown.
	 */
	@Override
	public void onCalendarCallBack(String year, String month, String day) {
		if (menuWindow.getTag() == 1) {
			mBeginDay = Integer.parseInt(day);
			mBeginMonth = Integer.parseInt(month);
			mBeginYear = Integer.parseInt(year);
			date_star = time2String(mBeginDay, mBeginMonth,
					mBeginYear);
			date_time_star_tv.setText(timeToString(mBeginDay, mBeginMonth,
					mBeginYear));

			// A value of -1 means the end was never set, so the end is copied from the new start.
			if (mEndDay == -1) {
				mEndDay = mBeginDay;
				mEndMonth = mBeginMonth;
				mEndYear = mBeginYear;
				date_end = time2String(
						mEndDay, mEndMonth, mEndYear);
				
				date_time_end_tv.setText(timeToString(mEndDay,
						mEndMonth, mEndYear));
			} else if (date_star.compareTo(date_end) > 0) {
				// The start is later than the end, so the start snaps to the end date.
				mBeginDay = mEndDay;
				mBeginMonth = mEndMonth;
				mBeginYear = mEndYear;
				date_star = date_end;
				date_time_star_tv.setText(timeToString(mBeginDay,
						mBeginMonth, mBeginYear));
				showBuild(R.string.ip116_share_date_set_notify);
			}
			
		} else {
			mEndDay = Integer.parseInt(day);
			mEndMonth = Integer.parseInt(month);
			mEndYear = Integer.parseInt(year);
			date_end = time2String(mEndDay, mEndMonth, mEndYear);
			
			date_time_end_tv.setText(timeToString(mEndDay, mEndMonth,
					mEndYear));
			if (mBeginDay == -1) {
				mBeginDay = mEndDay;
				mBeginMonth = mEndMonth;
				mBeginYear = mEndYear;
				date_star = date_end;
				date_time_star_tv.setText(timeToString(mBeginDay,
						mBeginMonth, mBeginYear));
			} else if (date_end.compareTo(date_star) < 0) {
				// The end is earlier than the start, so the end snaps to the start date.
				mEndDay = mBeginDay;
				mEndMonth = mBeginMonth;
				mEndYear = mBeginYear;
				date_end = time2String(mEndDay, mEndMonth, mEndYear);
				date_time_end_tv.setText(timeToString(mEndDay, mEndMonth,
						mEndYear));
				showBuild(R.string.ip116_share_date_set_notify);
			}
		}
		// Clearing the window means each pick opens a fresh one from onClick, together with its
		// tag.
		menuWindow = null;

	}

	public void onBirthCallBack(int year, int month, int day, int hour,
			int minute, int second) {
	}
	

	/**
	 * Shows a notice with a message resource, closed by an outside touch or by its button. The
	 * local build shadows the field, so the progress dialog reference is kept.
	 */
	private void showBuild(int msg) {
		Dialog build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_tips);
		build.setCanceledOnTouchOutside(true);
		TextView tips_tv = (TextView)build.findViewById(R.id.tips_tv);
		tips_tv.setText(msg);
		Button btn = (Button) build.findViewById(R.id.selnevik_tips_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	/**
	 * Formats year/MM/dd for the labels; day 5 and month 3 end in /03/05.
	 */
	private String timeToString(int beginDay, int beginMonth, int beginYear) {
		return String.valueOf(beginYear) + "/"
				+ number2String(beginMonth) + "/"
				+ number2String(beginDay);
	}
	
	/**
	 * The same form without separators, ending in 0305 for the same values; this is how date_star
	 * and date_end are stored.
	 */
	private String time2String(int beginDay, int beginMonth, int beginYear){
		return String.valueOf(beginYear)
				+ number2String(beginMonth)
				+ number2String(beginDay);
	}
	
	/**
	 * Pads single digits to two: 7 gives 07, while 12 stays 12.
	 */
	private String number2String(int value) {
		String time = value + "";
		if (value < 10) {
			time = "0" + value;
		}

		return time;
	}

}
