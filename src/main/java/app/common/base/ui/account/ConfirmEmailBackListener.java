package app.common.base.ui.account;

import android.view.View;

import ws.cysano.im.ui.my_account.ConfirmEmailActivity;

/**
 * OK on the "leave without confirming the e-mail?" warning: the super password setup waiting
 * for the confirmation is cancelled with the server; the screen closes on its answer.
 */
public class ConfirmEmailBackListener implements View.OnClickListener {

	public final ConfirmEmailActivity activity;

	public ConfirmEmailBackListener(ConfirmEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ConfirmEmailActivity.progressDialogOf(activity) != null) {
			ConfirmEmailActivity.progressDialogOf(activity).show();
		}
		ConfirmEmailActivity.requestCancelSetup(activity);
	}
}
