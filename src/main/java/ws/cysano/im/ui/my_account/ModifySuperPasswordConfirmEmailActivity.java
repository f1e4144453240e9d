package ws.cysano.im.ui.my_account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.account.listeners.ModifySuperPasswordConfirmClick;
import app.account.listeners.ModifySuperPasswordDialogClick;
import app.account.listeners.ModifySuperPasswordHandler;
import app.account.listeners.ModifySuperPasswordReceiver;
import app.account.listeners.ModifySuperPasswordToggleClick;
import app.core.AppState;
import app.core.session.SessionState;
import app.countrycode.Country;
import app.profile.ResetPasswordCmd;
import app.telvivex.db.AccountApi;
import app.telvivex.db.SettingDatabase;
import app.telvivex.db.SettingPrefs;
import app.ui.dialog2.CustomDialog;
import app.util.CookieStore;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PhoneCallUtil;
import k.a.a.h.crypto.AesKeyCipher;
import k.a.a.h.timer.EmailConfirmTimer;

import ws.cysano.im.JucoreAdp.CbImplement.MyClientInstCallback;
import ws.cysano.im.JucoreAdp.ClientInst.IClientInstance;
import ws.cysano.im.JucoreAdp.Jucore;
import ws.cysano.im.JucoreAdp.ResponseTimeout.CmdCookieAndTag;
import ws.cysano.im.JucoreAdp.Types.DataStructs.PingRespond;
import ws.cysano.im.ui.login_registe.WelcomeActivity;
import ws.cysano.im.ui.view.BaseActivity;
import ws.cysano.sentry.R;

/**
 * The super password is being set anew: it takes effect once the email linked to the account is
 * confirmed (the link sent there). The screen checks the confirmation (a tap, or EmailConfirmTimer
 * while connected), sends the link again, or switches the protection off (the setup is
 * cancelled). Requests that need the connection connect first; ModifySuperPasswordHandler sends
 * them once connected and ModifySuperPasswordReceiver handles the answers.
 */
public class ModifySuperPasswordConfirmEmailActivity extends BaseActivity implements View.OnClickListener {
	public LoadingDialog progressDialog;
	public TextView emailText;
	public EmailToggle emailToggle;
	public AppState appState;
	public Jucore jucore;
	public IClientInstance clientInstance;
	public Country country;
	/** Set while a connection is made for the link request or for the cancel request. */
	public boolean confirmRequested;
	public boolean cancelRequested;
	/** The confirmation check was asked for by a tap (its failure is shown). */
	public boolean setupRequested;
	/** The screen is part of recovering the account (AppState.isSwitching when it opened). */
	public boolean recoverRequested;
	public boolean switchingOn;
	public boolean switchingOff;
	public Handler handler = new ModifySuperPasswordHandler(this);
	public BroadcastReceiver receiver = new ModifySuperPasswordReceiver(this);

	/** The toggle of the protection: on keeps the new super password, off cancels its setup. */
	public static class EmailToggle extends ToggleButton {
		public EmailToggle(Context context) {
			super(context);
		}

		public EmailToggle(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public boolean isOn() {
			return isChecked();
		}
	}

	public static LoadingDialog getProgressDialog(ModifySuperPasswordConfirmEmailActivity activity) {
		return activity.progressDialog;
	}

	public static AppState getAppState(ModifySuperPasswordConfirmEmailActivity activity) {
		return activity.appState;
	}

	public static EmailToggle getEmailToggle(ModifySuperPasswordConfirmEmailActivity activity) {
		return activity.emailToggle;
	}

	public static boolean isConfirmRequested(ModifySuperPasswordConfirmEmailActivity activity) {
		return activity.confirmRequested;
	}

	public static void setConfirmRequested(ModifySuperPasswordConfirmEmailActivity activity, boolean requested) {
		activity.confirmRequested = requested;
	}

	public static boolean isCancelRequested(ModifySuperPasswordConfirmEmailActivity activity) {
		return activity.cancelRequested;
	}

	public static void setCancelRequested(ModifySuperPasswordConfirmEmailActivity activity, boolean requested) {
		activity.cancelRequested = requested;
	}

	public static boolean isSetupRequested(ModifySuperPasswordConfirmEmailActivity activity) {
		return activity.setupRequested;
	}

	public static void setSetupRequested(ModifySuperPasswordConfirmEmailActivity activity, boolean requested) {
		activity.setupRequested = requested;
	}

