package sdk.ad.base.core.play.strategy;

import app.ads.strategy.WatchVideoStrategy;

/**
 * The one "watch a video" ad strategy of the app (WatchVideoStrategy).
 */
public class AdManager extends WatchVideoStrategy {

	private static AdManager instance;

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}
}
