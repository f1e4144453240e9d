package app.ui.chat.lock;

import app.broadcast.Lockouter;

/**
 * The app lock's switches as the screens turn them: whether the app locks when it goes to the
 * background (Lockouter.needLockInBackground, turned off while a flow must not be interrupted)
 * and whether a lock is pending (Lockouter.lockPending).
 */
public class AppLockController {

	/** The main screen is up: locking in the background is on. */
	public static void startLock() {
		Lockouter.needLockInBackground = true;
	}

	/** A chat screen is up: locking in the background goes back on if a flow left it off. */
	public static void checkLock() {
		if (!Lockouter.needLockInBackground) {
			Lockouter.needLockInBackground = true;
		}
	}

	/** This screen owes no lock: a pending lock is dropped. */
	public static void reset() {
		Lockouter.lockPending = false;
	}

	/** The user has unlocked: no lock is pending and locking in the background is on again. */
	public static void resetLockState() {
		Lockouter.lockPending = false;
		Lockouter.needLockInBackground = true;
	}

	/**
	 * The password is being recovered from the lock screen: no lock is pending, and none may
	 * interrupt the recovery until a screen turns locking on again.
	 */
	public static void unlock() {
		Lockouter.lockPending = false;
		Lockouter.needLockInBackground = false;
	}
}
