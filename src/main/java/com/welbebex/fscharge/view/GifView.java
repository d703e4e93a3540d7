/*
 * Draws an animated Movie stretched to fill the view and loops it. setMovieResource decodes the
 * frames, and each onDraw picks a frame from the time elapsed since the first draw, then asks for
 * another draw.
 */
package com.welbebex.fscharge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource; draws nothing when the movie can't be decoded.
 */
public class GifView extends View {
	private Movie movie;
	private long start;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int id) {
		movie = Movie.decodeStream(getResources().openRawResource(id));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Zero means the clock has not started, so the first drawn frame sets the time origin;
		// loading a new resource keeps the old origin.
		if (start == 0) {
			start = now;
		}
		// A movie that reports no duration loops over 1000 ms. For example, 2500 ms elapsed with a
		// 1000 ms movie shows the frame at 500 ms.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		// Each axis is scaled on its own, so the aspect ratio is not kept: a 100x50 movie in a
		// 200x200 view is stretched 2x across and 4x down.
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		invalidate();
	}
}
