/*
 * Permission-result callback for the appearance screen. When the request completes, it asks the
 * activity to request the lock screen; the flagged variant does nothing.
 */
package app.lock.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.others.AppearanceActivity;

public class AppearanceCallback implements PermissionHelper.ResultCallback {

	public final AppearanceActivity activity;

	public AppearanceCallback(AppearanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult result, boolean hasFlagged) {
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		AppearanceActivity.requestLockScreen(activity);
	}

}
