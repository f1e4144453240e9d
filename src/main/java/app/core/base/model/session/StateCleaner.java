package app.core.base.model.session;

import app.core.exit.ExitCleanup;

/**
 * Run when the app exits from the welcome screen: the same cleanup as ExitCleanup.
 */
public class StateCleaner {

	public void clean() {
		new ExitCleanup().execute();
	}
}
