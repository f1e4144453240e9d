package app.ads.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs visibility checks at most once per getCheckInterval() ms, while not paused, and tells the
 * listener of each.
 */
public abstract class BaseVisibilityTracker {

	protected final TrackerListener listener;

	protected boolean paused;

	protected boolean destroyed;

	private boolean checkPending;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			checkPending = false;
			if (!paused && !destroyed && listener != null) {
				listener.onVisibilityCheck();
			}
		}
	};

	public BaseVisibilityTracker(TrackerListener listener) {
		this.listener = listener;
	}

	public abstract int getCheckInterval();

	public abstract void reset();

	public void scheduleVisibilityCheck() {
		if (checkPending || paused || destroyed) {
			return;
		}
		checkPending = true;
		handler.postDelayed(checkRunnable, getCheckInterval());
	}

	public void pause() {
		handler.removeCallbacks(checkRunnable);
		checkPending = false;
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		reset();
		handler.removeCallbacks(checkRunnable);
		checkPending = false;
		destroyed = true;
	}
}
