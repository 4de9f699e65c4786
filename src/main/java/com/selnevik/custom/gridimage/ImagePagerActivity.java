/*
 * Reads the picture list from the intent, falling back to an empty list when the extra is missing.
 * An inline PagerAdapter builds one ImageView per page on demand and removes it when the pager
 * releases that page. A page-change listener keeps the indicator current after swipes. The
 * starting value is set by hand, since no selection event comes when the pager is already on the
 * requested page.
 */
package com.selnevik.custom.gridimage;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.ip116.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen viewer of album pictures: extra "image_urls" (list of maps with "filePath"), paged
 * sideways, starting at extra "image_index", with "n/total" shown below.
 */
public class ImagePagerActivity extends Activity {

	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_image_pager);
		final ArrayList<HashMap<String, String>> urls = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra(EXTRA_IMAGE_URLS);
		final ArrayList<HashMap<String, String>> pictures = urls != null ? urls
				: new ArrayList<HashMap<String, String>>();
		final TextView indicator = (TextView) findViewById(R.id.views_image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.views_image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				BitmapFactory.Options o = new BitmapFactory.Options();
				// Decodes at half the width and height (a quarter of the pixels). A path that
				// cannot be decoded gives a null bitmap and an empty page.
				o.inSampleSize = 2;
				image.setImageBitmap(BitmapFactory.decodeFile(pictures.get(position).get("filePath"), o));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + pictures.size());
			}
		});
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		pager.setCurrentItem(index);
		// Reads getCurrentItem rather than index, so the text matches the page the pager settled
		// on; e.g. index 2 of 5 shows "3/5". An empty list shows nothing.
		indicator.setText(pictures.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + pictures.size());
	}
}
