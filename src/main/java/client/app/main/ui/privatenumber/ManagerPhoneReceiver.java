package client.app.main.ui.privatenumber;

import app.telvivex.ui.PhoneManagerReceiver;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

/**
 * The private number answers the manager waits for (PhoneManagerReceiver).
 */
public class ManagerPhoneReceiver extends PhoneManagerReceiver {

	public ManagerPhoneReceiver(PrivatePhoneNumberManagerActivity activity) {
		super(activity);
	}
}
