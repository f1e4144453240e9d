/*
 * Root-state check for the manager screen. It shows tip 0 once in state 1, shows tip 1 on every
 * run in state 3, and always finishes by marking the root check as done.
 */
package app.applock;

import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;

public class ManagerInitTask implements Runnable {
	public final AppLockManagerActivity activity;

	public ManagerInitTask(AppLockManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 如果需要提示ROOT操作，在此处提示
		if (AppLockManagerActivity.getRootState(activity) == 1) {
			boolean tipShown = AppLockDataManager.isRootTipShown(activity);
			if (!tipShown) {
				// The flag is saved before the dialog opens, so a later run in state 1 skips the
				// tip even if this dialog is closed at once.
				AppLockDataManager.setRootTipShown(activity, true);
				activity.showTipDialog(0, null);
			}
		} else if (AppLockManagerActivity.getRootState(activity) == 3) {
			activity.showTipDialog(1, null);
		}
		// 完成ROOT检查
		AppLockManagerActivity.setRootChecked(activity, true);
	}
}
