package app.core.main.util;

import android.content.Context;

import app.util.FileUtils;

public class StorageCheck {

	/** Whether the app's storage can be used; when not and tell is set, the user is told. */
	public static boolean isAvailable(Context context, boolean tell) {
		return FileUtils.checkStorage(context, tell);
	}
}
