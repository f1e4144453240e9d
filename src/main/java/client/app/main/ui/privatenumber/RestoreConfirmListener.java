package client.app.main.ui.privatenumber;

import app.telvivex.ui.SelectPhoneClickListener;
import ws.cysano.im.telvivex.bean.PhoneBean;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * "OK" of "restore the suspended number": the number is restored (SelectPhoneClickListener).
 */
public class RestoreConfirmListener extends SelectPhoneClickListener {

	public RestoreConfirmListener(PrivatePhoneNumberSelectToUseActivity activity, PhoneBean phone) {
		super(activity, phone);
	}
}
