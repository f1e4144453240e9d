package app.login.listeners;

import ws.cysano.im.ui.login_registe.SignInActivity;

/**
 * Holds the sign-in screen a delayed step works on (the password keypad's listener).
 */
public class SignInHolder {

	public final SignInActivity activity;

	public SignInHolder(SignInActivity activity) {
		this.activity = activity;
	}
}
