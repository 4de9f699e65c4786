package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A picker wheel: the rows of its adapter scroll vertically and the row between the two lines in
 * the middle is the selected one. setScrollCycle(true) makes the rows go round.
 */
public class WheelView extends TosGallery {

	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mLinePaint.setColor(0xFF9E9E9E);
		mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setScrollCycle(boolean cycle) {
		mScrollCycle = cycle;
		requestLayout();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float top = (getHeight() - rowHeight()) / 2f;
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + rowHeight(), getWidth(), top + rowHeight(), mLinePaint);
	}
}
