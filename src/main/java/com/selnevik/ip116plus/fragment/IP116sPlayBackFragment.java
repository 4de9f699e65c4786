/*
 * Lists and plays a camera's SD-card recordings. onCreate picks the camera and connects when
 * opened from the drawer; onResume asks for the recordings' time range, and the handler repeats
 * the ask every 4 s until an answer arrives or MAX_TRY asks are made. A PlayBackEvent replaces
 * allTimes, sorted by time; showDay filters the chosen day into dayTimes, which the list adapter
 * reads directly. A tap starts the agent at that time at 1x; PlayerEvent and PlayerPTSEvent then
 * drive the progress bar and position label, and stopPlay resumes a paused player before stopping
 * it.
 */
package com.selnevik.ip116plus.fragment;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.NativeAgent;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.IWheelCalendarCallback;
import com.selnevik.custom.view.PlaybackWheelPopupWindow;
import com.selnevik.database.Account;
import com.selnevik.event.PlayBackEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.PlayerPTSEvent;
import com.selnevik.ip116plus.IP116sSdTime;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SD-card recordings of the current camera. The camera is asked for the start times of its
 * recordings (PlayBackEvent); those of the chosen day are listed, and a tap plays from that time
 * on the surface below the title, with pause/resume and speed, following the position the player
 * reports (PlayerPTSEvent). Times are epoch seconds shown in GMT, as IP116sSdTime counts them.
 */
public class IP116sPlayBackFragment extends IP116sSettingBaseFragment implements IWheelCalendarCallback {

	private static final Log LOG = Log.getLog();
	/**
	 * The what of the handler's only message, the retry of the time-range ask.
	 */
	private static final int GET_TIME_RANGE = 0;
	/**
	 * The time range is asked again after 4 s without an answer, at most MAX_TRY times.
	 */
	private static final int MAX_TRY = 3;
	/**
	 * The speed button cycles through these: 1x → 2x → 4x → 1x.
	 */
	private static final int[] SPEEDS = {1, 2, 4};

	private View view;
	private String gid;
	private GLSurfaceView glsurface_gl;
	private ProgressBar buffing_pBar;
	private TextView position_tv, day_tv, count_tv, no_record_tv;
	private Button pause_btn, speed_btn;
	private ListView time_lv;
	private TimeAdapter adapter;

	/** All recordings the camera reported. */
	private ArrayList<IP116sSdTime> allTimes = new ArrayList<IP116sSdTime>();
	/** Those of the chosen day, oldest first. */
	private ArrayList<IP116sSdTime> dayTimes = new ArrayList<IP116sSdTime>();
	/** Chosen day, yyyyMMdd. */
	private String curDay;
	/**
	 * Number of asks made since the last resume; each ask passes it to the agent.
	 */
	private int tryNum = 0;
	private boolean isPlaying = false;
	private boolean isPause = false;
	/**
	 * Index into SPEEDS; every startPlay resets it to 0.
	 */
	private int speedIndex = 0;

	/**
	 * All three formatters are set to GMT in onCreate, so a day runs from GMT midnight to GMT
	 * midnight.
	 */
	private final SimpleDateFormat sdf_day = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private final SimpleDateFormat sdf_show_day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss", Locale.US);

