/*
 * Draws three fading rings that grow from the centre, and redraws itself every 30 ms once start is
 * called.
 */
package com.welbebex.fscharge.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that spread out from the centre and fade, once started.
 */
public class WhewView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;
	private int step;

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff2bace9);
	}

	public void start() {
		running = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running) {
			return;
		}
		float max = Math.min(getWidth(), getHeight()) / 2f;
		for (int ring = 0; ring < 3; ring++) {
			// The rings are 33 steps apart in a 100-step cycle: at step 10 they sit at 0.10, 0.43
			// and 0.76 of the radius, with alpha 229, 145 and 61.
			float part = ((step + ring * 33) % 100) / 100f;
			paint.setAlpha((int) (255 * (1 - part)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * part, paint);
		}
		step++;
		postInvalidateDelayed(30);
	}
}
