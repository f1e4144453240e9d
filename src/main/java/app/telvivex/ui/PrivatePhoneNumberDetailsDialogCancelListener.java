/*
 * Cancel-button listener for a details-screen dialog that only dismisses the dialog it was built
 * with, leaving the activity and its settings unchanged.
 */
package app.telvivex.ui;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;

public class PrivatePhoneNumberDetailsDialogCancelListener implements android.view.View.OnClickListener {

	public final PrivatePhoneNumberDetailsActivity activity;
	public final CustomDialog dialog;

	public PrivatePhoneNumberDetailsDialogCancelListener(PrivatePhoneNumberDetailsActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
