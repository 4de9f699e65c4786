/*
 * Stand-in for the PDF viewer library com.joanzapata.pdfview (not served): only the members the
 * app calls. It shows the first page of the file it is given, rendered by the platform's
 * android.graphics.pdf.PdfRenderer and drawn to the view's width.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;

public class PDFView extends View {

	private Bitmap mPage;

	public PDFView(Context context) {
		super(context);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public class Configurator {
		private final File mFile;

		private Configurator(File file) {
			mFile = file;
		}

		/** Opens the file and shows its first page. */
		public void load() {
			setContentDescription(mFile.getName());
			try {
				ParcelFileDescriptor fd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
				PdfRenderer renderer = new PdfRenderer(fd);
				try {
					if (renderer.getPageCount() > 0) {
						PdfRenderer.Page page = renderer.openPage(0);
						Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2,
								Bitmap.Config.ARGB_8888);
						bitmap.eraseColor(Color.WHITE);
						page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
						page.close();
						mPage = bitmap;
					}
				} finally {
					renderer.close();
				}
			} catch (Exception | LinkageError e) {
				// A file that is not a PDF, or a platform without the renderer, shows nothing.
				Log.w("PDFView", "cannot show " + mFile + ": " + e);
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPage == null || getWidth() == 0) {
			return;
		}
		float scale = getWidth() / (float) mPage.getWidth();
		canvas.save();
		canvas.scale(scale, scale);
		canvas.drawBitmap(mPage, 0, 0, null);
		canvas.restore();
	}
}
