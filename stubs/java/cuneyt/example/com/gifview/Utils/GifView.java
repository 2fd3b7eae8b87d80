/*
 * Stand-in for Cutta's GifView (source-only): plays a GIF resource with android.graphics.Movie
 * and shows the resource as a still image when it is not a GIF; can be paused.
 */
package cuneyt.example.com.gifview.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

	private Movie movie;
	private boolean paused = false;
	private long movieStart = 0;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		movieStart = 0;
		if (movie == null) {
			setBackgroundResource(resId);
		}
		paused = false;
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		movie.draw(canvas, 0, 0);
		if (!paused) {
			invalidate();
		}
	}
}