	/**
	 * The no-argument Handler uses the looper of the thread that creates the fragment; its only
	 * message repeats the time-range ask.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_TIME_RANGE) {
				requestTimeRange();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimeZone gmt = TimeZone.getTimeZone("GMT+0:00");
		sdf_day.setTimeZone(gmt);
		sdf_show_day.setTimeZone(gmt);
		sdf_time.setTimeZone(gmt);
		gid = getCache().getIP116DeviceId();
		// From the drawer with a single camera nothing has connected to it yet; from the camera
		// list the row tap has already connected the chosen one.
		if (MainActivity.isRecordFrom == MainActivity.isRecord) {
			// With no camera chosen, the only account is taken and stored as the current one; with
			// several, gid stays null and no query is ever made.
			if (gid == null && acMger.getAccountList().size() == 1) {
				gid = acMger.getAccountList().get(0).getGid();
				getCache().setIP116DeviceId(gid);
			}
			if (gid != null) {
				// The old connection is closed before the chosen camera is connected.
				NativeAgent.avDisConnect();
				NativeAgent.getInstance().onConnect(gid);
			}
		}
		// Today in GMT until a reply or the date picker changes it.
		curDay = sdf_day.format(new Date());
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_playback, null);
		showActionTitle();
		initActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		// The camera's nickname titles the screen when one is known.
		Account account = gid == null ? null : acMger.getAccount(gid);
		if (account != null && account.getNickName() != null) {
			actionCenterTitleName.setText(account.getNickName());
		} else {
			actionCenterTitleName.setText(R.string.ip116_left_record);
		}
		actionCenterTitleName.setVisibility(View.VISIBLE);
		ImageButton actionTime = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionTime.setImageResource(R.drawable.pt180_replay_time);
		actionTime.setVisibility(View.VISIBLE);
		actionTime.setOnClickListener(this);
	}

	private void initView() {
		glsurface_gl = (GLSurfaceView) view.findViewById(R.id.playback_glsurface_gl);
		NativeAgent.getInstance().initABView(glsurface_gl);
		buffing_pBar = (ProgressBar) view.findViewById(R.id.playback_buffing_pBar);
		buffing_pBar.setVisibility(View.GONE);
		position_tv = (TextView) view.findViewById(R.id.playback_position_tv);
		day_tv = (TextView) view.findViewById(R.id.playback_day_tv);
		day_tv.setOnClickListener(this);
		count_tv = (TextView) view.findViewById(R.id.playback_count_tv);
		no_record_tv = (TextView) view.findViewById(R.id.playback_no_record_tv);
		pause_btn = (Button) view.findViewById(R.id.playback_pause_btn);
		pause_btn.setOnClickListener(this);
		// Pause stays disabled until a recording plays.
		pause_btn.setEnabled(false);
		speed_btn = (Button) view.findViewById(R.id.playback_speed_btn);
		speed_btn.setOnClickListener(this);
		speed_btn.setText(SPEEDS[speedIndex] + "x");
		time_lv = (ListView) view.findViewById(R.id.playback_time_lv);
		adapter = new TimeAdapter(getActivity());
		time_lv.setAdapter(adapter);
		time_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Guards against a tap on a row the refreshed list no longer has.
				if (position < dayTimes.size()) {
					startPlay(dayTimes.get(position).getTime());
				}
			}
		});
		// Before any reply allTimes is empty, so today shows with a count of 0 and the no-record
		// text.
		showDay();
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
		glsurface_gl.onResume();
		// Each resume starts a fresh round of asks.
		tryNum = 0;
		requestTimeRange();
	}

	/**
	 * Trace: tryNum 0 asks and schedules a retry, 4 s later tryNum 1 asks and schedules, then
	 * tryNum 2 asks and, with tryNum now 3, schedules nothing: three asks at most per round.
	 * Without gid no ask or retry is made.
	 */
	private void requestTimeRange() {
		if (gid == null) {
			return;
		}
		// A pending retry is dropped so a direct ask and a scheduled one never stack.
		handler.removeMessages(GET_TIME_RANGE);
		NativeAgent.avGetPlaybackTimeRange(tryNum);
		tryNum++;
		if (tryNum < MAX_TRY) {
			handler.sendEmptyMessageDelayed(GET_TIME_RANGE, 4000);
		}
	}

