package com.selnevik.ip116plus;

import android.support.v4.app.FragmentActivity;

import com.selnevik.custom.gridimage.AlbumGridAdapter;
import com.selnevik.ip116plus.fragment.IP116sAlbumVideosFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of the camera's recordings, shown by their ".png" thumbnails; a tap plays the recording
 * through the fragment.
 */
public class Ip116sAlbumVideosAdapter extends AlbumGridAdapter {

	/** Selected positions, as decimal strings. */
	public static List<String> mSelectedImage = new ArrayList<String>();
	/** The entries of the adapter made last. */
	public static ArrayList<HashMap<String, String>> filesArray = new ArrayList<HashMap<String, String>>();

	private final IP116sAlbumVideosFragment mFragment;

	public Ip116sAlbumVideosAdapter(IP116sAlbumVideosFragment fragment,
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
