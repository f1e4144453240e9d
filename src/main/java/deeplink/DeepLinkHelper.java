package deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Reads an App Link the screen was opened by: the "target_url" of the intent's "al_applink_data".
 */
public class DeepLinkHelper {

	/** The link's target, or null when the intent carries no App Link. */
	public static Uri getTargetUrl(Context context, Intent intent) {
		if (intent == null) {
			return null;
		}
		Bundle data = intent.getBundleExtra("al_applink_data");
		if (data == null) {
			return null;
		}
		String target = data.getString("target_url");
		return target == null ? null : Uri.parse(target);
	}
}
