/*
 * Retry-button handler for the failure dialog that reopens the loading dialog and asks the
 * activity to sync again.
 */
package app.telvivex.ui;

import android.view.View;

import ws.cysano.im.ui.telvivex.PrivateContactPermissionActivity;

public class ContactPermissionRetryListener implements View.OnClickListener {
	public final ContactPermissionFailureRunnable parent;

	public ContactPermissionRetryListener(ContactPermissionFailureRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		// Shows the loading dialog only when it exists and is not already showing.
		if ((parent.activity.loadingDialog != null) &&
				(!parent.activity.loadingDialog.isShowing()))
			parent.activity.loadingDialog.show();

		PrivateContactPermissionActivity.requestSync(parent.activity);
	}
}
