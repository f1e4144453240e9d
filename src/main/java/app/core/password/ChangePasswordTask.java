package app.core.password;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.core.AppState;
import app.model.net.SecureCookieIndex;
import app.util.CookieStore;
import k.a.a.h.crypto.AesCipher;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Types.DataStructs.ChangeSuperPasswordCmd;
import ws.cysano.im.ui.KexinApp;

/**
 * A login password change while a super password session is open: the server's password token
 * is rewritten from the old password to the new one first. Its answer comes back as the
 * MODIFY_SUPERPASSWORD_REWRITE broadcast, on which the screen changes the local password.
 */
public class ChangePasswordTask {

	/** The command tag the client callback routes to OnChangeSuperPasswordRewrite. */
	private static final int TAG_REWRITE = 29;

	public void changePassword(String newPassword, String oldPassword, Context context, IClientInstance client) {
		// As the super password's change screens keep them: the old password's double MD5 (the main
		// key's key until now) and the new password, under which the answer re-encrypts the main key.
		AppState.getInstance().userTitle = client.MD5Digest(client.MD5Digest(oldPassword));
		AppState.deviceName = newPassword;
		ChangeSuperPasswordCmd cmd = new ChangeSuperPasswordCmd();
		cmd.deviceId = client.CopyDeviceID();
		cmd.userId = client.GetUserID();
		cmd.token = client.GetLoginToken();
		cmd.oldPasswordToken = token(client, oldPassword);
		cmd.passwordToken = token(client, newPassword);
		// The account's secure cookie, its password token now the new password's double MD5, which
		// a forgotten password's reset gets back to open the main key.
		String cookie = CookieStore.getCookie(context);
		if (cookie != null) {
			String[] parts = cookie.split("\\.");
			parts[SecureCookieIndex.SECURE_COOKIE_PWD_TOKEN] = Base64.encodeToString(new AesCipher().encryptAesPkcs7(
					client.MD5Digest(client.MD5Digest(newPassword)).getBytes(), KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP);
			cookie = TextUtils.join(".", parts);
		}
		cmd.secureCookie = cookie;
		// PasswordModifyReceiver saves this cookie as the phone's on the server's answer.
		AppState.getInstance().nickname = cookie;
		cmd.radius = 1;
		client.ChangeSuperPassword(0L, TAG_REWRITE, cmd, cmd.userId);
	}

	/** The password as the server knows it: its triple MD5. */
	private static String token(IClientInstance client, String password) {
		return client.MD5Digest(client.MD5Digest(client.MD5Digest(password)));
	}
}
