/*
 * Cancel-button handler for the phone number details failure dialog; its only action is closing
 * the activity's loading dialog.
 */
package app.telvivex.ui;

import android.view.View;

public class PhoneNumberDetailsCancelListener implements View.OnClickListener {
	public final PhoneNumberDetailsFailureRunnable parent;

	public PhoneNumberDetailsCancelListener(PhoneNumberDetailsFailureRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.activity.dismissLoadingDialog();
	}
}
