/*
 * Shows the current device's recorded videos as a grid, listed from the thumbnail .png files in
 * its record folder, and lets the user select, delete or share them in an edit mode. MyTask reads
 * the folder off the UI thread and turns each thumbnail name into a day and time label. Its
 * onPostExecute installs a fresh adapter and puts the count in the tab title. Edit state lives in
 * action_edit and action_select and is mirrored in the static title-bar views of
 * IP116sAlbumFragment, which onStop, hideActionTitle, the delete dialog and ActionBack put back to
 * normal. Selections are read from the adapter's static mSelectedImage and filesArray.
 */
package com.selnevik.ip116plus.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.ip116plus.Ip116sAlbumVideosAdapter;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own media scanner client, so conn reports back to onMediaScannerConnected
 * and onScanCompleted here.
 */
public class IP116sAlbumVideosFragment extends SelnevikBaseFragment implements
		MediaScannerConnection.MediaScannerConnectionClient {

	private static final Log LOG = Log.getLog();

	private Ip116sAlbumVideosAdapter mAdapter;
	private GridView gridView;
	private File folder;
	/**
	 * Display width in pixels, handed to each new adapter.
	 */
	private int wmWidth;

	private String deviceId;
	private MediaScannerConnection conn;
	/**
	 * Written by MyTask just before startScan and read when the scanner connects.
	 */
	private String SCAN_PATH;
	private static final String FILE_TYPE = "image/*"; // 设置扫描文件类型

	private ImageButton share_btn;
	private FragmentManager ftm;

	private RelativeLayout albumpicShareanddel;
	private TextView mVideoTv;
	private String[] videosallFiles;
	private String videolistpath;
	/**
	 * The list on screen; onPostExecute replaces it, and the edit, select and delete actions do
	 * nothing while it is empty.
	 */
	private ArrayList<HashMap<String, String>> videoslistpath = new ArrayList<HashMap<String, String>>();
	/**
	 * True while checkboxes and the share/delete bar are shown.
	 */
	private boolean action_edit = false;
	/**
	 * True means the next tap on the right title text selects all; false means it clears all.
	 */
	private boolean action_select = true;
	/**
	 * Kept so onStop can cancel a listing that is still running.
	 */
	private AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> onStartTask;
	private View v;
	private View view0;

	/**
	 * The tab label that receives the video count after each listing.
	 */
	public IP116sAlbumVideosFragment(TextView mVideoTv) {
		this.mVideoTv = mVideoTv;
	}

	/** For the system, which makes the page again on a restore; the album's tab is then looked up. */
	public IP116sAlbumVideosFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		v = inflater
				.inflate(R.layout.ip116s_frag_picture_videos, null);
		ftm = getActivity().getSupportFragmentManager();
		initView();
		// A page made by the no-argument constructor has no label, so it takes the tab from the
		// activity layout.
		if (mVideoTv == null) {
			mVideoTv = (TextView) getActivity().findViewById(R.id.album_videos_tv);
		}

		deviceId = getCache().getIP116DeviceId();

		WindowManager mW = (WindowManager) getActivity().getSystemService(
				getActivity().WINDOW_SERVICE);
		wmWidth = mW.getDefaultDisplay().getWidth();

		folder = new File(SystemUtility.getIP116sRecordPath(deviceId, ""));

		if (folder == null) {
			return v;
		}
		// The grid has no adapter until this task finishes, so mAdapter stays null until then.
		onStartTask = new MyTask().execute();

		return v;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();

		if (vid == R.id.del_btn2) {
			delVideo();
		} else if (vid == R.id.share_btn) {

			// Selected grid positions are held as strings and parsed back to indexes below.
			List<String> positions = Ip116sAlbumVideosAdapter.mSelectedImage;
			if (positions.size() == 0) {
				return;
			} else {
				ArrayList<HashMap<String, String>> files = Ip116sAlbumVideosAdapter.filesArray;
				List<String> filenames = new ArrayList<String>();
				int list_size = files.size();
				for (int i = 0; i < positions.size(); i++) {
					int posi = Integer.valueOf(positions.get(i));

					// With one video in the list it is shared on its own; the path ends in "png",
					// so cutting three characters and adding "mp4" turns ".../a.png" into
					// ".../a.mp4".
					if (list_size == 1) {
						String name = files.get(posi).get("filePath");
						name = name.subSequence(0, name.length() - 3) + "mp4";
						this.shareSingleImage(name,
								SHARE_TYPE_VODE);
						return;
					}
					// Positions beyond the current list are skipped.
					if (posi < list_size) {
						String name = files.get(posi).get("filePath");
						String nam = name.subSequence(0, name.length() - 3)
								+ "mp4";
						filenames.add(nam);
					}
				}
				this.shareMultipleImage(filenames,
						SHARE_TYPE_VODE);
			}
		}
	}

	@Override
	public void onStop() {

		albumpicShareanddel.setVisibility(View.GONE);
		// Leaving the page in edit mode puts the shared title bar back to back arrow plus edit
		// icon, so the album screen never keeps the edit look.
		if (action_edit) {
			view0.setVisibility(View.GONE);
			if (mAdapter != null)
				mAdapter.hideCheckbox();
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);

			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);

			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			action_edit = false;
		}
		// AsyncTask runs onCancelled instead of onPostExecute after cancel, so a stopped page
		// never gets a new adapter.
		if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED)
			onStartTask.cancel(true);

		super.onStop();
	}

	@SuppressLint("ResourceAsColor")
	private void delVideo() {
		// Without any video or any selection no dialog appears.
		if (videoslistpath == null || videoslistpath.size() == 0) {
			return;
		}
		final List<String> selected = Ip116sAlbumVideosAdapter.mSelectedImage;
		if (selected.size() == 0) {
			return;
		}
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		window.setContentView(R.layout.pt180_dialog_custom);
		RelativeLayout dialog_background = (RelativeLayout) dialog
				.findViewById(R.id.dialog_background);
		TextView remindText = (TextView) dialog.findViewById(R.id.remind_text);
		TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
		contentText.setText(R.string.ip116_archive_album_delete1);
		remindText.setText(R.string.ip116_archive_album_delete3);

		dialog_background.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pt180_replay_dialog));

		Button cancelButton = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);
		Button okButton = (Button) dialog.findViewById(R.id.custom_dialog_ok);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming ends edit mode, so the title bar and bars return to their normal
				// state first.
				IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);

				IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
				IP116sAlbumFragment.actionRight_imgb
						.setImageResource(R.drawable.ip116s_ic_edit);

				albumpicShareanddel.setVisibility(View.GONE);
				view0.setVisibility(View.GONE);
				IP116sAlbumFragment.actionRightText
						.setVisibility(View.GONE);

				ArrayList<HashMap<String, String>> filesArray = Ip116sAlbumVideosAdapter.filesArray;
				int list_size = filesArray.size();
				// Each selected index removes its thumbnail and then the video with the same base
				// name.
				for (int i = 0; i < selected.size(); i++) {
					int posi = Integer.valueOf(selected.get(i));
					if (posi < list_size) {
						// delete the thumbnail and the matching video file
						String name = filesArray.get(posi).get("filePath");
						SystemUtility.deleteFile(new File(name));
						name = name.subSequence(0, name.length() - 3) + "mp4";
						SystemUtility.deleteFile(new File(name));
					}
				}
				// The folder is listed again, and the new task installs a fresh adapter when it
				// finishes; until then the old adapter just hides its checkboxes.
				MyTask task = new MyTask();
				task.execute();
				mAdapter.hideCheckbox();
				mAdapter.notifyDataSetChanged();
				action_edit = false;
				dialog.dismiss();
			}

		});
	}

	/**
	 * The same edit-mode reset as onStop, without cancelling the listing.
	 */
	@Override
	public void hideActionTitle() {
		albumpicShareanddel.setVisibility(View.GONE);
		if (action_edit) {
			view0.setVisibility(View.GONE);
			mAdapter.hideCheckbox();
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);

			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			action_edit = false;
		}
	}

	/**
	 * Needs v already inflated; both bar buttons route to this fragment's onClick.
	 */
	private void initView() {
		gridView = (GridView) v.findViewById(R.id.gridView);
		albumpicShareanddel = (RelativeLayout) v
				.findViewById(R.id.albumpic_shareanddel);
		albumpicShareanddel.setVisibility(View.GONE);
		albumpicShareanddel.setAlpha(0.6f);
		ImageButton del_btn = (ImageButton) v.findViewById(R.id.del_btn2);
		view0 = v.findViewById(R.id.view_0);
		view0.setVisibility(View.GONE);
		view0.setAlpha(0.7f);

		int textColor = getResources().getColor(R.color.textcolot);
		del_btn.setColorFilter(textColor);

		del_btn.setOnClickListener(this);
		share_btn = (ImageButton) v.findViewById(R.id.share_btn);

		share_btn.setOnClickListener(this);
	}

	/**
	 * Swaps the player page into content_frame with the whole list, the tapped index and the list
	 * size; it is not added to the back stack.
	 */
	public void imageBrower(int position,
			ArrayList<HashMap<String, String>> paths) {
		FragmentTransaction ftt = ftm.beginTransaction();
		IP116sAlbumVideoPlayFragment fg = new IP116sAlbumVideoPlayFragment(
				paths, position, paths.size());
		ftt.replace(R.id.content_frame, fg, "AlbumVideoPlayFragmentTag")
				.commit();
	}

	/**
	 * Any earlier connection is dropped first, so only one is open; the scan itself starts in the
	 * connect callback.
	 */
	private void startScan() {
		if (null != conn) {
			conn.disconnect();
		}
		conn = new MediaScannerConnection(getActivity(), this);
		conn.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		conn.scanFile(SCAN_PATH, FILE_TYPE);
	}

	@Override
	public void onDestroy() {
		if (conn != null) {
			conn.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Nulling conn keeps onDestroy from disconnecting it a second time.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// 扫描完成
		conn.disconnect();
		conn = null;
	}

	/**
	 * Toggles between select-all and clear-all; entering edit mode sets action_select true, so the
	 * first tap selects all and relabels the text "deselect".
	 */
	public void ActionRightText() {
		if (videoslistpath == null || videoslistpath.size() == 0) {
			return;
		}
		action_select = !action_select;
		if (!action_select) {
			view0.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_deselect);
			mAdapter.selectAll();
		} else {
			view0.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_select);
			mAdapter.delectAll();
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only entering edit mode changes views here; ActionBack, onStop, hideActionTitle and the
	 * delete dialog undo them.
	 */
	public void ActionRightImage() {
		if (videoslistpath == null || videoslistpath.size() == 0) {
			return;
		}
		action_edit = !action_edit;
		if (action_edit) {
			if (videoslistpath != null && videoslistpath.size() != 0) {
				view0.setVisibility(View.VISIBLE);
			}
			IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			mAdapter.delectAll();
			action_select = true;

			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116_archive_album_select);

			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116_ic_replay_close);
			mAdapter.showCheckbox();
			albumpicShareanddel.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void ActionCenterName() {
	}

	/**
	 * In edit mode back only leaves edit mode; otherwise, or with no videos, it leaves the page.
	 */
	public void ActionBack() {
		if (videoslistpath == null || videoslistpath.size() == 0) {
			onBack();
			return;
		}
		if (action_edit) {
			view0.setVisibility(View.GONE);
			if (mAdapter != null)
				mAdapter.hideCheckbox();
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);

			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			albumpicShareanddel.setVisibility(View.GONE);

			action_edit = false;
			return;
		}
		onBack();
	}

	/**
	 * Resets the album tab index to 0, then returns to the album list or to the live view,
	 * depending on where the album was opened from.
	 */
	@Override
	public boolean onBack() {
		setTouchModeAboveFull();
		IP116sAlbumFragment.index = 0;
		setTouchModeAboveFull();
		if (MainActivity.isAlbumFrom == MainActivity.isAlbumList) {
			main.onRadioButtonAlbumList();
		} else {
			main.startRealtimeView();
			main.showToggle();
		}
		if (mAdapter != null)
			mAdapter.hideCheckbox();
		return true;
	}

	class MyTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			// Each run fills a list of its own; onPostExecute makes it the shown one on the UI thread,
			// so the UI thread never reads a list this thread is changing.
			ArrayList<HashMap<String, String>> videoslistpath = new ArrayList<HashMap<String, String>>();
			String name = null;
			// Field written from the background thread.
			videosallFiles = folder.list();
			if (videosallFiles != null) java.util.Arrays.sort(videosallFiles); // timestamp names: the walk below then goes newest first
			if (videosallFiles == null || videosallFiles.length <= 0) {

			} else {
				// Walks from the last sorted name to the first.
				for (int i = videosallFiles.length; i > 0; i--) {
					name = videosallFiles[i - 1];
					// Only names holding both ".png" and the video marker count; the marker is
					// then cut out so the fixed offsets below apply.
					if (name.contains(".png")
							&& name.contains(SystemUtility.VIDEO_FILE_NAME)) {
						name = name.replace(SystemUtility.VIDEO_FILE_NAME, "");
					} else {
						continue;
					}
					// The date and time are read at fixed offsets: the year at 0–4, the month at
					// 4–6 and the day at 6–8; the character at 8 is skipped; the hour is at 9–11,
					// the minute at 11–13 and the second at 13–15; four more characters bring the
					// length to 19.
					if (name.length() == 19) {
						String mYear = name.substring(0, 4);
						LOG.i("year:" + mYear);
						String mMoth = name.substring(4, 6);
						// Month "07" becomes "7"; the day keeps its leading zero.
						if(mMoth.substring(0, 1).equals("0")){
							mMoth = mMoth.substring(1, 2);
						}
						LOG.i("month:" + mMoth);
						String mDay = name.substring(6, 8);
						LOG.i("date:" + mDay);
						// Setting 0 gives year/month/day, 1 gives month/day/year, 2 and any other
						// value day/month/year.
						int dateformat = mApp.getCache().getIP116DeviceTime();
						switch (dateformat) {
						case 0:
							mDay = mYear + "/" + mMoth + "/" + mDay;
							break;
						case 1:
							mDay = mMoth + "/" + mDay + "/" + mYear;
							break;
						case 2:
							mDay = mDay + "/" + mMoth + "/" + mYear;
							break;
						default:
							mDay = mDay + "/" + mMoth + "/" + mYear;
							break;
						}
						LOG.i( "mDay :" + mDay);

						String h = name.substring(9, 11);
						LOG.i( "h :" + h);
						String m = name.substring(11, 13);
						LOG.i( "m :" + m);
						String s = name.substring(13, 15);
						LOG.i( "s :" + s);
						// Hour "00" stays "00", "08" becomes "8" and "14" stays, giving labels
						// such as "8:15:02".
						if (h.substring(0, 2).equals("00")) {
							h = h + ":" + m + ":" + s;
						} else {
							if(h.substring(0, 1).equals("0")){
								h = h.substring(1, 2);
							}
							h = h + ":" + m + ":" + s;
						}

						LOG.i("fileName-->:" + name);
						// The path is built from the name with its marker, so it points at the
						// real thumbnail file.
						videolistpath = SystemUtility.getIP116sRecordPath(deviceId,
								videosallFiles[i-1]);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("filePath", videolistpath);
						map.put("day", mDay);
						map.put("time", h);
						map.put("flag", "false");
						videoslistpath.add(map);
					}
				}
				// The scan path is the first sorted name in the folder, whichever file that is.
				SCAN_PATH = SystemUtility.getIP116sRecordPath(deviceId,
						videosallFiles[0]);
				startScan();
			}
			return videoslistpath;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Runs on the UI thread, swapping in both the new list and a new adapter.
			videoslistpath = result;
			mAdapter = new Ip116sAlbumVideosAdapter(
					IP116sAlbumVideosFragment.this, result, getActivity(),
					wmWidth);
			gridView.setAdapter(mAdapter);

			// Three videos give a label like "Videos (3)"; none gives the bare label.
			int count = result.size();
			if (count > 0) {
				mVideoTv.setText(getResources().getString(
						R.string.ip116_album_videos)
						+ " (" + count + ")");
			} else {
				mVideoTv.setText(getResources().getString(
						R.string.ip116_album_videos));
			}

		}

	}

	/**
	 * Sends a fixed text through the system share chooser.
	 */
	public void shareText() {//分享：文字
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, "分享到"));
	}
}
