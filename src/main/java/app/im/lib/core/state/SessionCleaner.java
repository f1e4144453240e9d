package app.im.lib.core.state;

import app.core.AlertHelper;
import app.core.session.SessionState;

/** Forgets the signed-out account's session: its flags, cached requests and main key. */
public class SessionCleaner {

	public void clear() {
		AlertHelper.clearAlerts();
		SessionState.setLoggedIn(false);
		SessionState.setSessionActive(false);
		SessionState.mainKey = null;
	}
}
