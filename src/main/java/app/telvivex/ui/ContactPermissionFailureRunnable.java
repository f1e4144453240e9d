/*
 * Runnable that shows an info dialog reporting a failed list save, with cancel and retry buttons;
 * both button listeners reach the activity back through this runnable.
 */
package app.telvivex.ui;

import app.ui.dialog2.CustomDialog;
import ws.cysano.im.ui.telvivex.PrivateContactPermissionActivity;
import ws.cysano.sentry.R;

public class ContactPermissionFailureRunnable implements Runnable {
	public final PrivateContactPermissionActivity activity;

	public ContactPermissionFailureRunnable(PrivateContactPermissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CustomDialog alert = new CustomDialog(activity);
		alert.setTitle(R.string.info);
		alert.showMessageResource(R.string.private_number_save_black_white_list_failed);
		// The positive button carries the cancel label and the negative button carries the retry
		// label.
		alert.setPositiveButton(R.string.cancel, new ContactPermissionOkListener(this));
		alert.setNegativeButton(R.string.retry, new ContactPermissionRetryListener(this));
		alert.show();
	}
}
