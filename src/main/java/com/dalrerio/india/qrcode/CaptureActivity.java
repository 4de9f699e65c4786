package com.dalrerio.india.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.godrej.eagleiproplus.R;

import java.io.IOException;

/**
 * QR scanner for EditAccount. Each camera preview frame (NV21, whose first width x height bytes are
 * the luminance plane) is decoded with zxing; the first code found is returned as the String extra
 * "result" with RESULT_OK. Back returns RESULT_CANCELED and leaves the field as it was.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	SurfaceView preview;
	Camera camera;
	boolean hasSurface = false;
	QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_capture);
		preview = (SurfaceView) findViewById(R.id.qr_capture_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		OpenCamera();
	}

	@Override
	protected void onPause() {
		CloseCamera();
		super.onPause();
	}

	/** Frames come to onPreviewFrame from here on; the picture shows once the surface exists. */
	public void OpenCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "camera open failed", e);
		}
		if (camera == null) {
			finish();
			return;
		}
		// The screen is held in portrait (manifest), the camera sensor is landscape.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			StartPreview();
		}
	}

	public void StartPreview() {
		try {
			camera.setPreviewDisplay(preview.getHolder());
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed", e);
		}
	}

	public void CloseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = Decode(data, size.width, size.height);
		if (text != null) {
			Log.i(TAG, "QR code: " + text);
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			CloseCamera();
			finish();
		}
	}

	/** The text of the QR code in the frame, or null when none is found. */
	public String Decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return reader.decode(bitmap).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			StartPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
