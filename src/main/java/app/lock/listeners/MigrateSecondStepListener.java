/*
 * Continues the second migration step once the permission request completes: onComplete starts the
 * migration whatever the result holds, while the flagged callback does nothing.
 */
package app.lock.listeners;

import app.perm.PermissionHelper;
import ws.cysano.im.ui.others.MigrateSecondStepActivity;

public class MigrateSecondStepListener implements PermissionHelper.ResultCallback {

	public final MigrateSecondStepActivity activity;

	public MigrateSecondStepListener(MigrateSecondStepActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(PermissionHelper.PermissionResult result) {
		MigrateSecondStepActivity.runMigrate(activity);
	}

	@Override
	public void onCompleteFlagged(PermissionHelper.PermissionResult permissionResult,
			boolean writeResult) {
	}
}
