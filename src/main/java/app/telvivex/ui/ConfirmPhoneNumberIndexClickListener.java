/*
 * Click listener bound at construction to one fixed index, which picks the confirm-activity
 * navigation step that a click runs.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateConfirmPhoneNumberActivity;

public class ConfirmPhoneNumberIndexClickListener implements View.OnClickListener {
	public final PrivateConfirmPhoneNumberActivity activity;
	public final int index;

	public ConfirmPhoneNumberIndexClickListener(PrivateConfirmPhoneNumberActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}
	@Override
	public void onClick(View v) {
		// Index 0 goes home, 1 goes to the main page and 2 goes to phone details; with any other
		// index, clicks do nothing.
		if (index == 0)
			PrivateConfirmPhoneNumberActivity.callGoToMainHome(activity);
		else if (1 == index)
			PrivateConfirmPhoneNumberActivity.callGoToMainPage(activity);
		else if (2 == index)
			PrivateConfirmPhoneNumberActivity.callGoToPhoneDetails(activity);
	}
}
