package app.core.base.ui.welcome;

import app.login.listeners.WelcomeAccountRecoverClickListener;
import ws.cysano.im.ui.login_registe.WelcomeActivity;

/**
 * OK of the display warning before login: goes on to the account recovery, as
 * WelcomeAccountRecoverClickListener does.
 */
public class WelcomeLoginClickListener extends WelcomeAccountRecoverClickListener {
	public WelcomeLoginClickListener(WelcomeActivity activity) {
		super(activity);
	}
}
