package app.im.lib.core.session;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SetupSuperPasswordCmd;

/**
 * The super password requests of the sign-up and e-mail screens; the answers come back through
 * the client callback the screen has registered.
 */
public class SessionHelper {

	/** The command tags the app sends these requests with. */
	private static final int TAG_SETUP_SUPER_PASSWORD = 4;
	private static final int TAG_CHECK_SUPER_PASSWORD = 6;

	/** Sets the password up as the account's super password (sent as its triple MD5). */
	public static void sendSuperPassword(IClientInstance client, Jucore jucore, String password, Context context) {
		SetupSuperPasswordCmd cmd = new SetupSuperPasswordCmd();
		cmd.deviceId = client.CopyDeviceID();
		cmd.userId = client.GetUserID();
		cmd.token = client.GetLoginToken();
		cmd.noCode = "0";
		cmd.radius = 1;
		String token = client.MD5Digest(client.MD5Digest(client.MD5Digest(password)));
		try {
			cmd.passwordToken = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			cmd.passwordToken = token;
		}
		cmd.clientIP = jucore.getSystemContext().getLocalIpAddress();
		client.SetupSuperPassword(0L, TAG_SETUP_SUPER_PASSWORD, cmd, 0L);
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
