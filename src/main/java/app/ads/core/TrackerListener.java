package app.ads.core;

/**
 * Told each time a visibility tracker checks its views.
 */
public interface TrackerListener {
	void onVisibilityCheck();
}
