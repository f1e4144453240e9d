package app.core;

import android.content.Context;

/**
 * The app's state as some screens name it: the same one object as AppState.getInstance(), seen
 * through this type, with the few static flags those screens share.
 */
public class AppContext extends AppState {

	/** Build brand shown next to the version in feedback mails. */
	public static String appBrand = defaultKey;
	/** Set while the app lock screen has to be shown on the next resume. */
	public static boolean lockRedirectPending;

	/** Start time of the private-number call in progress. */
	public long startTime;
	/** Creation time of the last call record written to the call log. */
	public long lastSeen;
	/** The app lock screen is showing. */
	public boolean isAppLock;

	public static AppContext getInstance() {
		return (AppContext) AppState.getInstance();
	}

	public static AppContext getInstance(Context context) {
		return (AppContext) AppState.getInstance(context);
	}
}
