/*
 * Plays one alarm's recorded clip from the camera through the shared NativeAgent, which draws into
 * this screen's GL surface. startPlay hands the agent the surface and the alarm's recording time,
 * and stopPlay ends playback; onResume and onPause call them, so each showing starts the clip
 * over. The event bus delivers PlayerEvent, whose buffering value drives the progress bar and ends
 * playback at 2, and PlayerPTSEvent, whose position fills the time label. isPlaying and isPause
 * mirror the agent's state, and a paused player is always resumed before it is stopped.
 */
package com.selnevik.ip116plus.fragment;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.NativeAgent;
import com.selnevik.database.IP116sAlarm;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.PlayerPTSEvent;
import com.selnevik.utils.EventBusFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Plays the clip of one alarm of the history list. It is added over the hidden list (tag
 * "alarm_back", on the back stack); the list has already connected to the camera, so playback
 * starts at once at the alarm's recording time. Back stops it and shows the list again.
 */
public class IP116sAlarmPlaybackFragment extends IP116sSettingBaseFragment {

	private IP116sAlarm alarm;
	private String title;
	private View view;
	private GLSurfaceView glsurface_gl;
	private ProgressBar buffing_pBar;
	private TextView time_tv, position_tv;
	private Button pause_btn;
	/**
	 * True from startPlay until stopPlay; player events are ignored while it is false.
	 */
	private boolean isPlaying = false;
	/**
	 * Only meaningful while isPlaying; stopPlay and startPlay clear both together.
	 */
	private boolean isPause = false;
	/**
	 * Set to GMT in onCreate, so a position in epoch seconds shows as GMT time of day, e.g. 3725 s
	 * → 01:02:05.
	 */
	private final SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm:ss", Locale.US);

	/**
	 * Without an alarm, startPlay returns at once and the screen stays blank.
	 */
	public IP116sAlarmPlaybackFragment() {
	}

	public IP116sAlarmPlaybackFragment(IP116sAlarm alarm, String day) {
		this.alarm = alarm;
		this.title = day;
	}

	/**
	 * Another alarm for the screen already added; it plays at once when the screen is shown.
	 */
	public void setAlarmInfo(IP116sAlarm alarm) {
		this.alarm = alarm;
		// Before the view exists or while the screen is paused, nothing plays here; onResume plays
		// the new alarm instead.
		if (view != null && isResumed()) {
			startPlay();
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (view != null) {
			initActionTitle();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdf_time.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		// Registered from onCreate to onDestroy, longer than the view lives, so both event
		// handlers check the view first.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_alarm_playback, null);
		initActionTitle();
		glsurface_gl = (GLSurfaceView) view.findViewById(R.id.alarm_playback_gl);
		// The agent is set up on the surface before any playback is started on it.
		NativeAgent.getInstance().initABView(glsurface_gl);
		buffing_pBar = (ProgressBar) view.findViewById(R.id.alarm_playback_pBar);
		time_tv = (TextView) view.findViewById(R.id.alarm_playback_time_tv);
		position_tv = (TextView) view.findViewById(R.id.alarm_playback_position_tv);
		pause_btn = (Button) view.findViewById(R.id.alarm_playback_pause_btn);
		pause_btn.setOnClickListener(this);
		Button replay_btn = (Button) view.findViewById(R.id.alarm_playback_replay_btn);
		replay_btn.setOnClickListener(this);
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		if (title != null) {
			actionCenterTitleName.setText(title);
		} else {
			actionCenterTitleName.setText(R.string.ip116_left_history);
		}
		actionCenterTitleName.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		glsurface_gl.onResume();
		startPlay();
	}

	private void startPlay() {
		if (alarm == null) {
			return;
		}
		NativeAgent agent = NativeAgent.getInstance();
		// A replay while a clip plays stops it first; when paused, the agent is resumed before it
		// is stopped, the same order stopPlay keeps.
		if (isPlaying) {
			if (isPause) {
				agent.onResumePlayback();
			}
			agent.stopPlayer();
		}
		// Set before startPlayBack so the new clip draws here; onDestroyView clears it again.
		agent.mGLSurfaceView = glsurface_gl;
		time_tv.setText(alarm.getAlarmDay() + " " + alarm.getAlarmTime());
		position_tv.setText("");
		// The clip of an alarm is recorded from rec_time and plays from there, as the SD-card
		// recordings do (rec_offset is the size of the clip's file).
		agent.startPlayBack(alarm.getRecTime(), 0, 1);
		isPlaying = true;
		isPause = false;
		pause_btn.setText(R.string.ip116s_playback_pause);
		// Shown until a PlayerEvent reports buffering 0.
		buffing_pBar.setVisibility(View.VISIBLE);
	}

	private void stopPlay() {
		if (!isPlaying) {
			return;
		}
		if (isPause) {
			NativeAgent.getInstance().onResumePlayback();
		}
		NativeAgent.getInstance().stopPlayer();
		isPlaying = false;
		isPause = false;
	}

	public void onEventMainThread(PlayerEvent event) {
		// Events arriving after stopPlay or after the view is gone change nothing.
		if (view == null || !isPlaying) {
			return;
		}
		if (event.getBuffering() == 0) {
			buffing_pBar.setVisibility(View.GONE);
		} else if (event.getBuffering() == 1) {
			buffing_pBar.setVisibility(View.VISIBLE);
		} else if (event.getBuffering() == 2) {
			// end of the clip
			stopPlay();
			buffing_pBar.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(PlayerPTSEvent event) {
		if (view == null || !isPlaying) {
			return;
		}
		// The cast to long comes before the multiply: a value such as 1,700,000,000 s times 1000
		// would overflow an int.
		position_tv.setText(sdf_time.format(new Date((long) event.getPtm() * 1000)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.alarm_playback_pause_btn:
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
		case R.id.alarm_playback_replay_btn:
			// Starts the same alarm again from its recording time, stopping the running clip
			// first.
			startPlay();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		// Playback is stopped before the back stack pops, so the list shown again has no player
		// running.
		stopPlay();
		getActivity().getSupportFragmentManager().popBackStack();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		glsurface_gl.onPause();
		// Stopping here means the clip restarts from its beginning when the screen resumes.
		stopPlay();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only cleared while it is still this surface, so a surface another screen has since given
		// the agent is kept.
		if (NativeAgent.getInstance().mGLSurfaceView == glsurface_gl) {
			NativeAgent.getInstance().mGLSurfaceView = null;
		}
		view = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
