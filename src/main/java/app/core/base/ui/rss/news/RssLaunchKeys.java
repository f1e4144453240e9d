package app.core.base.ui.rss.news;

import app.rss.launcher.RssState;

/**
 * The extra that tells the welcome screen which launch action brought it up: the key the
 * launcher puts it under (RssState.currentUrl).
 */
public class RssLaunchKeys {
	public static final String LaunchAction = RssState.currentUrl;
}
