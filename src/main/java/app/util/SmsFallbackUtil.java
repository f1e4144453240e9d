package app.util;

import android.app.Activity;

/**
 * Sending a text when the account has no private number to send it from: it goes from the SIM,
 * through the SMS chat.
 */
public class SmsFallbackUtil {

	public static void sendSms(Activity activity, String number) {
		PhoneCallUtil.openSmsChat(activity, number);
	}
}
