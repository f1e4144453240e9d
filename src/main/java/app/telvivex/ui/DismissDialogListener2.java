/*
 * Click listener that dismisses the dialog it was built with; the number selection screen behind
 * it stays open and nothing else changes.
 */
package app.telvivex.ui;

import android.view.View;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.telvivex.PrivatePhoneNumberSelectToUseForRestActivity;

public class DismissDialogListener2 implements android.view.View.OnClickListener {
	public final PrivatePhoneNumberSelectToUseForRestActivity activity;
	public final CustomDialog dialog;

	public DismissDialogListener2(PrivatePhoneNumberSelectToUseForRestActivity activity, CustomDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
