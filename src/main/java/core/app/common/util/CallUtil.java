package core.app.common.util;

import android.app.Activity;
import android.content.Context;

import app.util.PhoneCallUtil;
import ws.cysano.im.model.friends.Friend;

/**
 * Calls and messages to a friend (PhoneCallUtil) under the names the "call or message" choice
 * screens use.
 */
public class CallUtil extends PhoneCallUtil {

	public static void startVoipCall(Activity activity, Friend friend, String name) {
		callVoip(activity, friend, name);
	}

	/** A regular phone call to the number. */
	public static void dialNumber(Activity activity, String number) {
		callPhone(activity, number);
	}

	/** The chat with the friend. */
	public static void openChat(Activity activity, long userId) {
		openGroupChat(activity, userId);
	}

	/** A text to the number through the phone's messaging app. */
	public static void sendSms(Context context, String number) {
		openSmsApp(context, number);
	}
}