	/**
	 * The agent refills one list for every answer, so it is copied here.
	 */
	public void onEventMainThread(PlayBackEvent event) {
		// A failed query (result != 0) leaves the pending retry in place.
		if (view == null || event.getResult() != 0) {
			return;
		}
		// A successful answer ends the retry round.
		handler.removeMessages(GET_TIME_RANGE);
		allTimes = new ArrayList<IP116sSdTime>(event.getList());
		// Ascending by start time; comparing instead of subtracting keeps large values from
		// overflowing.
		Collections.sort(allTimes, new Comparator<IP116sSdTime>() {
			@Override
			public int compare(IP116sSdTime a, IP116sSdTime b) {
				return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
			}
		});
		// The newest day with recordings is shown first unless the chosen day has some.
		if (!allTimes.isEmpty() && !hasDay(curDay)) {
			// After sorting the last entry is the newest, so its GMT day becomes the chosen one.
			curDay = dayOf(allTimes.get(allTimes.size() - 1).getTime());
		}
		showDay();
	}

	/**
	 * Linear scan over every recording; true on the first one falling on the day.
	 */
	private boolean hasDay(String day) {
		for (IP116sSdTime t : allTimes) {
			if (day.equals(dayOf(t.getTime()))) {
				return true;
			}
		}
		return false;
	}

	private String dayOf(int time) {
		// Widened to long before the multiply, as int seconds times 1000 would overflow.
		return sdf_day.format(new Date((long) time * 1000));
	}

	/**
	 * dayTimes is rebuilt from allTimes, so it keeps the ascending order and is empty when nothing
	 * matches.
	 */
	private void showDay() {
		dayTimes.clear();
		for (IP116sSdTime t : allTimes) {
			if (curDay.equals(dayOf(t.getTime()))) {
				dayTimes.add(t);
			}
		}
		try {
			// The yyyyMMdd key is parsed again to show it with dashes; an unparsable day is shown
			// as it is.
			day_tv.setText(sdf_show_day.format(sdf_day.parse(curDay)));
		} catch (java.text.ParseException e) {
			day_tv.setText(curDay);
		}
		count_tv.setText(getString(R.string.ip116s_playback_count) + " " + dayTimes.size());
		no_record_tv.setVisibility(dayTimes.isEmpty() ? View.VISIBLE : View.GONE);
		// The adapter reads dayTimes itself, so the list must be told after every rebuild.
		adapter.notifyDataSetChanged();
	}

	private void startPlay(int ptm) {
		NativeAgent agent = NativeAgent.getInstance();
		// A recording already playing is stopped before the new one starts.
		if (isPlaying) {
			agent.stopPlayer();
		}
		// The agent draws into the surface it was last given.
		agent.mGLSurfaceView = glsurface_gl;
		// Every new playback starts at 1x, whatever the button showed before.
		speedIndex = 0;
		speed_btn.setText(SPEEDS[speedIndex] + "x");
		agent.startPlayBack(ptm, 0, SPEEDS[speedIndex]);
		isPlaying = true;
		isPause = false;
		pause_btn.setEnabled(true);
		pause_btn.setText(R.string.ip116s_playback_pause);
		// Shows the start time until the player reports its first position.
		position_tv.setText(sdf_time.format(new Date((long) ptm * 1000)));
		buffing_pBar.setVisibility(View.VISIBLE);
	}