	public static boolean isRecoverRequested(ModifySuperPasswordConfirmEmailActivity activity) {
		return activity.recoverRequested;
	}

	public static void setSwitchingOn(ModifySuperPasswordConfirmEmailActivity activity, boolean on) {
		activity.switchingOn = on;
	}

	public static void setSwitchingOff(ModifySuperPasswordConfirmEmailActivity activity, boolean off) {
		activity.switchingOff = off;
	}

	/** Asks whether the email is confirmed (answered as GET.CONFIRMED_EMAIL). */
	public static void requestConfirmEmail(ModifySuperPasswordConfirmEmailActivity activity) {
		activity.setupRequested = true;
		ResetPasswordCmd cmd = (ResetPasswordCmd) CookieStore.loadObject(activity, "reSetSuperPasswordCmd");
		long userId = cmd != null ? cmd.userId : activity.clientInstance.GetUserID();
		activity.clientInstance.checkEmailConfirmed(0L, 12, activity.clientInstance.CopyDeviceID(), userId);
	}

	/**
	 * Sends the request of the toggle: switching off cancels the super password setup (answered
	 * as CANCEL.SET_SUPER_PASSWORD), switching on sends the confirmation link to the email again.
	 */
	public static void linkEmail(ModifySuperPasswordConfirmEmailActivity activity) {
		if (activity.switchingOff) {
			activity.switchingOff = false;
			activity.clientInstance.CancelSetupSuperPassword(0L, 5, activity.clientInstance.CopyDeviceID(), 0L);
			return;
		}
		activity.switchingOn = false;
		String countryCode = activity.getResources().getConfiguration().locale.getCountry();
		int isChina = countryCode.equalsIgnoreCase("CN") ? 1 : 0;
		int phoneCode = 0;
		try {
			phoneCode = Integer.parseInt(activity.country.phoneCode);
		} catch (Exception e) {
			Logger.error("ModifySuperPasswordConfirmEmailActivity", "linkEmail: " + e.getMessage());
		}
		activity.clientInstance.LinkEmailAccount(CmdCookieAndTag.getIncCmdCookie(), CmdCookieAndTag.getIncCmdTag(),
				activity.emailText.getText().toString().trim().toLowerCase(), "", phoneCode, isChina);
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}

	public static void sendSwitchOnRequest(ModifySuperPasswordConfirmEmailActivity activity) {
		if (AppState.getInstance().isBusy) {
			linkEmail(activity);
		} else {
			activity.confirmRequested = true;
			activity.connect();
		}
	}

	public static void sendSwitchOffRequest(ModifySuperPasswordConfirmEmailActivity activity) {
		if (AppState.getInstance().isBusy) {
			linkEmail(activity);
		} else {
			activity.cancelRequested = true;
			activity.connect();
		}
	}

	/** The email is still not confirmed while the account is recovered: the help to resend it. */
	public static void recoverCloud(ModifySuperPasswordConfirmEmailActivity activity) {
		activity.recoverRequested = false;
		activity.openEmailHelp();
	}

	public static void showTipFrom(ModifySuperPasswordConfirmEmailActivity activity, int key) {
		showDialog(activity, key);
	}

	/** 2: no connection, 5: the email is not confirmed yet (OK waits for the next check). */
	public static void showDialog(ModifySuperPasswordConfirmEmailActivity activity, int key) {
		if (activity.isFinishing()) {
			return;
		}
		CustomDialog dialog = new CustomDialog(activity);
		switch (key) {
			case 2:
				dialog.setTitle(R.string.my_account_login_connection_out);
				dialog.showMessageResource(R.string.my_account_login_connection_check);
				dialog.showSingleButton(R.string.ok, null);
				dialog.show();
				break;
			case 5:
				dialog.setTitleText(activity.getString(R.string.Key_5130_set_email_confirm_title));
				dialog.showMessage(activity.getString(R.string.Key_5139_set_email_confirm_warning_content));
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.setPositiveButton(R.string.more_activity_rate_ok, new ModifySuperPasswordDialogClick(activity));
				dialog.show();
				break;
			default:
				break;
		}
	}

	/** The setup is cancelled: the app goes on (through the welcome screen if nothing is below). */
	public static void onSuperPasswordDone(ModifySuperPasswordConfirmEmailActivity activity) {
		activity.setResult(RESULT_OK);
		if (activity.isTaskRoot()) {
			activity.startActivity(new Intent(activity, WelcomeActivity.class));
		}
		activity.finish();
	}

