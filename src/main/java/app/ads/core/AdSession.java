package app.ads.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A shown ad: the video view carries it as its tag, with its playback properties (e.g.
 * "seekPosition", an Integer).
 */
public class AdSession {

	public final Map<String, Object> properties = new HashMap<>();
}
