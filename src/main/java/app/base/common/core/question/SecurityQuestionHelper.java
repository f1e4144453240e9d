package app.base.common.core.question;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.core.AppState;
import app.core.callback.CryptoHelper;
import app.crypto.AESKeyManager;
import app.model.net.AppPaths;
import app.util.DateTextUtil;
import app.util.Logger;
import app.util.device.KeyFileWriter;
import k.a.a.h.crypto.AesCipher;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;

/**
 * The security question of a new super password: sends, with the e-mail to link, the question
 * chosen (AppState.countryCode) and its answer (AppState.zone), each as a double MD5 the way the
 * super password screens send them (REST command 28, answered by LINK_EMAIL_REWRITE). It first
 * writes the key file (keys/keys.txt, a new 256-bit key wrapped as the e-mail screen's super
 * password step wraps it), which the upload after a successful answer sends to cloud storage.
 */
public final class SecurityQuestionHelper {

	private static final String TAG = "SecurityQuestionHelper";

	private SecurityQuestionHelper() {
	}

	public static void sendAnswer(IClientInstance client, Jucore jucore, Context context, String model) {
		AppState state = AppState.getInstance();
		JSONArray qas = new JSONArray();
		try {
			JSONObject qa = new JSONObject();
			qa.put("q", client.MD5Digest(client.MD5Digest(String.valueOf(state.countryCode))));
			qa.put("a", client.MD5Digest(client.MD5Digest(String.valueOf(state.zone))));
			qas.put(qa);
		} catch (JSONException e) {
			Logger.error(TAG, "secureQAs: " + e.getMessage());
		}
		try {
			AESKeyManager keys = new AESKeyManager();
			byte[] aesK128 = keys.generateAes128Key();
			byte[] pw3 = new CryptoHelper().encryptWithKey(Base64.encodeToString(aesK128, Base64.NO_WRAP),
					(DateTextUtil.randomAlphanumeric(16) + state.clientKeyC).getBytes(), state.portC, 256);
			new KeyFileWriter().writeKeyFile(AppPaths.keyDirectory, "keys.txt",
					Base64.encodeToString(new AesCipher().wrapKey(keys.generateAes256Key(), pw3), Base64.NO_WRAP));
		} catch (Exception e) {
			Logger.error(TAG, "key file: " + e.getMessage());
		}
		long userId = client.GetUserID();
		String args = "&deviceId=" + encode(client.CopyDeviceID())
				+ "&userId=" + userId
				+ "&token=" + encode(client.GetLoginToken())
				+ "&email=" + encode(state.email)
				+ "&secureQAs=" + encode(qas.toString())
				+ "&model=" + encode(model)
				+ "&clientIp=" + encode(jucore.getSystemContext().getLocalIpAddress());
		client.CommonRestCall(0L, 28, args, "linkEmail", userId);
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
}
