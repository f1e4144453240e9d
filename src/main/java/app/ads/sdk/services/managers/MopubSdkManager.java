package app.ads.sdk.services.managers;

import android.util.Log;

/**
 * Keeps whether the MoPub side of the ads has been started: the video services start it after
 * their own SDK, and only the first start counts.
 */
public class MopubSdkManager {

	private static final String TAG = "MopubSdkManager";

	private static final MopubSdkManager INSTANCE = new MopubSdkManager();

	private boolean initialized;

	public static MopubSdkManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize() {
		if (initialized) {
			Log.d(TAG, "already initialized");
			return;
		}
		initialized = true;
		Log.d(TAG, "initialized");
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}
}
