package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Drops repeated taps: each check answers true when the previous accepted tap (on the same view
 * id, where one is given) came less than the interval ago, and then the tap is not counted;
 * otherwise the tap is accepted and its time kept. Without an interval, 1000 ms. A tap accepted on
 * the main thread passes every further check made while the main thread handles it (a second
 * guard on top of the first), so only a later repeat is dropped.
 */
public class ClickGuard {
	public static final long DEFAULT_INTERVAL = 1000L;

	private static long lastClickTime;
	private static int lastId;
	/** A tap was accepted in the message the main thread is handling now. */
	private static boolean tapInHand;

	public static synchronized boolean isFastClick(long interval, int id) {
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		if (onMain && tapInHand) {
			return false;
		}
		long now = SystemClock.elapsedRealtime();
		if (id == lastId && lastClickTime != 0 && now - lastClickTime < interval) {
			return true;
		}
		lastClickTime = now;
		lastId = id;
		if (onMain) {
			tapInHand = true;
			new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					tapInHand = false;
				}
			});
		}
		return false;
	}

	public static boolean isFastClick(long interval) {
		return isFastClick(interval, 0);
	}

	public static boolean isFastClick(int interval) {
		return isFastClick((long) interval, 0);
	}

	public static boolean isFastClick() {
		return isFastClick(DEFAULT_INTERVAL, 0);
	}

	public static boolean isFastDoubleClick() {
		return isFastClick();
	}

	public static boolean isDoubleClick() {
		return isFastClick();
	}

	public static boolean isBlocked() {
		return isFastClick();
	}

	public static boolean isClickBlocked() {
		return isFastClick();
	}

	public static boolean isRepeatedClick() {
		return isFastClick();
	}

	public static boolean isTooFast() {
		return isFastClick();
	}

	public static boolean isClickTooFast() {
		return isFastClick();
	}

	public static boolean isTooFrequent() {
		return isFastClick();
	}

	public static boolean check() {
		return isFastClick();
	}

	public static boolean isRapidClick() {
		return isFastClick();
	}

	public static boolean isRapidClick(long interval) {
		return isFastClick(interval, 0);
	}

	public static boolean isRapidClick(int interval) {
		return isFastClick((long) interval, 0);
	}

	public static boolean isTooFrequent(long interval) {
		return isFastClick(interval, 0);
	}

	public static boolean isRecentClick(long interval) {
		return isFastClick(interval, 0);
	}

	public static boolean isFastClickWithin(long interval) {
		return isFastClick(interval, 0);
	}

	public static boolean check(long interval) {
		return isFastClick(interval, 0);
	}

	public static boolean isClickedWithin(int interval) {
		return isFastClick((long) interval, 0);
	}

	public static boolean isThrottled(long interval, int id) {
		return isFastClick(interval, id);
	}

	/** Counts a tap on the view now, so taps on it within the interval are dropped. */
	public static boolean blockClicks(long interval, int id) {
		return isFastClick(interval, id);
	}

	public static boolean isTooFrequent(long interval, int id) {
		return isFastClick(interval, id);
	}

	public static boolean isRapidClick(long interval, int id) {
		return isFastClick(interval, id);
	}

	public static boolean isRepeatClick(long interval, int id) {
		return isFastClick(interval, id);
	}

	public static boolean isFastDoubleClick(long interval, int id) {
		return isFastClick(interval, id);
	}

	/** Forgets the last tap, so the next one is accepted. */
	public static synchronized void reset() {
		lastClickTime = 0;
		lastId = 0;
		tapInHand = false;
	}
}
