/*
 * Static lock hooks used by the manager screens. notifyAppLocked is called from
 * ManagerOpenAppListener, and isRootCheckPassed returns false for every context.
 */
package app.applock;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * 处理应用锁各种 功能
 * 
 */
public class AppLockHelper {

	public static void notifyAppLocked(Context context, String packageName,
			Handler mHandler) {
	}

	public static void notifyAppsLocked(Context context,
			ArrayList<String> packageNames) {}

	public static boolean isRootCheckPassed(Context context) {
		return false;
	}
}
