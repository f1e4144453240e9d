package support.common.base.util.check;

import android.content.Context;

/**
 * Argument checks: a null reference throws a NullPointerException with the given message. The
 * ad mediation counts as initialized once a manager has been handed its context through
 * {@link #checkNotNull(Context)}.
 */
public class Preconditions {

	private static volatile boolean initialized;

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	public static <T> T checkNotNull(T reference, String message) {
		if (reference == null) {
			throw new NullPointerException(message);
		}
		return reference;
	}

	public static Context checkNotNull(Context context) {
		checkNotNull((Object) context);
		initialized = true;
		return context;
	}

	/** Throws an IllegalStateException while no manager has been given a context. */
	public static void checkInitialized() {
		if (!initialized) {
			throw new IllegalStateException("the ad manager has not been initialized");
		}
	}
}
