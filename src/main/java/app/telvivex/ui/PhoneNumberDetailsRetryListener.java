/*
 * Retry-button handler for the phone number details failure dialog; it asks the activity to apply
 * its default setting again.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;

public class PhoneNumberDetailsRetryListener implements View.OnClickListener {
	public final PhoneNumberDetailsFailureRunnable parent;

	public PhoneNumberDetailsRetryListener(PhoneNumberDetailsFailureRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		PrivatePhoneNumberDetailsActivity.callApplyDefaultSetting(parent.activity);
	}
}
