/*
 * Handler that, on message 1, updates the lock for the package carried in the message and saves
 * that package name under "applock_openpackname". Other message codes go straight to the default
 * Handler.
 */
package app.applock;

import android.os.Handler;
import android.os.Message;

import app.telvivex.db.SettingPrefs;

import ws.cysano.im.ui.applockmanager.AppLockManagerActivity;

public class OpenPackageHandler extends Handler{
	public final AppLockManagerActivity activity;

	public OpenPackageHandler(AppLockManagerActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		// 启动锁屏
		if (msg.what == 1) {
			// For message 1 the obj must be a String package name; any other type fails the cast.
			String packageName = (String) msg.obj;
			AppLockManagerActivity.updateAppLock(activity, packageName, true);
			SettingPrefs.putString2("applock_openpackname", packageName, activity);
		}
		super.handleMessage(msg);
	};
}
