package client.app.main.ui.privatenumber;

import app.telvivex.ui.TelviVexSelectReceiver;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * The private number answers the "which number to use" list waits for (TelviVexSelectReceiver).
 */
public class SelectToUseReceiver extends TelviVexSelectReceiver {

	public SelectToUseReceiver(PrivatePhoneNumberSelectToUseActivity activity) {
		super(activity);
	}
}
