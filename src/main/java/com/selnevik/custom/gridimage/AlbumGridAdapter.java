package com.selnevik.custom.gridimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.ip116.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Album grid: one square thumbnail per entry (map keys "filePath", "day", "time"), three to a row
 * of the given width. In normal mode a tap opens the entry; with the check boxes shown a tap
 * toggles the entry's check, kept as its position (decimal string) in the selection list and as
 * "flag" "true"/"false" in its map.
 */
public abstract class AlbumGridAdapter extends BaseAdapter {

	private final Context mContext;
	/** What the grid shows: a copy, since the album fragment refills its own list on a background thread. */
	protected final ArrayList<HashMap<String, String>> mFiles;
	private final List<String> mSelected;
	private final int mSide;
	private boolean mSelectMode;

	protected AlbumGridAdapter(Context context, ArrayList<HashMap<String, String>> files, int width,
			List<String> selected) {
		mContext = context;
		mFiles = new ArrayList<HashMap<String, String>>(files);
		mSide = width / 3;
		mSelected = selected;
		mSelected.clear();
	}

	/** Opens the entry at position (normal mode tap). */
	protected abstract void open(int position);

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void showCheckbox() {
		mSelectMode = true;
		notifyDataSetChanged();
	}

	/** Back to normal mode; the selection is dropped. */
	public void hideCheckbox() {
		mSelectMode = false;
		delectAll();
	}

	public void selectAll() {
		mSelected.clear();
		for (int i = 0; i < mFiles.size(); i++) {
			mSelected.add(String.valueOf(i));
			mFiles.get(i).put("flag", "true");
		}
		notifyDataSetChanged();
	}

	public void delectAll() {
		mSelected.clear();
		for (HashMap<String, String> item : mFiles) {
			item.put("flag", "false");
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.views_album_item, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mSide, mSide));
		}
		final HashMap<String, String> item = mFiles.get(position);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.views_album_check);
		ImageView image = (ImageView) convertView.findViewById(R.id.views_album_img);
		image.setImageBitmap(thumbnail(item.get("filePath")));
		((TextView) convertView.findViewById(R.id.views_album_text)).setText(item.get("day") + " "
				+ item.get("time"));
		check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
		check.setChecked("true".equals(item.get("flag")));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSelectMode) {
					open(position);
					return;
				}
				boolean on = !"true".equals(item.get("flag"));
				item.put("flag", String.valueOf(on));
				check.setChecked(on);
				mSelected.remove(String.valueOf(position));
				if (on) {
					mSelected.add(String.valueOf(position));
				}
			}
		});
		return convertView;
	}

	/** The picture at path, decoded no larger than about twice the cell. */
	private Bitmap thumbnail(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (mSide > 0 && o.outWidth / (o.inSampleSize * 2) >= mSide) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}
}
