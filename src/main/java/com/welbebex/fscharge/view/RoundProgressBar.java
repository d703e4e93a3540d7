/*
 * Draws a grey full ring and, over it, a blue arc that starts at the top and sweeps progress/max
 * of a turn. setProgress redraws at once, while setMax only takes effect on the next draw.
 */
package com.welbebex.fscharge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc shows progress out of max.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 5 px inset is half the 10 px stroke, which keeps the whole ring inside the view.
		RectF oval = new RectF(5, 5, getWidth() - 5, getHeight() - 5);
		paint.setColor(0xffdddddd);
		canvas.drawOval(oval, paint);
		paint.setColor(0xff2bace9);
		// The sweep is in degrees: progress 25 of max 100 gives 90, a quarter ring. A sweep of 360
		// or more draws the whole oval.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
