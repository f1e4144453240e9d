/*
 * Screen where the signed-in user binds an email address to their account, which sends a "super
 * password" setup command to the client core. onCreate binds the views and loads location, the
 * saved email and the core client, and onResume registers the core callback and broadcast receiver
 * that report results. A valid email that matches any saved one starts setupSuperPassword, which
 * builds the email JSON, the security Q&A JSON and a dot-joined secure cookie of wrapped keys.
 * Static accessors take the activity as an argument and return its fields or run its methods.
 */
package ws.cysano.im.ui.my_account;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.core.AppState;
import k.a.a.h.crypto.AesCipher;
import k.a.a.h.timer.VerifyCodeGenerator;
import app.profile.CommandInfo;
import app.countrycode.Country;
import app.core.callback.CryptoHelper;
import app.crypto.AESKeyManager;
import app.model.net.AppPaths;
import app.account.listeners.SetupEmailClickListener;
import app.account.listeners.SetupEmailHandler;
import app.account.listeners.SetupEmailReceiver;
import app.util.device.KeyFileWriter;
import app.ui.dialog2.CustomDialog;
import app.util.AppInstalledUtil;
import app.util.CookieStore;
import app.util.DateTextUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.ToastUtil;

import org.json.JSONObject;
import org.json.simple.JSONArray;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SetupSuperPasswordCmd;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class SetupEmailActivity extends BaseActivity implements View.OnClickListener {
	public EditText emailInput;
	public Button confirmButton;
	public TextView accountTimeText;
	public Country settings;
	public LoadingDialog progressDialog = null;
	public double latitude;
	public double longitude;
	public String savedEmail;
	public boolean pendingSetup = false;
	public String pendingToken;
	public IClientInstance clientInstance;
	public Jucore core;
	/**
	 * Both are built with this activity at construction. The handler is given to the core callback
	 * in onResume, and the receiver is registered in onResume and unregistered in onPause.
	 */
	public Handler handler = new SetupEmailHandler(SetupEmailActivity.this);
	public BroadcastReceiver receiver = new SetupEmailReceiver(SetupEmailActivity.this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is passed back to this activity's caller before finishing.
		if (5 == requestCode) {
			if (RESULT_OK == resultCode) {
				this.setResult(RESULT_OK);
				finish();
			} else if (3 == resultCode) {
				emailInput.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_login_account_back_btn:
			SoftKeyboardUtil.hideSoftKeyboard(this);
			finish();
			break;
		case R.id.set_login_link_email_confirm_btn:
			String enteredEmail = emailInput.getText().toString().trim();
			// An entered email that differs from a non-empty saved one goes to confirm dialog 0,
			// whose continue button has a SetupEmailClickListener. An unchanged email, or one
			// entered when none is saved, is sent at once if AppState.isBusy is true, otherwise
			// dialog 4 is shown.
			if (isValidEmail(enteredEmail)) {
				if ((!DateTextUtil.isEmpty(savedEmail)) && (!savedEmail.equals(enteredEmail))) {
					showTipDialog(0);
				} else {
					if (AppState.getInstance().isBusy) {
						progressDialog.show();
						// The progress dialog opened here stays up until it is dismissed elsewhere
						// or in onDestroy.
						pendingToken = new VerifyCodeGenerator().generate();
						AppState.getInstance().model = enteredEmail;
						setupSuperPassword();
					} else {
						showTipDialog(4);
					}
				}
			} else {
				ToastUtil.showToast(this, R.string.my_account_login_email_tip);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.set_link_email);
		// bindViews must come first, because loadSettings writes the saved email into emailInput.
		bindViews();
		loadSettings();
	}

	@Override
	public void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed before super.onDestroy.
		if (progressDialog != null && progressDialog.isShowing()) {
			Dialog loadingDialog = progressDialog;
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		// Results from the core and broadcasts reach this screen only between onResume and
		// onPause. Both rely on core, which loadSettings sets during onCreate.
		core.unRegistInstCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The callback class depends on AppInstalledUtil.isVaultPackage. Both kinds forward to the
		// same handler.
		if (AppInstalledUtil.isVaultPackage(this)) {
			MyVaultClientInstCallback callback = new MyVaultClientInstCallback(this);
			callback.registHandler(handler);
			core.registInstCallback(callback);
		} else {
			MyClientInstCallback callback = new MyClientInstCallback(this);
			callback.registHandler(handler);
			core.registInstCallback(callback);
		}
		registerSetupReceiver();
	}

	public final void setupSuperPassword() {
		KexinApp application = (KexinApp) getApplication();
		AppState appState = AppState.getInstance();
		SetupSuperPasswordCmd cmd = new SetupSuperPasswordCmd();
		// Triple MD5 of the device name. It is sent as passwordToken and kept as
		// AppState.sessionToken, while pwdKey below is the double MD5.
		String tripleDeviceMd5 = clientInstance.MD5Digest(clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName)));
		cmd.deviceId = clientInstance.CopyDeviceID();
		cmd.userId = clientInstance.GetUserID();
		cmd.token = clientInstance.GetLoginToken();
		cmd.noCode = "0";
		try {
			cmd.json = URLEncoder.encode(buildEmailJson(), "utf-8");
			cmd.secureQAs = URLEncoder.encode(buildSecureQaJson(), "utf-8");
			cmd.passwordToken = URLEncoder.encode(tripleDeviceMd5, "utf-8");
			AppState.getInstance().sessionToken = tripleDeviceMd5;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();

		}
		// The cast truncates toward zero, so 31.9 becomes "31" and -0.5 becomes "0". The same
		// strings feed emailKey below.
		cmd.latitude = String.valueOf((long) latitude);
		cmd.longitude = String.valueOf((long) longitude);
		cmd.radius = 1;
		cmd.gpsHint = Base64.encodeToString(new AesCipher().encryptAesPkcs7(appState.brand.getBytes(), KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP);
		cmd.clientIP = core.getSystemContext().getLocalIpAddress();
		try {
			// A random key, wrapped under keys derived from the password token, the email hint and the key itself
			AESKeyManager mgr = new AESKeyManager();
			byte[] oneKey = mgr.generateAes128Key();
			String salt = DateTextUtil.randomAlphanumeric(16);
			CryptoHelper helper = new CryptoHelper();
			String pwdKey = clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName));
			byte[] aesKey64 = helper.deriveKey(pwdKey, (salt + appState.clientKeyA).getBytes(), appState.portA,
					256);
			String value64A = Base64.encodeToString(new AesCipher().encryptAesPkcs7(oneKey, aesKey64), Base64.URL_SAFE | Base64.NO_WRAP);
			String emailKey = emailInput.getText().toString().trim().toLowerCase() + "_" + cmd.latitude + "_"
					+ cmd.longitude + "_" + appState.countryCode + "_" + appState.zone;
			appState.clientKeyD = clientInstance.MD5Digest(emailKey);

			byte[] aesKey64B = helper.deriveKey(appState.clientKeyD, (salt + appState.clientKeyB).getBytes(), appState.portB, 256);
			String value64B = Base64.encodeToString(new AesCipher().encryptAesPkcs7(oneKey, aesKey64B), Base64.URL_SAFE | Base64.NO_WRAP);
			// A second random key is wrapped under a key derived from oneKey's Base64 text. It is
			// written only to keys.txt under AppPaths.keysDir and is never placed in the command.
			byte[] aesKey128 = mgr.generateAes256Key();
			String oneKeyBase64 = Base64.encodeToString(oneKey, Base64.NO_WRAP);
			byte[] aesKey64C = helper.deriveKey(oneKeyBase64, (salt + appState.clientKeyC).getBytes(), appState.portC, 256);
			String value128C = Base64.encodeToString(new AesCipher().wrapKey(aesKey128, aesKey64C), Base64.NO_WRAP);
			String part1 = "";
			String doubleDeviceMd5 = clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName));
			String keyFirst = Base64.encodeToString(new AesCipher().encryptAesPkcs7(doubleDeviceMd5.getBytes(), KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP);
			part1 = "version2.200." + keyFirst;
			String part2 = "algver1";
			String salt64 = salt;
			String part4 = value64A;
			String part5 = value64B;
			// part1 already holds dots, so splitting the cookie on "." gives seven pieces:
			// "version2", "200", keyFirst, "algver1", salt, value64A and value64B. The URL-safe
			// Base64 and the alphanumeric salt add no further dots.
			cmd.secureCookie = part1 + "." + part2 + "." + salt64 + "." + part4 + "." + part5;
			KeyFileWriter writer = new KeyFileWriter();
			writer.write(AppPaths.keysDir, "keys.txt", value128C);
			SettingDatabase.putString("encryptpasswordtoken",
					Base64.encodeToString(new AesCipher().encryptAesPkcs7(pwdKey.getBytes(), KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP), SetupEmailActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.info(
				"SetupSuperPassword",
				"deviceId =" + cmd.deviceId + ", userId=" + cmd.userId + ", json="
						+ cmd.json + ", gpsHint=" + cmd.gpsHint);

		// The command fields are stored under "setSuperPasswordCmd" and the cookie is saved before
		// the request goes out.
		CommandInfo commandInfo=new CommandInfo(cmd.json, cmd.gpsHint, cmd.secureCookie, cmd.passwordToken, cmd.secureQAs, cmd.latitude, cmd.longitude,
				clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName)));
		CookieStore.put(this,"setSuperPasswordCmd",commandInfo);

		CommandInfo  superPassword= (CommandInfo) CookieStore.get(this, "setSuperPasswordCmd");

		CookieStore.saveCookie(this,cmd.secureCookie);
		clientInstance.SetupSuperPassword(0L, 4, cmd, 0L);
	}

	/**
	 * Builds the json string containing the email.
	 */
	public final String buildEmailJson() {
		String locale = getResources().getConfiguration().locale.getCountry();
		// Parsed outside the try, so a non-numeric phoneCode throws NumberFormatException out of
		// this method instead of returning null.
		int outCode = Integer.parseInt(settings.phoneCode);
		long clientVersion = clientInstance.GetClientCoreVersion();

		String buffer = emailInput.getText().toString().trim().toLowerCase();
		String encryptedEmail = clientInstance.Encrypt(buffer);
		// email encrypted
		Logger.info("setsuperpassword---email", encryptedEmail);
		String emailMd5 = clientInstance.MD5Digest(buffer);

		int language;
		// The locale's country "CN" in any case gives language 1, and every other country gives 0.
		if (locale.equalsIgnoreCase("CN")) {
			language = 1;
		} else {
			language = 0;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("Email", buffer);
			try {
				// The return value of this encode is not kept, so "EmailEncrypt" holds the string
				// exactly as Encrypt returned it. The whole JSON is URL-encoded later in
				// setupSuperPassword.
				URLEncoder.encode(encryptedEmail, "utf-8");
				json.put("EmailEncrypt", encryptedEmail);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			json.put("EmailMd5", emailMd5);
			json.put("Language", language);
			json.put("CountryCode", outCode);
			json.put("ClientVersion", clientVersion);
			Log.i("JsonString :", json.toString());
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings({"unchecked"})
	public final String buildSecureQaJson() {
		AppState appState = AppState.getInstance();
		try {
			HashMap map = new org.json.simple.JSONObject();
			map.put("q", clientInstance.MD5Digest(clientInstance.MD5Digest(appState.countryCode)));
			map.put("a", clientInstance.MD5Digest(clientInstance.MD5Digest(appState.zone)));
			List list = new ArrayList<>();
			list.add(map);
			JSONArray array = new JSONArray();
			array.addAll(list);
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void loadSettings() {
		KexinApp application = (KexinApp) getApplication();
		// Reads the application's offsetX and offsetY as latitude and longitude.
		// setupSuperPassword later truncates them into the command and into the email-derived key.
		latitude = application.offsetX;
		longitude = application.offsetY;
		savedEmail = SettingDatabase.getString(SettingPrefs.bindedEmailKey, this);
		if (!DateTextUtil.isEmpty(savedEmail)) {
			emailInput.setText(savedEmail);
		}
		core = Jucore.getInstance();
		clientInstance = core.getClientInstance();
		progressDialog = new LoadingDialog(this);
		settings = PhoneCallUtil.detectDefaultCountry(this);
		// Records in settings that the account view was opened, each time the screen is created.
		SettingDatabase.putBoolean(SettingPrefs.clickInAccountViewKey, true, this);
	}

	public final void registerSetupReceiver() {
		// The receiver hears only these two actions, and only while the activity is resumed.
		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.SET_SUPERPASSWORD");
		filter.addAction("ws.cysano.im.model.constant.SET_SPACEURL");
		registerReceiver(receiver, filter);
	}

	public final void bindViews() {
		emailInput = (EditText) findViewById(R.id.set_login_link_email);
		confirmButton = (Button) findViewById(R.id.set_login_link_email_confirm_btn);
		accountTimeText = (TextView) findViewById(R.id.set_login_accout_time_tv);
	}

	public final void showTipDialog(int index) {
		// Nothing is shown once the activity is finishing. Indices 3, 5 and any above 7 fall
		// through the switch and show nothing.
		if (isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(this);
		switch (index) {
		case 0:
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.Key_5267_new_email_set_note);
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.setPositiveButton(R.string.private_continue, new SetupEmailClickListener(SetupEmailActivity.this));
			dialog.show();
			break;
		case 1:
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.my_account_login_duplicate_email);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 2:
			dialog.setTitle(R.string.Key_5166_tips);
			dialog.showMessageResource(R.string.my_account_login_duplicate_email);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 4:
			dialog.setTitle(R.string.my_account_login_connection_out);
			dialog.showMessageResource(R.string.my_account_login_connection_check);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 6:
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.my_account_show_protect);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 7:
			dialog.setTitle(R.string.error);
			dialog.showMessageResource(R.string.my_account_show_operate_fail);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		}
	}

	public final boolean isValidEmail(String email) {
		boolean isValid = false;
		String expression = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	public static LoadingDialog getProgressDialog(SetupEmailActivity activity) {
		return activity.progressDialog;
	}

	public static void showTipFrom(SetupEmailActivity activity, int index) {
		activity.showTipDialog(index);
	}

	public static EditText getEmailInput(SetupEmailActivity activity) {
		return activity.emailInput;
	}

	public static Button getConfirmButton(SetupEmailActivity activity) {
		return activity.confirmButton;
	}

	public static TextView getAccountTimeText(SetupEmailActivity activity) {
		return activity.accountTimeText;
	}

	public static String getSavedEmail(SetupEmailActivity activity) {
		return activity.savedEmail;
	}

	public static void submitSuperPassword(SetupEmailActivity activity) {
		activity.setupSuperPassword();
	}

	public static IClientInstance getClientInstance(SetupEmailActivity activity) {
		return activity.clientInstance;
	}
}
