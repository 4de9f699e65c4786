/*
 * Plays the album's local mp4 clips in a VideoView, one list entry at a time. play(index) checks
 * the index against the list size (capped by count), fills the name and "n / size" labels, enables
 * previous and next by position, and starts the clip only when its file exists. Previous and next
 * stop the current clip and call play with the neighbour; the play button toggles pause. The clip
 * starts on the first resume only, and pausing the screen pauses the clip.
 */
package com.selnevik.ip116plus.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltazo.ip116.R;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the clips of the album's video page, opened by a tap on a thumbnail. Each entry holds the
 * thumbnail path under "filePath" (and "day", "time"); the clip is the file of the same name
 * ending in mp4. Previous/next move through the list; back returns to the album.
 */
public class IP116sAlbumVideoPlayFragment extends SelnevikBaseFragment {

	private static final Log LOG = Log.getLog();
	private ArrayList<HashMap<String, String>> paths = new ArrayList<HashMap<String, String>>();
	private int position;
	/**
	 * Caps how many entries can be played when it is between 1 and the list size; otherwise the
	 * whole list is used.
	 */
	private int count;
	private View view;
	private VideoView videoView;
	private TextView index_tv, name_tv;
	private Button play_btn, prev_btn, next_btn;
	private TextView actionCenterTitleName;
	/** The clip starts with the first showing; coming back to the app leaves it paused. */
	private boolean started = false;

	public IP116sAlbumVideoPlayFragment() {
	}

	public IP116sAlbumVideoPlayFragment(ArrayList<HashMap<String, String>> paths, int position, int count) {
		this.paths = paths;
		this.position = position;
		this.count = count;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_album_video_play, null);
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
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_album_videos);
		actionCenterTitleName.setVisibility(View.VISIBLE);
	}

	private void initView() {
		videoView = (VideoView) view.findViewById(R.id.video_play_vv);
		index_tv = (TextView) view.findViewById(R.id.video_play_index_tv);
		name_tv = (TextView) view.findViewById(R.id.video_play_name_tv);
		play_btn = (Button) view.findViewById(R.id.video_play_play_btn);
		prev_btn = (Button) view.findViewById(R.id.video_play_prev_btn);
		next_btn = (Button) view.findViewById(R.id.video_play_next_btn);
		play_btn.setOnClickListener(this);
		prev_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		// A finished clip leaves the button ready to play again; a tap then calls start on the
		// same clip.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play_btn.setText(R.string.ip116s_videoplay_play);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LOG.e("video play error " + what + "/" + extra);
				play_btn.setText(R.string.ip116s_videoplay_play);
				// Returning true tells VideoView the error is handled, so it shows no dialog of
				// its own.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
		if (!started) {
			started = true;
			play(position);
		}
	}

	/**
	 * The clip beside a thumbnail: "..._20240101_120000.png" → "..._20240101_120000.mp4".
	 */
	public static String getVideoPath(String thumbnailPath) {
		// Drops the last three characters and appends "mp4", so the thumbnail must end in a
		// three-letter extension after the dot.
		return thumbnailPath.subSequence(0, thumbnailPath.length() - 3) + "mp4";
	}

	private void play(int index) {
		if (paths == null || paths.isEmpty()) {
			return;
		}
		// E.g. with 10 entries: count 4 gives 4, count 0 or 12 gives 10.
		int size = count > 0 && count <= paths.size() ? count : paths.size();
		// Out-of-range indexes are ignored; previous and next are disabled at the ends, so their
		// taps stay in range.
		if (index < 0 || index >= size) {
			return;
		}
		// position moves even when the file is missing, so the index label and the buttons follow
		// it and the user can step past that entry.
		position = index;
		HashMap<String, String> item = paths.get(position);
		String video = getVideoPath(item.get("filePath"));
		String day = item.get("day");
		String time = item.get("time");
		name_tv.setText((day == null ? "" : day) + " " + (time == null ? "" : time));
		index_tv.setText((position + 1) + " / " + size);
		prev_btn.setEnabled(position > 0);
		next_btn.setEnabled(position < size - 1);
		if (!new File(video).exists()) {
			// A missing clip replaces the day and time with a message and plays nothing.
			name_tv.setText(R.string.ip116s_videoplay_missing);
			play_btn.setText(R.string.ip116s_videoplay_play);
			return;
		}
		videoView.setVideoPath(video);
		videoView.start();
		play_btn.setText(R.string.ip116s_playback_pause);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.video_play_play_btn:
			if (videoView.isPlaying()) {
				videoView.pause();
				play_btn.setText(R.string.ip116s_videoplay_play);
			} else {
				videoView.start();
				play_btn.setText(R.string.ip116s_playback_pause);
			}
			break;
		case R.id.video_play_prev_btn:
			// The clip playing now is stopped before the next one is loaded.
			videoView.stopPlayback();
			play(position - 1);
			break;
		case R.id.video_play_next_btn:
			videoView.stopPlayback();
			play(position + 1);
			break;
		default:
			break;
		}
	}

	/**
	 * The player replaced the album without a back stack entry, so the album is opened again.
	 */
	@Override
	public boolean onBack() {
		// Playback stops before the album replaces this screen.
		videoView.stopPlayback();
		main.onRadioButtonAlbum();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only paused; since started is already set, onResume does not start it again.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}
}
