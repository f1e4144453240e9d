/*
 * Holds the GCM sender ID, chosen once by package prefix, and the current FCM push token.
 */
package k.a.a.h.push;

import app.core.AppState;
import app.util.Logger;

public final class GcmConfig {

	public static String senderId = "YOUR_GCM_SENDER_ID";
	static {
		// This static block runs once, on first use of the class, so AppState.packagePrefix must
		// already be set. Other prefixes keep the default senderId.
		if("ws.cysano.cmn".equals(AppState.packagePrefix)) {
			senderId = "YOUR_CMN_GCM_SENDER_ID";
			Logger.info("GCMCommonUtilities", "GCMIntentService SENDER_ID:"
					+ senderId);
		} else if("ws.cysano.sentry".equals(AppState.packagePrefix)) {
			senderId = "YOUR_SENTRY_GCM_SENDER_ID";
			Logger.info("GCMCommonUtilities", "GCMIntentService sentry SENDER_ID:"
					+ senderId);
		}
	}
	public static String pushToken = "";	
}
