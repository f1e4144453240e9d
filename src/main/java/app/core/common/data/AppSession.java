package app.core.common.data;

import android.content.Context;

import app.core.AppState;

/**
 * The albums screen's view of the app's state (AppState): the signed-in account, and whether the
 * album list last read held a single album.
 */
public class AppSession {
	private static AppSession instance;

	/** The album list last read held exactly one album. */
	public boolean singleAlbum;

	public static synchronized AppSession getInstance(Context context) {
		AppState.getInstance(context);
		return current();
	}

	public static synchronized AppSession current() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	/** The signed-in account's record id. */
	public int getUserId() {
		return AppState.getInstance().getUserId();
	}
}
