/*
 * Screen where the user enters an email to bind, which starts the super-password setup. A confirm
 * tap validates the address. If AppState reports busy, it asks the client core whether the email
 * is already activated; otherwise it shows a connection dialog. Results arrive through the
 * instance callback that onResume registers with handler. MessageHandler then dismisses the
 * loading dialog and either shows a result dialog or opens the security-question screen. A setup
 * result of 0 runs submitSuperPassword, which builds the command from email JSON, the hashed
 * question and answer, rounded location, an encrypted brand hint and a secure cookie.
 */
package ws.cysano.im.ui.my_account.bindEmail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.profile.CommandInfo;
import app.core.AppState;
import app.core.callback.CryptoHelper;
import app.crypto.AESKeyManager;
import k.a.a.h.timer.VerifyCodeGenerator;
import app.countrycode.Country;
import app.ui.dialog2.CustomDialog;
import app.account.listeners.bindemail.NewSetupEmailReceiver;
import app.account.listeners.bindemail.NewSetupEmailUnregisterListener;
import app.util.PhoneCallUtil;
import app.util.SoftKeyboardUtil;
import app.util.DateTextUtil;
import app.util.ToastUtil;
import app.util.AppInstalledUtil;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.CookieStore;
import app.util.device.KeyFileWriter;
import app.model.net.AppPaths;
import k.a.a.h.crypto.AesCipher;
import app.analytics.GaReporter;
import app.broadcast.BroadcastActions;

import org.json.JSONObject;
import org.json.simple.JSONArray;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.CbImplement.vault.MyVaultClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.SetupSuperPasswordCmd;
import ws.cysano.im.ui.KexinApp;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

public class NewSetupEmailActivity extends BaseActivity implements View.OnClickListener {

	public EditText emailInput;
	public Button confirmButton;
	public TextView accountTimeView;
	public TextView closeTextView;
	public Button backButton;
	public Jucore jucore;
	public IClientInstance clientInstance;

	/**
	 * Copied from the application in initData; submitSuperPassword truncates both to whole numbers
	 * before sending.
	 */
	public double latitude;
	public double longitude;
	public String randomSalt;
	public boolean isPending = false;
	/**
	 * Bound email read from settings in initData; when non-empty it prefills the input.
	 */
	public String savedEmail;
	public LoadingDialog progressDialog = null;
	public Country country;

	/**
	 * Gets core results only while the callback registered in onResume holds it.
	 */
	public Handler handler = new MessageHandler(this);

