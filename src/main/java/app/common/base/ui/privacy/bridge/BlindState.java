package app.common.base.ui.privacy.bridge;

import app.rss.launcher.RssState;

/**
 * The launcher's state (RssState: currentUrl, the key under which the welcome screen gets its
 * launch action) under the name the launch screen uses.
 */
public class BlindState extends RssState {
}
