package client.app.main.ui.privatenumber;

import android.view.View;

import client.app.main.ui.dialog.ConfirmDialog;
import ws.cysano.im.ui.privatenumber.PrivatePhoneNumberSelectToUseActivity;

/**
 * "Cancel" of "restore the suspended number": the dialog closes and the number stays suspended.
 */
public class RestoreCancelListener implements View.OnClickListener {

	public final PrivatePhoneNumberSelectToUseActivity activity;
	public final ConfirmDialog dialog;

	public RestoreCancelListener(PrivatePhoneNumberSelectToUseActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
