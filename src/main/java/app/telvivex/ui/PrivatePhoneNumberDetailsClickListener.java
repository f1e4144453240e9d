/*
 * Click listener for the phone number details screen that calls the same pause-setting helper on
 * the activity, ignoring which view fired it.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;

public class PrivatePhoneNumberDetailsClickListener implements View.OnClickListener {

	public final PrivatePhoneNumberDetailsActivity activity;

	public PrivatePhoneNumberDetailsClickListener(PrivatePhoneNumberDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrivatePhoneNumberDetailsActivity.callApplyPauseSetting(activity);
	}
}
