package lib.app.core.util;

import android.app.Activity;

import app.ui.dialog2.CustomDialog;
import ws.cysano.sentry.R;

/**
 * Map helpers of the chat screen.
 */
public class MapUtil {

	/** Tells that the map can't be shown in this region, with a single OK button. */
	public static void showUnavailableDialog(Activity activity) {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setTitle(R.string.info);
		dialog.showMessageResource(R.string.chat_map_invalidate);
		dialog.showSingleButton(R.string.ok, null);
		dialog.show();
	}
}
