package app.core.main.logic;

import app.core.AlertHelper;
import app.core.session.SessionState;

/**
 * Puts the session back to "not signed in" before the account is activated again, so the setup
 * flow starts from a fresh session.
 */
public class AccountReset {

	private static AccountReset instance;

	public static synchronized AccountReset getInstance() {
		if (instance == null) {
			instance = new AccountReset();
		}
		return instance;
	}

	public void reset() {
		AlertHelper.clearAlerts();
		SessionState.setLoggedIn(false);
		SessionState.setSessionActive(false);
	}
}