	/**
	 * The email is confirmed: the new super password holds, and the success screen follows. After a
	 * forgotten super password's reset, as the e-mail help screen does once the e-mail is confirmed
	 * (EmailReceiveActivity.finishSetupWithPassword): the main key kept under the old one (whose token
	 * the reset got back) is kept under the new one, which opens the account where it is the login
	 * password too.
	 */
	public void reloadSettings(Context context) {
		ResetPasswordCmd resetCmd = (ResetPasswordCmd) CookieStore.loadObject(this, "reSetSuperPasswordCmd");
		if (resetCmd != null) {
			AesKeyCipher cipher = new AesKeyCipher();
			byte[] mainKey = cipher.decryptFromBase64(resetCmd.region, AccountApi.getEncryptedMainKey(this));
			if (mainKey != null) {
				if (SessionState.isActive()) {
					SessionState.storeSession(this, appState.email, mainKey);
				}
				AccountApi.saveEncryptedMainKey(this, cipher.encryptToBase64(resetCmd.doubleMd5Password, mainKey));
			}
		}
		EmailConfirmTimer.getInstance().cancelTimer();
		SettingDatabase.saveSetting(SettingPrefs.isReSettingSuperPasswordKey, false, context);
		SettingDatabase.saveSetting(SettingPrefs.cmnImageLoadedKey, false, context);
		Intent intent = new Intent(this, SetSuperPasswordSuccessActivity.class);
		if (!appState.isCallActive && !appState.isSwitching) {
			intent.putExtra("from", "modifypwd");
		}
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_super_password_confirm_email);
		appState = AppState.getInstance();
		jucore = Jucore.getInstance();
		clientInstance = jucore.getClientInstance();
		country = PhoneCallUtil.detectDefaultCountry(this);
		recoverRequested = appState.isSwitching;
		progressDialog = new LoadingDialog(this);
		emailText = (TextView) findViewById(R.id.account_confirm_email_tv);
		emailText.setText(SettingDatabase.getSetting(SettingPrefs.linkEmailKey, this));
		emailToggle = (EmailToggle) findViewById(R.id.super_password_email_toggle);
		emailToggle.setChecked(true);
		emailToggle.setOnClickListener(new ModifySuperPasswordToggleClick(this));
		findViewById(R.id.account_confirm_email_btn).setOnClickListener(new ModifySuperPasswordConfirmClick(this));
		findViewById(R.id.account_confirm_email_not_receive_relativelayout).setOnClickListener(this);
		findViewById(R.id.account_confirm_email_back_btn).setOnClickListener(this);
		SettingDatabase.saveSetting(SettingPrefs.isReSettingSuperPasswordKey, true, this);

		IntentFilter filter = new IntentFilter("ws.cysano.im.model.constant.CANCEL.SET_SUPER_PASSWORD");
		filter.addAction("ws.cysano.im.model.constant.GET.CONFIRMED_EMAIL");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyClientInstCallback callback = new MyClientInstCallback(this);
		callback.registHandler(handler);
		jucore.registInstCallback(callback);
		// Connected: the confirmation is checked every few seconds; otherwise after connecting.
		if (AppState.getInstance().isBusy) {
			EmailConfirmTimer.getInstance().startTimer();
		} else {
			connect();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		jucore.unRegistInstCallback();
		EmailConfirmTimer.getInstance().cancelTimer();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.account_confirm_email_not_receive_relativelayout:
				openEmailHelp();
				break;
			case R.id.account_confirm_email_back_btn:
				finish();
				break;
			default:
				break;
		}
	}

	public final void openEmailHelp() {
		Intent intent = new Intent(this, EmailReceiveActivity.class);
		intent.putExtra("from", "ModifySuperPasswordConfirmEmailActivity");
		startActivity(intent);
	}

	/** Ping and connect; the connection's result reaches the handler (what 100000). */
	public final void connect() {
		appState.state = 3;
		PingRespond respond = clientInstance.Ping(10 * 1000);
		if (respond != null && respond.errorCode == 0) {
			appState.state = 1;
			clientInstance.Connect(respond.bestServerPing, respond.nPort);
		} else {
			appState.state = 0;
			confirmRequested = false;
			cancelRequested = false;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showDialog(this, 2);
		}
	}
}
