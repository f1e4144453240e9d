package app.core.base.util;

import app.util.ClickGuard;

/**
 * Drops a tap that comes too soon after the one before, the same guard as ClickGuard's.
 */
public class ClickUtil {

	public static boolean isFastClick() {
		return ClickGuard.isFastClick();
	}

	public static boolean isFastClick(int interval) {
		return ClickGuard.isFastClick(interval);
	}

	public static boolean isFastClick(long interval, int viewId) {
		return ClickGuard.isFastDoubleClick(interval, viewId);
	}

	public static boolean isFastDoubleClick() {
		return ClickGuard.isFastDoubleClick();
	}
}
