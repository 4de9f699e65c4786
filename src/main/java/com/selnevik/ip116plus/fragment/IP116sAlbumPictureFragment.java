/*
 * Shows one device's PNG snapshots in a grid, newest first, and lets the user select, delete or
 * share them. onCreateView inflates the layout, reads the device id and screen width, and fixes
 * the snapshot folder. Each onResume starts MyTask, which lists and parses file names off the UI
 * thread and hands the list to a new Ip116sAlbumAdapter. Edit mode drives the shared header
 * controls held as static fields of IP116sAlbumFragment; ActionRightImage turns it on, and
 * ActionBack, hideActionTitle or onStop turn it off. The selection lives in the adapter's static
 * mSelectedImage as string indices into its static filesArray, which delete and share both read.
 */
package com.selnevik.ip116plus.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.custom.gridimage.Ip116sAlbumAdapter;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IP116sAlbumPictureFragment extends SelnevikBaseFragment implements
		MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * MIME type passed to the media scanner together with SCAN_PATH.
	 */
	private static final String FILE_TYPE = "image/*";
	private static final Log LOG = Log.getLog();
	private View v;
	private String deviceId;
	private int wmWidth;
	private String scanpath2;
	private String SCAN_PATH;
	/**
	 * Latest load task, kept so that onStop can cancel it while it is still running.
	 */
	private AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> onStartTask;

	/**
	 * Items shown by the grid, each a map with filePath, day, time and flag. Each finished load
	 * replaces it, and the action handlers check it so they ignore taps when it is empty.
	 */
	private ArrayList<HashMap<String, String>> listpath = new ArrayList<HashMap<String, String>>();
	private GridView gridView;
	/**
	 * Snapshot folder for the current device; it stays null until onCreateView, and onResume
	 * starts a load only when it is set.
	 */
	private File folder;
	private String[] allFiles;
	private Ip116sAlbumAdapter mAdapter;

	private RelativeLayout albumpicShareanddel;
	private ImageButton share_btn;
	private View view0;
	/**
	 * True while the checkboxes and the delete/share bar are shown.
	 */
	private boolean isEdit = false;
	/**
	 * True while the header text shows the select label; ActionRightText flips it.
	 */
	private boolean isSelect = true;

	private FragmentManager ftm;

	/**
	 * Open scanner connection, or null once a scan completes; startScan first disconnects any
	 * previous one.
	 */
	private MediaScannerConnection conn;

	private TextView mAlbumTv;

	/**
	 * Takes the tab label that onPostExecute writes the picture count into.
	 */
	@SuppressLint("ValidFragment")
	public IP116sAlbumPictureFragment(TextView mAlbumTv) {
		this.mAlbumTv = mAlbumTv;
	}

	/** For the system, which makes the page again on a restore; the album's tab is then looked up. */
	public IP116sAlbumPictureFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.ip116s_frag_picture_videos, null);
		ftm = getActivity().getSupportFragmentManager();
		initView();
		// The label is looked up here, after the view exists, for the case of the no-argument
		// constructor.
		if (mAlbumTv == null) {
			mAlbumTv = (TextView) getActivity().findViewById(R.id.album_pictures_tv);
		}
		deviceId = getCache().getIP116DeviceId();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Screen width in pixels, handed to every adapter the load task creates.
		wmWidth = wm.getDefaultDisplay().getWidth();
		folder = new File(SystemUtility.getIP116sSnapshotPath(deviceId, ""));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (folder != null) {
			// A fresh load on each resume picks up files added or deleted while the page was away.
			onStartTask = new MyTask().execute();
		}
	}

	/**
	 * Loads the list on a worker thread. From that thread it also writes allFiles, scanpath2 and
	 * SCAN_PATH and starts the media scan.
	 */
	class MyTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// A list of this run's own: listpath, which the UI thread reads, changes in onPostExecute.
			ArrayList<HashMap<String, String>> listpath = new ArrayList<HashMap<String, String>>();
			allFiles = folder.list();
			if (allFiles != null) java.util.Arrays.sort(allFiles); // timestamp names: the walk below then goes newest first

			if (allFiles != null && allFiles.length > 0) {
				// Walks from the end of the sorted array back to index 0.
				for (int i = allFiles.length; i > 0; i--) {
					String fileName2 = allFiles[i - 1];
					// Only names containing both ".png" and PIC_FILE_NAME are kept; every other
					// name is skipped without a log line.
					if (fileName2.contains(".png")) {
						if (fileName2.contains(SystemUtility.PIC_FILE_NAME)) {
							String sub1 = fileName2.replace(
									SystemUtility.PIC_FILE_NAME, "");
							// With the prefix removed, 19 characters fits yyyyMMdd, one separator
							// at index 8, HHmmss and a four-character ending such as ".png". Names
							// of any other length are dropped.
							if (sub1.length() == 19) {
								String y = sub1.substring(0, 4);
								LOG.i("year:" + y);
								String m = sub1.substring(4, 6);
								// A leading zero is trimmed from the month, so "04" shows as "4",
								// while the day keeps its zero.
								if (m.substring(0, 1).equals("0")) {
									m = m.substring(1, 2);
								}
								LOG.i("month:" + m);
								String d = sub1.substring(6, 8);
								LOG.i("date:" + d);
								String mDay = "";
								// Device date order: 0 gives y/m/d, 1 gives m/d/y, and 2 or any
								// other value gives d/m/y.
								switch (mApp.getCache().getIP116DeviceTime()) {
								case 0: {
									mDay = y + "/" + m + "/" + d;
									break;
								} case 1: {
									mDay = m + "/" + d + "/" + y;
									break;
								} case 2: {
									mDay = d + "/" + m + "/" + y;
									break;
								}  default: {
									mDay = d + "/" + m + "/" + y;
									break;
								} 
								}
								LOG.i("mDay :" + mDay);
								String h = sub1.substring(9, 11);
								LOG.i("h :" + h);
								String min = sub1.substring(11, 13);
								LOG.i("m :" + min);
								String s = sub1.substring(13, 15);
								LOG.i("s :" + s);
								String mTime = "";
								// Hour "00" stays as it is; any other hour loses a leading zero,
								// so "09" becomes "9", while minutes and seconds keep two digits.
								if (h.substring(0, 2).equals("00")) {
									mTime = h + ":" + min + ":" + s;
								} else {
									if (h.substring(0, 1).equals("0")) {
										h = h.substring(1, 2);
									}
									mTime = h + ":" + min + ":" + s;
								}
								LOG.i("mTime:" + mTime);

								scanpath2 = SystemUtility.getIP116sSnapshotPath(
										deviceId, fileName2);
								HashMap<String, String> item = new HashMap<String, String>();
								item.put("filePath", scanpath2);
								item.put("day", mDay);
								item.put("time", mTime);
								// Every item starts unselected.
								item.put("flag", "false");
								listpath.add(item);

							}
						}
					}
				}
				// Scans the first name in sorted order rather than the newest one. This runs
				// whenever the folder is non-empty, even if no name matched.
				SCAN_PATH = SystemUtility.getIP116sSnapshotPath(deviceId,
						allFiles[0]);
				startScan();
			}
			// The new list becomes the listpath field, shared with the new adapter, on the UI
			// thread.
			return listpath;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// The field and the adapter share this list, so later checks of listpath see what the
			// grid shows.
			listpath = result;
			mAdapter = new Ip116sAlbumAdapter(IP116sAlbumPictureFragment.this,result,
					getActivity(), wmWidth);
			gridView.setAdapter(mAdapter);
			
			int fileSize = result.size();
			// The label gets the count in brackets; for example, three pictures give the name
			// followed by " (3)".
			if(fileSize > 0){
				mAlbumTv.setText(getResources().getString(R.string.ip116_archive_pictores) + " (" +fileSize+")");
			} else {
				mAlbumTv.setText(getResources().getString(R.string.ip116_archive_pictores));
			}
		}

	}

	@Override
	public void onStop() {
		// Leaving the page ends edit mode and restores the shared header, so another page does not
		// inherit the close icon or the select text.
		albumpicShareanddel.setVisibility(View.GONE);
		if (isEdit) {
			view0.setVisibility(View.GONE);
			if (mAdapter != null) {
				mAdapter.hideCheckbox();
			}
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			isEdit = false;
		}
		// Cancelling an unfinished load keeps its onPostExecute from touching the views of a
		// stopped page.
		if (onStartTask != null
				&& onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
		super.onStop();
	}

	@SuppressLint("ResourceAsColor")
	private void delPictures() {
		// Nothing happens and no dialog is shown when the grid is empty or nothing is selected.
		if (listpath == null || listpath.size() == 0) {
			return;
		}
		List<String> pathlist = Ip116sAlbumAdapter.mSelectedImage;
		if (pathlist.size() == 0) {
			return;
		}

		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.pt180_dialog_custom);
		RelativeLayout dialog_background = (RelativeLayout) dialog
				.findViewById(R.id.dialog_background);
		TextView remindTextView = (TextView) dialog
				.findViewById(R.id.remind_text);
		TextView contentTextView = (TextView) dialog
				.findViewById(R.id.content_text);
		contentTextView.setText(R.string.ip116_archive_album_delete1);
		remindTextView.setText(R.string.ip116_archive_album_delete3);
		dialog_background.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pt180_replay_dialog));
		Button cancelButton = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel);
		Button okButton = (Button) dialog
				.findViewById(R.id.custom_dialog_ok);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final List<String> selected = pathlist;
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IP116sAlbumFragment.actionRight_imgb
						.setVisibility(View.VISIBLE);
				IP116sAlbumFragment.actionBack_imgb
						.setImageResource(R.drawable.ip116s_ic_back);
				IP116sAlbumFragment.actionRight_imgb
						.setImageResource(R.drawable.ip116s_ic_edit);
				albumpicShareanddel.setVisibility(View.GONE);
				view0.setVisibility(View.GONE);
				IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
				// Selected entries are string indices into the adapter's filesArray; indices
				// beyond its size are skipped.
				ArrayList<HashMap<String, String>> picPath = Ip116sAlbumAdapter.filesArray;
				int imageSize = picPath.size();
				for (int i = 0; i < selected.size(); i++) {
					int n = Integer.valueOf(selected.get(i));
					if (n < imageSize) {
						String imageFile = picPath.get(n).get("filePath");
						SystemUtility.deleteFile(new File(imageFile));
					}
				}
				// After deleting, a new load rebuilds the grid from the folder and replaces the
				// adapter; meanwhile the current adapter is reset.
				onStartTask = new MyTask().execute();
				mAdapter.hideCheckbox();
				mAdapter.notifyDataSetChanged();
				isEdit = false;
				dialog.dismiss();
			}
		});

	}

	@Override
	public void hideActionTitle() {
		albumpicShareanddel.setVisibility(View.GONE);
		if (isEdit) {
			view0.setVisibility(View.GONE);
			mAdapter.hideCheckbox();
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			isEdit = false;
		}
	}

	/**
	 * Needs v inflated first; both bottom-bar buttons route to this fragment's onClick.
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
		del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
		del_btn.setOnClickListener(this);
		share_btn = (ImageButton) v.findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
	}

	/**
	 * Opens the pager at the tapped position with the full item list, using request code 1001.
	 */
	public void imageBrower(int position, ArrayList<HashMap<String, String>> urls2) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivityForResult(intent, 1001);
	}

	/**
	 * Called from the load task. Connecting triggers onMediaScannerConnected, which scans
	 * SCAN_PATH, and then onScanCompleted closes the connection.
	 */
	private void startScan() {
		if (conn != null) {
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
		// Disconnects a scan that is still pending when the page is destroyed.
		if (conn != null) {
			conn.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		conn.disconnect();
		conn = null;
	}

	/**
	 * Toggles between selecting every item and clearing the selection; the label shows what the
	 * next tap will do.
	 */
	public void ActionRightText() {
		if (listpath == null || listpath.size() == 0) {
			return;
		}
		isSelect = !isSelect;
		if (!isSelect) {
			view0.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116_archive_album_deselect);
			mAdapter.selectAll();
		} else {
			view0.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116_archive_album_select);
			mAdapter.delectAll();
		}
		mAdapter.notifyDataSetChanged();
	}

	public void ActionRightImage() {
		if (listpath == null || listpath.size() == 0) {
			return;
		}
		// Only entering edit mode changes the header here; leaving it only flips the flag.
		isEdit = !isEdit;
		if (isEdit) {
			if (listpath != null && listpath.size() != 0) {
				view0.setVisibility(View.VISIBLE);
			}
			IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			mAdapter.delectAll();
			isSelect = true;
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116_archive_album_select);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116_ic_replay_close);
			mAdapter.showCheckbox();
			albumpicShareanddel.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * In edit mode, back leaves edit mode and stays on the page; otherwise, or when the grid is
	 * empty, it leaves the page.
	 */
	public void ActionBack() {
		if (listpath == null || listpath.size() == 0) {
			onBack();
			return;
		}
		if (isEdit) {
			view0.setVisibility(View.GONE);
			if (mAdapter != null) {
				mAdapter.hideCheckbox();
			}
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			albumpicShareanddel.setVisibility(View.GONE);
			isEdit = false;
		} else {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		// Resets the album's page index, then returns to the album list or to the live view
		// depending on where the album was opened from.
		IP116sAlbumFragment.index = 0;
		setTouchModeAboveFull();
		if(MainActivity.isAlbumFrom == MainActivity.isAlbumList){
			main.onRadioButtonAlbumList();
		} else {
			main.startRealtimeView();
			main.showToggle();
		}
		if (mAdapter != null) {
			mAdapter.hideCheckbox();
		}
		return true;
	}

	public void ActionCenterName() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.del_btn2:
			delPictures();
			break;
		case R.id.share_btn:
			// Share reads the same index selection as delete.
			List<String> pathlist = Ip116sAlbumAdapter.mSelectedImage;
			if (pathlist.size() == 0) {
				return;
			}
			ArrayList<HashMap<String, String>> filesArray = Ip116sAlbumAdapter.filesArray;
			List<String> picPath = new ArrayList<String>();
			int imageSize = filesArray.size();
			for (int i = 0; i < pathlist.size(); i++) {
				int n = Integer.valueOf(pathlist.get(i));
				// When filesArray holds one item, that item is shared on its own and the method
				// returns. Otherwise in-range indices are collected; for example, selecting "0"
				// and "2" out of three items shares two files.
				if (imageSize == 1) {
					String imageFile = filesArray.get(n).get("filePath");
					shareSingleImage(imageFile, SHARE_TYPE_IMG);
					return;
				}
				if (n < imageSize) {
					String imageFile = filesArray.get(n).get("filePath");
					picPath.add(imageFile);
				}
			}
			shareMultipleImage(picPath, SHARE_TYPE_IMG);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends fixed text through the system chooser with a blank title.
	 */
	public void shareText() {
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);// 设置分享行为
		share_intent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
		share_intent.setType("text/plain");
		share_intent = Intent.createChooser(share_intent, " ");
		startActivity(share_intent);
	}
}
