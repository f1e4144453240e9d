package app.login.listeners;

import ws.cysano.im.ui.login_registe.WelcomeActivity;

/**
 * "OK" of the welcome screen's network error: it connects again (WelcomeReconnectClickListener).
 */
public class WelcomeClickListener2 extends WelcomeReconnectClickListener {

	public WelcomeClickListener2(WelcomeActivity activity) {
		super(activity);
	}
}
