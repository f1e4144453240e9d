package app.version;

import android.content.Context;

import app.util.FileUtils;

/**
 * The installed app's version.
 */
public class VersionUtil {

	public static String getVersionName(Context context) {
		return FileUtils.getVersionName(context);
	}
}
