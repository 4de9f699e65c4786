package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with an indicator drawable riding above the bar at the progress
 * position. The indicator uses the bounds it was given; the bar leaves room for it on top.
 */
public class IP116sFirewareUpdateProgressBar extends ProgressBar {

	private Drawable mIndicator;

	public IP116sFirewareUpdateProgressBar(Context context) {
		this(context, null);
	}

	public IP116sFirewareUpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setProgressIndicator(Drawable indicator) {
		mIndicator = indicator;
		if (indicator != null) {
			Rect b = indicator.getBounds();
			setPadding(Math.max(getPaddingLeft(), b.width() / 2), b.height(),
					Math.max(getPaddingRight(), b.width() / 2), getPaddingBottom());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIndicator == null || getMax() <= 0) {
			return;
		}
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		float x = getPaddingLeft() + track * (float) getProgress() / getMax()
				- mIndicator.getBounds().width() / 2f;
		canvas.save();
		canvas.translate(x, 0);
		mIndicator.draw(canvas);
		canvas.restore();
	}
}
