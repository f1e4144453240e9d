package app.login.listeners;

import ws.cysano.im.ui.login_registe.SignInActivity;

/**
 * Holds the sign-in screen whose strong-password hint a delayed step shows (SignInTimerTask).
 */
public class StrongPasswordHolder {

	public final SignInActivity activity;

	public StrongPasswordHolder(SignInActivity activity) {
		this.activity = activity;
	}
}
