/*
 * Click listener that ignores the clicked view and hands every click to the confirm activity's
 * default go-to-main step, through a static accessor that takes the activity.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateConfirmPhoneNumberActivity;

public class ConfirmPhoneNumberFirstClickListener implements View.OnClickListener {
	public final PrivateConfirmPhoneNumberActivity activity;

	public ConfirmPhoneNumberFirstClickListener(PrivateConfirmPhoneNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivateConfirmPhoneNumberActivity.callGoToMainDefault(activity);
	}
}
