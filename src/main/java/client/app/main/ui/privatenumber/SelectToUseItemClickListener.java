package client.app.main.ui.privatenumber;

import app.telvivex.ui.SelectToUseClickListener;

import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * A tap on a private number of the "which number to use" list (SelectToUseClickListener).
 */
public class SelectToUseItemClickListener extends SelectToUseClickListener {

	public SelectToUseItemClickListener(PrivatePhoneNumberSelectToUseActivity activity) {
		super(activity);
	}
}
