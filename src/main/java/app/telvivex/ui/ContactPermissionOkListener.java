/*
 * Cancel-button handler for the failure dialog: it routes the activity's phone number through the
 * app's message router, then finishes the activity.
 */
package app.telvivex.ui;

import android.view.View;

import app.core.AppState;

public class ContactPermissionOkListener implements View.OnClickListener {
	public final ContactPermissionFailureRunnable parent;

	public ContactPermissionOkListener(ContactPermissionFailureRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		AppState context = AppState.getInstance();
		context.getMessageRouter().routePhoneNumber(parent.activity.phoneNumber);
		parent.activity.finish();
	}
}
