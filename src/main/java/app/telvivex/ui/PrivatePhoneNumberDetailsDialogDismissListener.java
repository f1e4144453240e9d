/*
 * Dismiss-button listener for a details-screen dialog that just closes the dialog passed to it,
 * without calling into the activity.
 */
package app.telvivex.ui;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;

public class PrivatePhoneNumberDetailsDialogDismissListener implements android.view.View.OnClickListener {

	public final PrivatePhoneNumberDetailsActivity activity;
	public final CustomDialog dialog;

	public PrivatePhoneNumberDetailsDialogDismissListener(PrivatePhoneNumberDetailsActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
