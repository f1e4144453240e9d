package app.base.common.core.question;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.core.AppState;
import k.a.a.h.crypto.AesCipher;
import app.util.CookieStore;
import app.util.Logger;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.my_account.bindEmail.NewSetupEmailActivity;

/**
 * The security question of a new super password: sends, with the e-mail to link, the question
 * chosen (AppState.countryCode) and its answer (AppState.zone), each as a double MD5 the way the
 * super password screens send them (REST command 28, answered by LINK_EMAIL_REWRITE), the place
 * (the device's, where no place screen has found it yet) and its hint as that step keeps them with
 * the super password (the reset asks for the hint back and checks the place), and the
 * account's secure cookie, made and kept as the e-mail screen's super password step makes it (which
 * also writes the key file the upload after a successful answer sends to cloud storage).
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
		KexinApp app = (KexinApp) context.getApplicationContext();
		if (app.offsetX == 0 && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			// No place screen has found the device in this start: its last known place, kept as those screens keep a fix.
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location here = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (here != null) {
				app.offsetX = Math.ceil((here.getLatitude() + 90.0) / 0.0018);
				app.offsetY = Math.ceil((here.getLongitude() + 180.0) / 0.0018);
			}
		}
		String latitude = String.valueOf((long) app.offsetX);
		String longitude = String.valueOf((long) app.offsetY);
		String secureCookie = NewSetupEmailActivity.buildSecureCookie(context, client, state.email, latitude, longitude);
		// The place's hint, kept with the super password as the e-mail screen's super password step keeps it.
		String gpsHint = Base64.encodeToString(new AesCipher().encryptAesPkcs7(state.brand.getBytes(), KexinApp.dataBlob),
				Base64.URL_SAFE | Base64.NO_WRAP);
		CookieStore.putSecureCookie(context, secureCookie);
		long userId = client.GetUserID();
		String args = "&deviceId=" + encode(client.CopyDeviceID())
				+ "&userId=" + userId
				+ "&token=" + encode(client.GetLoginToken())
				+ "&email=" + encode(state.email)
				+ "&secureQAs=" + encode(qas.toString())
				+ "&secureCookie=" + encode(secureCookie)
				+ "&gpsHint=" + encode(gpsHint)
				+ "&latitude=" + latitude
				+ "&longitude=" + longitude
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
