package com.selnevik.custom.clipheader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltazo.ip116.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Head picture crop: shows the picture given as the intent's data; OK keeps its centre square,
 * scaled to extra "side_length" px, writes it as a new PNG in the cache folder and returns RESULT_OK
 * with that file's Uri as data. Cancel returns RESULT_CANCELED.
 */
public class ClipHeaderActivity extends Activity implements View.OnClickListener {

	private static final Log LOG = Log.getLog();
	private Bitmap mBitmap;
	private int mSide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_clip_header);
		mSide = getIntent().getIntExtra("side_length", 400);
		mBitmap = decode(getIntent().getData());
		if (mBitmap == null) {
			Toast.makeText(this, R.string.views_clip_failed, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.views_clip_image)).setImageBitmap(mBitmap);
		findViewById(R.id.views_clip_ok).setOnClickListener(this);
		findViewById(R.id.views_clip_cancel).setOnClickListener(this);
	}

	/** The picture, decoded at no less than twice the wanted side where it is that large. */
	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			o.inSampleSize = 1;
			while (Math.min(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= mSide * 2) {
				o.inSampleSize *= 2;
			}
			o.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return bitmap;
		} catch (IOException e) {
			LOG.w("cannot read " + uri + ": " + e);
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.views_clip_cancel) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int w = mBitmap.getWidth(), h = mBitmap.getHeight(), side = Math.min(w, h);
		Bitmap square = Bitmap.createBitmap(mBitmap, (w - side) / 2, (h - side) / 2, side, side);
		Bitmap scaled = Bitmap.createScaledBitmap(square, mSide, mSide, true);
		// A new name each time, so an ImageView given the new Uri reloads it; older crops go.
		File[] old = getCacheDir().listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			if (old[i].getName().startsWith("clip_header_")) {
				old[i].delete();
			}
		}
		File file = new File(getCacheDir(), "clip_header_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			LOG.w("cannot write " + file + ": " + e);
			Toast.makeText(this, R.string.views_clip_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		finish();
	}
}
