/*
 * Permission callback for the private dial screen that starts a call to the stored number once the
 * permission request completes; the flagged variant does nothing.
 */
package app.telvivex.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.telvivex.PrivateDialActivity;

public class PrivateDialConfirmListener implements PermissionHelper.ResultCallback {

	public final PrivateDialActivity activity;
	public final String phoneNumber;

	public PrivateDialConfirmListener(PrivateDialActivity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		PrivateDialActivity.startCallFor(activity, phoneNumber);
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean appliedFlags) {
	}
}
