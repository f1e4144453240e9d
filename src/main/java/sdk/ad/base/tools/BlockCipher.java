package sdk.ad.base.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer on the main thread: after the delay it tells its callback, once or, when repeating,
 * every delay until cancelled.
 */
public class BlockCipher {

	public interface Callback {
		void onTimeout(BlockCipher timer);
	}

	private final long delayMillis;
	private final boolean repeat;
	private final Callback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (repeat) {
				handler.postDelayed(this, delayMillis);
			} else {
				running = false;
			}
			callback.onTimeout(BlockCipher.this);
		}
	};

	public BlockCipher(long delayMillis, boolean repeat, Callback callback) {
		this.delayMillis = delayMillis;
		this.repeat = repeat;
		this.callback = callback;
	}

	public void start() {
		cancel();
		running = true;
		handler.postDelayed(tick, delayMillis);
	}

	public void cancel() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
