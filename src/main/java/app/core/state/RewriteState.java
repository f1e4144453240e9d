package app.core.state;

import app.core.session.SessionState;

/**
 * Whether the master password screens use their rewritten texts (the session's rewrite mode).
 */
public class RewriteState {

	public static boolean isActive() {
		return SessionState.isRewriteMode();
	}
}
