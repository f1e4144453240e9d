package app.chat.emoticon;

import android.content.Context;

import app.ui.dialog2.CustomDialog;
import app.util.FileUtils;

import ws.cysano.sentry.R;

/**
 * Checks for a network before an action that needs one; without one the user is told and the
 * action is not to go on.
 */
public class NetworkErrorHelper {

	protected NetworkErrorHelper() {
	}

	/** True when a network is up; otherwise shows the network error dialog and returns false. */
	public static boolean checkNetwork(Context context) {
		if (FileUtils.isNetworkAvailable(context)) {
			return true;
		}
		CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.net_error_title);
		dialog.showMessageResource(R.string.net_error2);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
		return false;
	}
}
