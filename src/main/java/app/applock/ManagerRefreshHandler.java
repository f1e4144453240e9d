/*
 * Handler that rebuilds the manager's app list adapter when a message arrives, attaches it to the
 * list view, and then closes the loading dialog.
 */
package app.applock;

import android.os.Handler;
import android.os.Message;

import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;

public class ManagerRefreshHandler extends Handler {
	public final AppLockManagerActivity activity;

	public ManagerRefreshHandler(AppLockManagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Once the activity is destroyed, messages are dropped, so no adapter is built and no
		// dialog is touched.
		if (activity.destroyed) {
			return;
		}

		activity.appListAdapter = activity.new AppListAdapter(activity);
		activity.appListAdapter.loadData();
		AppLockManagerActivity.getAppListView(activity).setAdapter(activity.appListAdapter);

		// The loading dialog is dismissed only if it exists and is showing. The destroyed flag is
		// checked again before dismissing.
		if (AppLockManagerActivity.getLoadingDialog(activity) != null && AppLockManagerActivity.getLoadingDialog(activity).isShowing()
				&& !activity.destroyed) {
			AppLockManagerActivity.getLoadingDialog(activity).dismiss();
		}
	}
}
