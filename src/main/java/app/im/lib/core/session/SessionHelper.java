package app.im.lib.core.session;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.core.AppState;
import app.profile.CommandInfo;
import app.util.CookieStore;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * The super password requests of the sign-up and e-mail screens; the answers come back through
 * the client callback the screen has registered.
 */
public class SessionHelper {

	/** The command tags the app sends these requests with. */
	private static final int TAG_SETUP_SUPER_PASSWORD_REWRITE = 27;
	private static final int TAG_CHECK_SUPER_PASSWORD = 6;

	/**
	 * Sets the password up as the account's super password (sent as its triple MD5) through the
	 * second version of the flow, whose answer is the SET_SUPERPASSWORD_REWRITE broadcast the sign-up
	 * screen waits for.
	 */
	public static void sendSuperPassword(IClientInstance client, Jucore jucore, String password, Context context) {
		long userId = client.GetUserID();
		String token = client.MD5Digest(client.MD5Digest(client.MD5Digest(password)));
		// The session keeps the token: the key file is uploaded under it once an e-mail is linked.
		AppState.getInstance().sessionToken = token;
		// Kept as the e-mail screens keep their super password command: the confirm step stores its double MD5.
		CookieStore.putValue(context, "setSuperPasswordCmd", new CommandInfo(null, null, null, token, null, null, null,
				client.MD5Digest(client.MD5Digest(password))));
		String args = "&deviceId=" + encode(client.CopyDeviceID())
				+ "&userId=" + userId
				+ "&token=" + encode(client.GetLoginToken())
				+ "&noCode=0"
				+ "&passwordToken=" + encode(token)
				+ "&clientIp=" + encode(jucore.getSystemContext().getLocalIpAddress());
		client.CommonRestCall(0L, TAG_SETUP_SUPER_PASSWORD_REWRITE, args, "setupPassword", userId);
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * With a session open, asks whether the super password setup for the linked e-mail has been
	 * confirmed.
	 */
	public static void resolveSession(IClientInstance client, Jucore jucore, Context context, String linkedEmail) {
		client.CheckSuperPasswordSetup(0, TAG_CHECK_SUPER_PASSWORD, client.GetLoginToken(),
				client.CopyDeviceID(), client.GetUserID());
	}
}
