package shared.app.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.util.FileUtils;

/**
 * Device checks and tokens for the purchase screens.
 */
public class DeviceUtil {

	/** Whether the Google Play store app, through which in-app purchases go, is installed. */
	public static boolean supportsGooglePlay(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** A random token of letters and digits. */
	public static String randomString(int length) {
		return FileUtils.randomString(length);
	}
}
