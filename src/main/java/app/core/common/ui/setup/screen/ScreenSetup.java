package app.core.common.ui.setup.screen;

import android.app.Activity;

import app.ui.lock.dotlock.DotLockUtils;

/**
 * Opens the dot lock of a vault part (1 photos, 2 videos, ...) when the user has set one.
 */
public class ScreenSetup {

	public static void init(Activity activity, int requestCode, int lockKind) {
		DotLockUtils.checkDotLock(activity, requestCode, lockKind);
	}
}
