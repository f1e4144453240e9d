package client.app.main.ui.privatenumber;

import app.telvivex.ui.PhoneNumberItemClickListener;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberManagerActivity;

/**
 * A tap on a number of the private number manager (PhoneNumberItemClickListener).
 */
public class ManagerItemClickListener extends PhoneNumberItemClickListener {

	public ManagerItemClickListener(PrivatePhoneNumberManagerActivity activity) {
		super(activity);
	}
}
