/*
 * Click listener that ignores the clicked view and hands every click to the confirm activity's
 * go-to-main-with-phone step through its static accessor.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateConfirmPhoneNumberActivity;

public class ConfirmPhoneNumberSecondClickListener implements View.OnClickListener {
	public final PrivateConfirmPhoneNumberActivity activity;

	public ConfirmPhoneNumberSecondClickListener(PrivateConfirmPhoneNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateConfirmPhoneNumberActivity.callGoToMainWithPhone(activity);
	}
}
