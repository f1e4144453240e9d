/*
 * Permission callback for the incoming private call screen: once a permission request completes,
 * it runs the activity's password check for the stored number whatever the result, and flagged
 * completions do nothing.
 */
package app.telvivex.ui;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.telvivex.PrivateReceiveCallActivity;

public class CallStateCallback implements PermissionHelper.ResultCallback {
	public final PrivateReceiveCallActivity activity;
	public final String number;

	public CallStateCallback(PrivateReceiveCallActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean needCheckDialog) {
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
        PrivateReceiveCallActivity.triggerCheckPassword(activity, number);
	}
}
