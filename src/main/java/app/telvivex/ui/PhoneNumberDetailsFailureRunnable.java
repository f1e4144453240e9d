/*
 * Runnable that shows an info dialog reporting a failed list save, with cancel and retry buttons;
 * each button's listener reaches the activity through this runnable.
 */
package app.telvivex.ui;

import ws.cysano.im.ui.telvivex.PrivatePhoneNumberDetailsActivity;
import app.ui.dialog2.CustomDialog;
import ws.cysano.sentry.R;

public class PhoneNumberDetailsFailureRunnable implements Runnable {
	public final PrivatePhoneNumberDetailsActivity activity;

	public PhoneNumberDetailsFailureRunnable(PrivatePhoneNumberDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CustomDialog alert = new CustomDialog(this.activity);
		alert.setTitle(R.string.info);
		alert.showMessageResource(R.string.private_number_save_black_white_list_failed);
		// Cancel sits on the positive button and retry on the negative one.
		alert.setPositiveButton(R.string.cancel, new PhoneNumberDetailsCancelListener(this));
		alert.setNegativeButton(R.string.retry, new PhoneNumberDetailsRetryListener(this));
		alert.show();
	}
}