	public BroadcastReceiver receiver = new NewSetupEmailReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_link_email_new);
		// initViews must run first, because initData writes the saved email into emailInput.
		initViews();
		initData();
	}

	@Override
	public void onDestroy() {
		// Dismissing a still-showing dialog before destruction avoids Android's leaked-window
		// error.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so core results reach handler only while this
		// screen is in the foreground.
		jucore.unRegistInstCallback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The callback class depends on the installed package, but both get the same handler, so
		// message handling is identical.
		if (AppInstalledUtil.isVaultPackage(NewSetupEmailActivity.this)) {
			MyVaultClientInstCallback call = new MyVaultClientInstCallback(this);
			call.registHandler(handler);
			jucore.registInstCallback(call);
		} else {
			MyClientInstCallback call = new MyClientInstCallback(this);
			call.registHandler(handler);
			jucore.registInstCallback(call);
		}
	}

	public final void initViews() {
		emailInput = (EditText) findViewById(R.id.set_login_link_email);
		confirmButton = (Button) findViewById(R.id.set_login_link_email_confirm_btn);
		accountTimeView = (TextView) findViewById(R.id.set_login_accout_time_tv);
		closeTextView = (TextView) findViewById(R.id.new_link_email_first_top_close_textview);
		backButton = (Button) findViewById(R.id.set_login_account_back_btn);
	}

	public final void initData() {
		KexinApp app = (KexinApp) getApplication();
		latitude = app.offsetX;
		longitude = app.offsetY;

		savedEmail = SettingDatabase.getSetting(SettingPrefs.bindedEmailKey, this);
		if (!DateTextUtil.isEmpty(savedEmail)) {
			emailInput.setText(savedEmail);
		}
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		progressDialog = new LoadingDialog(this);

		// Both checkActivation and buildEmailJson parse country.phoneCode with Integer.parseInt,
		// so a non-numeric code throws NumberFormatException there.
		country = PhoneCallUtil.detectDefaultCountry(this);

		SettingDatabase.saveSetting(SettingPrefs.clickInAccountViewKey, true, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Launched with the "fromConfirm" extra, the screen offers the close text instead of the
		// back button; the null check covers views that were not found.
		if (getIntent().hasExtra("fromConfirm")) {
			if (closeTextView != null && backButton != null) {
				closeTextView.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_link_email_first_top_close_textview:
			// The broadcast goes out before finishing, so receivers of that action can react as
			// this screen closes.
			BroadcastActions.sendBroadcast("action_new_link_email_activity_close_btn", this);
			finish();
			break;
		case R.id.set_login_account_back_btn:
			SoftKeyboardUtil.hideSoftKeyboard(this);
			finish();
			break;
		case R.id.set_login_link_email_confirm_btn:
			// Validation uses the trimmed text with its case kept; checkActivation and the JSON
			// builders lowercase it again themselves.
			String email = emailInput.getText().toString().trim();
			if (!isValidEmail(email)) {
				ToastUtil.showToast(this, R.string.my_account_login_email_tip);
				return;
			}

			// The busy path shows the loading dialog and sends the activation check, whose answer
			// is handled by MessageHandler; otherwise dialog code 4 reports a connection problem.
			if (AppState.getInstance().isBusy) {
				progressDialog.show();
				randomSalt = new VerifyCodeGenerator().generate();
				checkActivation();
			} else {
				showDialogForCode(4);
			}
			break;
		default:
			break;
		}
	}

	public final boolean isValidEmail(String email) {
		boolean mark = true;
		String strPattern = "^[a-z0-9A-Z](?:[-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = null;
		Matcher m = null;
		p = Pattern.compile(strPattern);
		m = p.matcher(email);
		if (!m.matches()) {
			mark = false;
		}
		return mark;
	}

	public final void checkActivation() {
		// The device id from the core is sent as the uuid, with check type 1 and the country
		// calling code parsed as an int.
		String deviceId = Jucore.getInstance().getClientInstance().GetDeviceID("", 0);
		String uuid = deviceId;
		String email = emailInput.getText().toString().trim().toLowerCase();

		clientInstance.CheckActivaterUser(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(), 1,
				Integer.parseInt(country.phoneCode), uuid, "com.kexing.im", email);
	}

	/**
	 * Builds the email part of the setup command from the lowercased email, its core-encrypted
	 * form and its MD5 digest. It adds language 1 when the locale country is "CN" in any case (so
	 * "cn" gives 1, "US" gives 0), the calling code and the core version. Returns null if building
	 * the JSON throws.
	 */
	public final String buildEmailJson() {
		String languageString = getResources().getConfiguration().locale.getCountry();
		int countryCode = Integer.parseInt(country.phoneCode);
		long version = clientInstance.GetClientCoreVersion();
		String def_email = emailInput.getText().toString().trim().toLowerCase();
		String email = clientInstance.Encrypt(def_email);

		Logger.info("setsuperpassword---email", email);
		String emailMd5 = clientInstance.MD5Digest(def_email);
		int language;
		if (languageString.equalsIgnoreCase("CN")) {
			language = 1;
		} else {
			language = 0;
		}
		try {
			JSONObject jso = new JSONObject();
			jso.put("Email", def_email);
			try {
				String emailEncode = URLEncoder.encode(email, "utf-8");
				jso.put("EmailEncrypt", email);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			jso.put("EmailMd5", emailMd5);
			jso.put("Language", language);
			jso.put("CountryCode", countryCode);
			jso.put("ClientVersion", version);
			Log.i("JsonString :", jso.toString());
			return jso.toString();
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Produces a one-element array [{"q":…,"a":…}]. The question index and answer come from
	 * AppState, where the question screen's submitAnswer left them, and each is MD5-hashed twice.
	 * The q value has the same form as the "question" setting saved there. Returns null on any
	 * exception.
	 */
	public final String buildSecurityQAJson() {
		AppState appState = AppState.getInstance();
		try {
			String question = clientInstance.MD5Digest(clientInstance.MD5Digest(appState.countryCode));
			String answer = clientInstance.MD5Digest(clientInstance.MD5Digest(appState.zone));
			org.json.simple.JSONObject json = new org.json.simple.JSONObject();
			json.put("q", question);
			json.put("a", answer);
			List<org.json.simple.JSONObject> list = new ArrayList<org.json.simple.JSONObject>();
			list.add(json);
			JSONArray array = new JSONArray();
			array.addAll(list);
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Static, and holding the activity only through a SoftReference, so queued messages do not pin
	 * the activity; messages are dropped once it is gone or finishing.
	 */
	private static class MessageHandler extends Handler {
		public SoftReference<NewSetupEmailActivity> activityRef;

		public MessageHandler(NewSetupEmailActivity activity) {
			activityRef = new SoftReference<NewSetupEmailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final NewSetupEmailActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
				// activation check result
				case 27:
					if (NewSetupEmailActivity.getProgressDialog(activity) != null
							&& NewSetupEmailActivity.getProgressDialog(activity).isShowing()) {
						NewSetupEmailActivity.getProgressDialog(activity).dismiss();
					}

					// An arg1 of 0 shows dialog 1 (duplicate email). Any other value stores the
					// lowercased email in AppState and opens the question screen with request code
					// 5, which onActivityResult handles.
					if (msg.arg1 == 0) {

						NewSetupEmailActivity.showResultDialog(activity, 1);
						GaReporter.logEventIfNotNull(activity, "bind email", "已经绑定到其他用户", null, 0L);

					} else {
						AppState appState = AppState.getInstance();
						appState.email = NewSetupEmailActivity.getEmailInput(activity).getText().toString().trim().toLowerCase();
						Intent intent = new Intent(activity, NewSuperPasswordSecurityQuestionActivity.class);
						activity.startActivityForResult(intent, 5);
					}
					break;
				// super password setup result
				case 32:
					if (NewSetupEmailActivity.getProgressDialog(activity) != null
							&& NewSetupEmailActivity.getProgressDialog(activity).isShowing()) {
						NewSetupEmailActivity.getProgressDialog(activity).dismiss();
					}
					int sbCode = msg.arg1;

					// An arg1 of 0 clears the stored bound email and submits the super password.
					// Code 60320 shows dialog 6; every other non-zero code shows dialog 7.
					if (msg.arg1 == 0) {
						SettingDatabase.saveSetting(SettingPrefs.bindedEmailKey, "", activity);
						NewSetupEmailActivity.triggerSetupSuperPassword(activity);
					} else {
						if (sbCode == 60320) {
							NewSetupEmailActivity.showResultDialog(activity, 6);
							// Leaving the switch here keeps dialog 7 from also appearing for
							// 60320.
							break;

						}

						NewSetupEmailActivity.showResultDialog(activity, 7);
					}

					break;
				// countdown tick
				case 60:
					// arg1 carries the remaining seconds, shown as plain digits.
					int second = msg.arg1;
					NewSetupEmailActivity.getAccountTimeView(activity).setText(String.valueOf(second));
					break;
				// enable the confirm button
				case 50:
					NewSetupEmailActivity.getConfirmButton(activity).setVisibility(View.VISIBLE);
					break;
				// Code 16 is deliberately ignored; code 30 closes the screen.
				case 16:
					break;
				case 30:
					activity.finish();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 5 is the question screen. Its OK result is passed on to this screen's caller
		// before finishing, and result 3 clears the email so another can be entered.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == 3) {
				emailInput.setText("");
			}
		}
	}

	/**
	 * Requires both JSON builders to return non-null, since URLEncoder.encode rejects null and
	 * only UnsupportedEncodingException is caught. The password token is the device name
	 * MD5-hashed three times. The URL-encoded form goes into the command, and the raw token goes
	 * to AppState.sessionToken.
	 */
	public final void submitSuperPassword() {

		KexinApp app = (KexinApp) getApplication();
		AppState appState = AppState.getInstance();
		SetupSuperPasswordCmd cmd = new SetupSuperPasswordCmd();
		String passwordToken = clientInstance.MD5Digest(clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName)));
		cmd.deviceId = clientInstance.CopyDeviceID();
		cmd.userId = clientInstance.GetUserID();
		cmd.token = clientInstance.GetLoginToken();
		cmd.noCode = "0";
		try {
			// 首先对以后做的字段进行编码

			String email = buildEmailJson();

			String secRets = buildSecurityQAJson();
			String secRetString = URLEncoder.encode(secRets, "utf-8");
			String emailString = URLEncoder.encode(email, "utf-8");
			String passString = URLEncoder.encode(passwordToken, "utf-8");

			// 转码

			cmd.secureQAs = secRetString;
			cmd.json = emailString;
			cmd.passwordToken = passString;

			AppState.getInstance().sessionToken = passwordToken;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 地理位置
		cmd.latitude = String.valueOf((long) (latitude));
		cmd.longitude = String.valueOf((long) (longitude));
		cmd.radius = 1;

		// 加密的gpshint
		String gpsBrand = appState.brand;
		// Brand bytes and KexinApp.dataBlob go through AES/PKCS7, then URL-safe, unwrapped Base64
		// for the gps hint.
		String gpsString = Base64.encodeToString(new AesCipher().encryptAesPkcs7(gpsBrand.getBytes(), KexinApp.dataBlob), Base64.URL_SAFE | Base64.NO_WRAP);
		cmd.gpsHint = gpsString;
		cmd.clientIP = jucore.getSystemContext().getLocalIpAddress();

		// secureCookie加密
		cmd.secureCookie = buildSecureCookie(this, clientInstance, emailInput.getText().toString().trim().toLowerCase(), cmd.latitude,
				cmd.longitude);

		Logger.info("SetupSuperPassword", "deviceId =" + cmd.deviceId + ", userId=" + cmd.userId + ", json="
				+ cmd.json + ", gpsHint=" + cmd.gpsHint);
		// Saves a copy of the command fields under "setSuperPasswordCmd". The last field is the
		// device name hashed twice, the same value buildSecureCookie uses as its first key. The
		// secure cookie is stored before the setup call is sent.
		CookieStore.putValue(this, "setSuperPasswordCmd", new CommandInfo(cmd.json, cmd.gpsHint, cmd.secureCookie, cmd.passwordToken,
				cmd.secureQAs, cmd.latitude, cmd.longitude, clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName))));

		CommandInfo getCmd = (CommandInfo) CookieStore.getValue(this, "setSuperPasswordCmd");
		CookieStore.putSecureCookie(this, cmd.secureCookie);
		clientInstance.SetupSuperPassword(0L, 4, cmd, 0L);

	}

	/**
	 * The secure cookie of a new super password ("version2.200.", the password token under the data key,
	 * "algver1", the salt and the key wrapped twice), as the server keeps it; writes the key file and
	 * keeps the password token. Null if the keys can't be made.
	 */
	public static String buildSecureCookie(Context context, IClientInstance clientInstance, String email, String latitude,
			String longitude) {
		AppState appState = AppState.getInstance();
		String secureCookie = null;
		try {

			// 首先，产生一个AES的key
			AESKeyManager aesK128Manager = new AESKeyManager();
			// A fresh 128-bit key per call; it encrypts PW1 and PW2 below, and its Base64 form is
			// the key for PW3.
			byte aesK128[] = aesK128Manager.generateAes128Key();

			// 1.产生salt
			String pwdSalt = DateTextUtil.randomAlphanumeric(16);

			// 2.采用256的模式计算PW1,
			CryptoHelper helper = new CryptoHelper();
			// The device name MD5-hashed twice; it is the key for PW1 and, encrypted, is saved as
			// "encryptpasswordtoken" below.
			String pwEncryptKey = clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName));
			byte[] passwordOrg = (pwdSalt + appState.clientKeyA).getBytes();
			String timeAndLocation = email + "_" + latitude + "_" + longitude + "_"
					+ appState.countryCode + "_" + appState.zone;
			byte[] PW1 = helper.encryptWithKey(pwEncryptKey, passwordOrg, appState.portA, 256);

			String AW1 = Base64.encodeToString(new AesCipher().encryptAesPkcs7(aesK128, PW1), Base64.URL_SAFE | Base64.NO_WRAP);

			// 2.计算PW2
			appState.clientKeyD = clientInstance.MD5Digest(timeAndLocation);

			String encryptKey = appState.clientKeyD;
			byte[] PWOrg2 = (pwdSalt + appState.clientKeyB).getBytes();
			byte[] PW2 = helper.encryptWithKey(encryptKey, PWOrg2, appState.portB, 256);

			String AW2 = Base64.encodeToString(new AesCipher().encryptAesPkcs7(aesK128, PW2), Base64.URL_SAFE | Base64.NO_WRAP);
			// 3.计算PW3
			byte[] aesK256 = aesK128Manager.generateAes256Key();
			String encryptKey2 = Base64.encodeToString(aesK128, Base64.NO_WRAP);
			byte[] PWOrg3 = (pwdSalt + appState.clientKeyC).getBytes();
			byte[] PW3 = helper.encryptWithKey(encryptKey2, PWOrg3, appState.portC, 256);

			// Only the wrapped 256-bit key goes to the key file; it is not part of the cookie.
			String AW3 = Base64.encodeToString(new AesCipher().wrapKey(aesK256, PW3), Base64.NO_WRAP);

			// 4.cookie PW
			String cookiePWKey = clientInstance.MD5Digest(clientInstance.MD5Digest(AppState.deviceName));

			String cookiePW = Base64.encodeToString(new AesCipher().encryptAesPkcs7(cookiePWKey.getBytes(), KexinApp.dataBlob),
					Base64.URL_SAFE | Base64.NO_WRAP);

			// W3的路径以及文件名
			String fileFolder = AppPaths.keyDirectory;
			String fileBase = "keys.txt";

			// The URL-safe Base64 alphabet has no '.', and the salt is alphanumeric, so the dots
			// split the cookie into unambiguous fields.
			secureCookie = "version2.200." + cookiePW + ".algver1." + pwdSalt + "." + AW1 + "." + AW2;

			// The cookie is assigned before the file is written, so a failure here or in the token
			// save still returns the cookie.
			new KeyFileWriter().writeKeyFile(fileFolder, fileBase, AW3);

			// 将password的token存储
			byte[] passbytes = new AesCipher().encryptAesPkcs7(pwEncryptKey.getBytes(), KexinApp.dataBlob);
			String passWEncrypt = Base64.encodeToString(passbytes, Base64.URL_SAFE | Base64.NO_WRAP);
			SettingDatabase.saveSetting("encryptpasswordtoken", passWEncrypt, context);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return secureCookie;
	}

	/**
	 * These static helpers give MessageHandler and other classes access to the activity's members
	 * and methods.
	 */
	public static void triggerSetupSuperPassword(NewSetupEmailActivity newSetupEmailActivity) {
		newSetupEmailActivity.submitSuperPassword();
	}

	public static String getSavedEmail(NewSetupEmailActivity newSetupEmailActivity) {
		return newSetupEmailActivity.savedEmail;
	}

	public static EditText getEmailInput(NewSetupEmailActivity newSetupEmailActivity) {
		return newSetupEmailActivity.emailInput;
	}

	public static LoadingDialog getProgressDialog(NewSetupEmailActivity newSetupEmailActivity) {
		return newSetupEmailActivity.progressDialog;
	}

	public static Button getConfirmButton(NewSetupEmailActivity newSetupEmailActivity) {
		return newSetupEmailActivity.confirmButton;
	}

	public static TextView getAccountTimeView(NewSetupEmailActivity newSetupEmailActivity) {
		return newSetupEmailActivity.accountTimeView;
	}

	public static IClientInstance getClientInstance(NewSetupEmailActivity newSetupEmailActivity) {
		return newSetupEmailActivity.clientInstance;
	}

	public static void showResultDialog(NewSetupEmailActivity activity, int errorCode) {
		activity.showDialogForCode(errorCode);
	}

	/**
	 * Does nothing once the activity is finishing. Codes 1 and 2 both show the duplicate-email
	 * text under different titles. Code 0 asks for confirmation, with
	 * NewSetupEmailUnregisterListener on continue. Unknown codes build a dialog but never show it.
	 */
	public final void showDialogForCode(int messageId) {
		if (isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(this);
		switch (messageId) {
		case 4:
			dialog.setTitle(R.string.my_account_login_connection_out);
			dialog.showMessageResource(R.string.my_account_login_connection_check);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 1:
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.my_account_login_duplicate_email);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 7:
			dialog.setTitle(R.string.error);
			dialog.showMessageResource(R.string.my_account_show_operate_fail);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();

			break;
		case 2:
			dialog.setTitle(R.string.Key_5166_tips);
			dialog.showMessageResource(R.string.my_account_login_duplicate_email);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 6:
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.my_account_show_protect);
			dialog.showSingleButton(R.string.ok, null);
			dialog.show();
			break;
		case 0:
			dialog.setTitle(R.string.info);
			dialog.showMessageResource(R.string.Key_5267_new_email_set_note);
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.setPositiveButton(R.string.private_continue, new NewSetupEmailUnregisterListener(NewSetupEmailActivity.this));
			dialog.show();
			break;

		default:
			break;
		}

	}

}
