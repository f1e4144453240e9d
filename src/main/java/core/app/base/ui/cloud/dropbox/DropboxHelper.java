package core.app.base.ui.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import app.dropbox.transfer.DownloadHelper;

/**
 * The account's Dropbox link (DownloadHelper) under the names the document check list uses.
 */
public class DropboxHelper extends DownloadHelper {

	public static DropboxAPI<AndroidAuthSession> getApi(Context context) {
		return getDropboxApi(context);
	}

	/** Completes a sign-in started by startAuthentication; whether the account is now linked. */
	public static boolean finishAuthentication(Context context, DropboxAPI<AndroidAuthSession> api) {
		return isLinked(context, api);
	}
}
