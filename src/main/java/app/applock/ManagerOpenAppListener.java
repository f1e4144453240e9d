/*
 * Click handler that starts CMCoreService with the chosen package and then either passes the
 * package to AppLockHelper or updates its lock through the activity. The dialog is dismissed after
 * both paths.
 */
package app.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.dialog2.CustomDialog;

import ws.cysano.im.service.CMCoreService;
import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;

public class ManagerOpenAppListener implements View.OnClickListener{
	public final AppLockManagerActivity activity;
	public final String packageName;
	public final boolean needConfirm;
	public final CustomDialog dialog;

	public ManagerOpenAppListener(AppLockManagerActivity activity, String packageName, boolean needConfirm, CustomDialog dialog) {
		this.activity = activity;
		this.packageName = packageName;
		this.needConfirm = needConfirm;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		Intent coreServiceIntent = new Intent(activity, CMCoreService.class);
		Bundle bundle = new Bundle();
		bundle.putString("startReason", "startOnAppLock");
		// The package name gets a "_0" suffix, so "com.x.y" is sent as "com.x.y_0".
		bundle.putString("lastPackName", packageName + "_" + 0);
		coreServiceIntent.putExtras(bundle);
		activity.startService(coreServiceIntent);
		// Both conditions must hold: confirmation was requested and the root state is exactly 1.
		// Otherwise updateAppLock is called with false.
		if (needConfirm && AppLockManagerActivity.getRootState(activity) == 1) {
			AppLockHelper.notifyAppLocked(activity, packageName, activity.lockHandler);
		} else {
			AppLockManagerActivity.updateAppLock(activity, packageName, false);
		}
		dialog.dismiss();
	}
}
