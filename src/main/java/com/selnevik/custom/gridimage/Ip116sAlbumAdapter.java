package com.selnevik.custom.gridimage;

import android.support.v4.app.FragmentActivity;

import com.selnevik.ip116plus.fragment.IP116sAlbumPictureFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Grid of the camera's snapshots; a tap opens the picture viewer through the fragment. */
public class Ip116sAlbumAdapter extends AlbumGridAdapter {

	/** Selected positions, as decimal strings. */
	public static List<String> mSelectedImage = new ArrayList<String>();
	/** The entries of the adapter made last. */
	public static ArrayList<HashMap<String, String>> filesArray = new ArrayList<HashMap<String, String>>();

	private final IP116sAlbumPictureFragment mFragment;

	public Ip116sAlbumAdapter(IP116sAlbumPictureFragment fragment,
			ArrayList<HashMap<String, String>> files, FragmentActivity activity, int width) {
		super(activity, files, width, mSelectedImage);
		filesArray = mFiles;
		mFragment = fragment;
	}

	@Override
	protected void open(int position) {
		mFragment.imageBrower(position, filesArray);
	}
}
