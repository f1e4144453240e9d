/*
 * Runs the activity's call handling once a permission request completes, passing along the intent
 * given at construction.
 */
package app.vcard.contact;

import android.content.Intent;

import app.perm.PermissionHelper;

import ws.cysano.im.ui.chat.vcard.VcardContactShowActivity;

public class VcardIntentListener implements PermissionHelper.ResultCallback {

	public final VcardContactShowActivity activity;
	public final Intent intent;

	public VcardIntentListener(VcardContactShowActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult permissionResult) {
		// The permission result is not inspected; handleCall runs whatever it holds.
		VcardContactShowActivity.handleCall(activity, intent);
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult permissionResult, boolean flag) {

	}
}