	private void stopPlay() {
		// The flags only change when something was playing; a paused player is resumed before
		// being stopped.
		if (isPlaying) {
			if (isPause) {
				NativeAgent.getInstance().onResumePlayback();
			}
			NativeAgent.getInstance().stopPlayer();
			isPlaying = false;
			isPause = false;
		}
		// pause_btn is nulled in onDestroyView, so once the view is gone only the agent is
		// touched.
		if (pause_btn != null) {
			pause_btn.setEnabled(false);
			pause_btn.setText(R.string.ip116s_playback_pause);
			buffing_pBar.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(PlayerPTSEvent event) {
		if (view == null || !isPlaying) {
			return;
		}
		position_tv.setText(sdf_time.format(new Date((long) event.getPtm() * 1000)));
	}

	public void onEventMainThread(PlayerEvent event) {
		if (view == null || !isPlaying) {
			return;
		}
		if (event.getBuffering() == 0) {
			buffing_pBar.setVisibility(View.GONE);
		} else if (event.getBuffering() == 1) {
			buffing_pBar.setVisibility(View.VISIBLE);
		} else if (event.getBuffering() == 2) {
			// the recording has ended
			stopPlay();
		}
	}

	/**
	 * Answer of the date picker; month and day may come without a leading zero.
	 */
	@Override
	public void onCalendarCallBack(String year, String month, String day) {
		// Pads one-digit parts, e.g. month "3" and day "7" become "03" and "07", giving the
		// yyyyMMdd key showDay compares against. A day without recordings shows an empty list with
		// the no-record text.
		curDay = year + pad(month) + pad(day);
		showDay();
	}

	/**
	 * Answer of the time-of-day popup, which this screen does not open.
	 */
	@Override
	public void onBirthCallBackWeek(String hour, String min) {
	}

	private String pad(String value) {
		// Only lengths below 2 are padded; an empty string becomes "0".
		return value.length() < 2 ? "0" + value : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.ip116s_title_right_imgb:
		case R.id.playback_day_tv:
			// GMT like curDay, so the fields read back are the chosen day; if parsing fails the
			// calendar stays at the current time.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
			try {
				c.setTime(sdf_day.parse(curDay));
			} catch (java.text.ParseException e) {
				LOG.e("day: " + curDay);
			}
			PlaybackWheelPopupWindow window = new PlaybackWheelPopupWindow(getActivity(), this,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			window.showAtLocation((View) getActivity().findViewById(R.id.mainView),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.playback_pause_btn:
			if (!isPlaying) {
				return;
			}
			if (isPause) {
				NativeAgent.getInstance().onResumePlayback();
				pause_btn.setText(R.string.ip116s_playback_pause);
			} else {
				NativeAgent.getInstance().onPausePlayback();
				pause_btn.setText(R.string.ip116s_playback_resume);
			}
			isPause = !isPause;
			break;
		case R.id.playback_speed_btn:
			// Wraps to 0 after the last speed. While nothing plays only the label changes, and the
			// next startPlay resets it to 1x.
			speedIndex = (speedIndex + 1) % SPEEDS.length;
			speed_btn.setText(SPEEDS[speedIndex] + "x");
			if (isPlaying) {
				// The camera sends faster and the player advances its position to match.
				sendPlaybackQuick_H(SPEEDS[speedIndex]);
				NativeAgent.avPlaybackQuick(SPEEDS[speedIndex]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back returns to the camera list when playback was opened from it, else to the live view.
	 */
	@Override
	public boolean onBack() {
		// Playback and its controls stop before the screen is left.
		stopPlay();
		setTouchModeAboveFull();
		// Opened from the camera list, the list is on the back stack; otherwise the live view is
		// started again.
		if (MainActivity.isRecordFrom == MainActivity.isRecordList) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			main.startRealtimeView();
			main.showToggle();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		glsurface_gl.onPause();
		// Clears every pending retry so no ask is sent while the screen is paused.
		handler.removeCallbacksAndMessages(null);
		stopPlay();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only cleared while the agent still holds this surface.
		if (NativeAgent.getInstance().mGLSurfaceView == glsurface_gl) {
			NativeAgent.getInstance().mGLSurfaceView = null;
		}
		view = null;
		// Tells stopPlay the views are gone.
		pause_btn = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Holds no list of its own: every call reads dayTimes, which showDay keeps current.
	 */
	private class TimeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		TimeAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dayTimes.size();
		}

		@Override
		public Object getItem(int position) {
			return dayTimes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ip116s_item_playback_time, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.playback_item_time_tv);
				holder.type = (TextView) convertView.findViewById(R.id.playback_item_type_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IP116sSdTime item = dayTimes.get(position);
			holder.time.setText(sdf_time.format(new Date((long) item.getTime() * 1000)));
			// "01" = recording of the schedule, "02" = recording of an alarm
			holder.type.setText("02".equals(item.getRecdType())
					? R.string.ip116s_playback_type_alarm : R.string.ip116s_playback_type_normal);
			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView type;
		}
	}
}
