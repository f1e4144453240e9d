package app.client.base.ui.login;

import app.login.listeners.SetupNextListener;
import ws.cysano.im.ui.login_registe.SetupActivity;

/**
 * OK on the setup screen's "network error, try again" dialog: connects to the server again
 * (SetupNextListener).
 */
public class SetupNetErrorListener extends SetupNextListener {

	public SetupNetErrorListener(SetupActivity activity) {
		super(activity);
	}
}
